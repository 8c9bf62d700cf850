/*
 * Runs the battle part of the game: update() is called once per frame, reads key bits from
 * GameCanvas.pressedThisFrame and advances a screen state machine (loading, level select,
 * briefing, battle, in-game menu, result), and paint(Graphics) draws whichever screen is current.
 * In battle the player and the computer take turns firing at each other's units on a staggered
 * field of 23 rows that alternate between 6 and 5 cells. The static arrays grid, occupancy and
 * gridIndex hold the player's board, the enemy layout and the cell numbers, and loadLevel, the
 * input handlers, the computer's targeting and the drawing helpers all share them. The mode field
 * says whose turn it is and battleState gives the phase within that turn, and most changes of turn
 * happen in update() once a GridSprite blast reports that its animation has finished. Ship objects
 * are built from shipAnims, which is only set at loading step 6, so loadLevel runs at step 16 or
 * later.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.motionstudio.AnimData;

final class BattleScreen
{

	/**
	 * Zero-based level, 0 to 3. It is compared with MenuScreen.savedLevel to lock or unlock
	 * levels, chooses the layout in loadLevel and the computer's aim in update, and reaches 4 for
	 * a moment after the last level is won before it is set back to 3.
	 */
	protected int level;

	/**
	 * Current screen id, assigned only inside setScreen: 0 loading, 1 level select, 2 briefing, 3
	 * battle, 4 in-game menu, 6 result. On screen 10, update sends control straight back to
	 * loading. Both update and paint switch on this value.
	 */
	protected int screen;

	/**
	 * Frames spent on the loading screen. While GameCanvas.running is false, steps 0 to 8 and step
	 * 16 each load one group of resources. At 80 the loading screen hands over to the next screen,
	 * and the counter is set back to 0 whenever loading is entered again.
	 */
	protected int loadingCounter;

	/**
	 * Row of the in-game menu under the arrow, wrapping within 0 to 2 so that it matches the three
	 * menuLabels entries.
	 */
	protected int menuIndex;

	/**
	 * Points are earned only when a level is cleared: 100 for each remaining health point of each
	 * surviving player unit. The score is cleared when a new battle starts from the menu or from
	 * the result screen.
	 */
	protected int score;

	Image lockIcon;

	Image cannonsImage;
	Image infantryImage;
	Image mortarsImage;
	Image musketeersImage;
	Image skirmishersImage;
	/**
	 * Set by drawShipList to whichever of the five unit icons matches the unit being listed.
	 */
	Image unitImage;

	/**
	 * When true, the loading screen ends in resetBattle and level select; when false it returns
	 * straight to the battle screen.
	 */
	protected static boolean newGame;

	private static String[] menuLabels;

	GameCanvas game;

	int counter;

	Image bgImage;

	int exitCounter = 0;

	/**
	 * Wrapped text lines for the briefing and result screens. MenuScreen.wrapText fills it, and
	 * drawMessages draws one line every 15 pixels.
	 */
	Vector messages;

	/**
	 * Counts down from 5, one step every third frame, on the briefing and result screens. The
	 * briefing ignores confirm until it reaches 0, about 15 frames after opening, and the result
	 * screen draws its press-start image only at 0.
	 */
	byte blinkTimer = 5;

	/**
	 * Frame counter for blinkTimer. It runs 0, 1, 2 and then resets, so blinkTimer drops once
	 * every three frames.
	 */
	byte tick;

	/**
	 * Direction keys are ignored while this is false. The placement confirm clears it and sets it
	 * again before that confirm ends, and rotating a unit sets it as well.
	 */
	boolean canSelect = true;

	/**
	 * Set when the player's move ends the turn, and when the player chooses to fire after the
	 * prompt. While it is set, drawTiles and drawGridOverlay show the marks on the player's own
	 * board during the player's turn, and confirm and the direction keys wait. In the player's
	 * turn, paint clears it once leftSlide drops below 0.
	 */
	boolean revealing;

	Image tileImage;
	Image targetImage;
	Image arrowImage;
	Image arrowHorizontal;

	/**
	 * In battle states 1 and 4, drawCursor draws the target marker only while this is true. It is
	 * set when the player dismisses the turn banner and when the computer's slide finishes.
	 */
	boolean targetingPhase;

	/**
	 * Cursor column within grid[cursorRow]. Even rows have columns 0 to 5 and odd rows 0 to 4.
	 */
	static int cursorCol;

	/**
	 * Cursor row, 0 to 22. Units are placed on the cell under the cursor, and the player's shots
	 * go there too.
	 */
	static int cursorRow;

	Image shipLife1Image;
	Image shipLife2Image;

	/**
	 * The player's board. A value of -1 marks a cell outside the field, and the computer's shots
	 * turn a 0 or 2 into 1 on a hit and 3 on a miss. During loadLevel it briefly holds the enemy
	 * layout, until placeEnemyShips copies that into occupancy and clears grid.
	 */
	static byte[][] grid;

	/**
	 * Sequential id of each usable cell in row-major order, starting at 0. The shuffled id lists
	 * refer to cells by these numbers.
	 */
	static byte[][] gridIndex;

	/**
	 * Cell the computer is aiming at. It comes from the shuffled id list, from the neighbour
	 * chosen after a hit, or from a railgun slot.
	 */
	byte targetCol;

	byte targetRow;

	/**
	 * After loadLevel has numbered the cells, this is one more than the count of usable cells,
	 * because it starts at 1. For example, 100 usable cells get ids 0 to 99 and leave it at 101.
	 * placeEnemyShips uses it as the bound of its id walk.
	 */
	int nextIndex = 1;

	/**
	 * Cell ids in random order for the computer's shots. The front entry is removed when an
	 * ordinary shot is chosen, and an entry is removed by value when a follow-up or railgun shot
	 * lands on its cell.
	 */
	static Vector shuffledIds;

	/**
	 * Same order as shuffledIds but never shortened. placeEnemyShips walks it from the start for
	 * each enemy unit.
	 */
	static Vector shuffledIdsCopy;

	Image shipsSheet;

	/**
	 * Index into ships of the unit being placed during the placement phase (battleState 0). It
	 * advances by one for each confirmed placement.
	 */
	byte selectedShip;

	/**
	 * The player's units, in the order loadLevel creates them. A unit is removed during the
	 * computer's turn once its healthLeft is 0.
	 */
	Vector ships = new Vector();

	/**
	 * Phase of the current turn: 0 placing units, 1 firing, 2 moving a chosen unit, 3 choosing a
	 * unit from the list, 4 railgun strike, 5 the destruction sequence of an enemy unit.
	 */
	byte battleState;

	/**
	 * Index into ships of the unit chosen from the list in states 2 and 3. It is a byte, so
	 * stepping back from 0 gives -1, which the list handler wraps to the last unit.
	 */
	byte selectedIndex;

	/**
	 * Indices into ships, sorted by head row and rebuilt by sortDrawOrder. drawShips reads one
	 * entry per unit, so this must be rebuilt whenever ships changes.
	 */
	byte[] drawOrder;

	/**
	 * The computer's units. One is removed from the vector as soon as the player's shot brings its
	 * healthLeft to 0.
	 */
	Vector enemyShips;

	byte enemyCount;

	/**
	 * Animation data for all units. It is loaded at loading step 6 and passed to every Ship
	 * constructor.
	 */
	AnimData shipAnims;

	// 1 = player's turn, 0 = computer's turn
	byte mode;

	/**
	 * Set together with playerDone after the computer misses or finishes its railgun. While both
	 * are true the fire-or-move prompt is shown, and key bits 2 and 8 choose the player's action.
	 */
	boolean pending;

	/**
	 * The enemy layout as copied by placeEnemyShips. The player's shots turn a 0 or 2 into 1 on a
	 * hit and 3 on a miss, and no tile is drawn where it holds -1.
	 */
	static byte[][] occupancy;

	/**
	 * True while the player's blast animation plays. It blocks the player's keys and hides the
	 * cursor until update sees the blast finish.
	 */
	boolean busy;

	/**
	 * True while the computer has a shot or a prompt outstanding. No new computer target is picked
	 * until a blast ends or the player answers the prompt.
	 */
	boolean targetLocked;

	boolean playerDone;

	/**
	 * Built again from /water blast.anu before each shot, so every blast starts from a new
	 * AnimData.
	 */
	AnimData blastAnim;

	/**
	 * The shot animation that is running: kind 0 is a hit and kind 1 a miss. Once the animation
	 * ends, update records the result and sets this to null; update and paint both skip it while
	 * it is null.
	 */
	GridSprite blast;

	/**
	 * Paces the computer's shots and the player's railgun. It counts up to 56 and stops, and a new
	 * shot is allowed from 55 on, so setting it to 20 after a shot gives a pause of 35 frames.
	 */
	int screenTimer;

	int hudX;

	int hudY;

	Image loadingImage;
	Image loadingBar;

	DataLoader dataLoader;

	/**
	 * On levels 2 and 3, the player unit hit by the computer's last shot. Level 3 aims at the
	 * cells of this unit that are not yet hit.
	 */
	Ship aiTarget;

	/**
	 * Set after a computer hit on levels 2 and 3, so that the next shot uses the cell worked out
	 * from that hit instead of the next shuffled id. A miss, or a neighbour off the edge of the
	 * field, clears it.
	 */
	boolean aiRetarget;

	Image barImage;
	Image panelImage1;
	Image panelImage2;
	Image panelImage3;
	Image panelImage4;

	/**
	 * The four counters are totals of unit health: what each side has left, and what it started
	 * the level with.
	 */
	byte playerStrength;
	byte enemyStrength;
	byte playerFullStrength;
	byte enemyFullStrength;

	/**
	 * Horizontal step between cells, in pixels. Odd rows start half a step in, at x 20.
	 */
	static int tileWidth;

	/**
	 * True from the first railgun shot until the last marked cell has been handled. Direction keys
	 * are ignored while it is set.
	 */
	boolean airStrikeActive;

	/**
	 * Up to four (row, col) pairs marked by computeAirStrike. A -1 in both entries means an empty
	 * slot or a cell already handled.
	 */
	byte[][] airStrikeTargets;

	/**
	 * Hand-overs to the computer left before it uses its railgun, drawn from 2 to 21 in loadLevel.
	 * The checks compare before they decrement, so a start of 2 gives ordinary computer turns at 2
	 * and 1 and the railgun at 0. After that the count is negative and stays negative.
	 */
	int airStrikesLeft;

	/**
	 * Set once the computer has chosen the centre of its railgun strike, so later calls of
	 * runCpuAirStrike only fire at the cells already marked.
	 */
	boolean cpuAirDone;

	/**
	 * Holds 1 until the player calls in the railgun, then 0 until loadLevel sets it back.
	 */
	byte airStrikeReady;

	/**
	 * typeName of the last unit destroyed on either side, used by the destroyed-unit messages.
	 */
	String lostShipName;

	/**
	 * Confirm in battle needs this to be true, and the briefing shows its press-start image only
	 * while it is set. New battle in the in-game menu clears it, and loadLevel sets it again.
	 */
	boolean fieldVisible;

	/**
	 * Set by paint while the player's view slides in. It blocks the menu key and confirm.
	 */
	boolean slidingIn;

	/**
	 * Set with the first railgun shot and cleared when the strike ends. After an enemy unit is
	 * destroyed, it sends play back to the railgun (state 4) instead of to ordinary firing.
	 */
	boolean airStrikeFlag;

	/**
	 * False after tryPlace has refused a placement or a move. paint then shows NOT ENOUGH PLACE
	 * for 11 frames and sets it back to true.
	 */
	static boolean canPlace;

	/**
	 * Frame count for the NOT ENOUGH PLACE and unit-destroyed messages. Each message stops once
	 * the count passes its limit, and the count is then reset.
	 */
	static byte messageTimer;

	/**
	 * Set when the computer destroys a player unit, so that the lost unit's name is shown during
	 * the computer's turn.
	 */
	boolean shipDestroyed;

	/**
	 * Frames since the destruction sequence began. animCounter steps on every third one.
	 */
	byte animTimer;

	Image seaImage;

	/**
	 * Screen position of the destruction sprite. It is 120, 196 for both kinds of unit.
	 */
	int targetX;

	int targetY;

	/**
	 * Steps of the destruction sequence. paint draws the sprite only while this is 0, and update
	 * ends the sequence at 18.
	 */
	static int animCounter;

	/**
	 * True when the destroyed enemy unit is longer than 3 cells, which starts the sprite as kind 0
	 * instead of kind 2.
	 */
	boolean bombardPhase;

	AnimData unitAnims;

	ActorSprite bombardSprite;

	/**
	 * Left edge of the loading bar's clip. Each step adds 3 here and takes 3 from
	 * barClipWidthDelta, so the right edge stays at 96 + 102 = 198 while the visible part shrinks
	 * from the left.
	 */
	int barClipX;

	int barClipWidthDelta;

	/**
	 * Top of the placement notice strip. It starts at 300 and, once the enemy is deployed, moves
	 * down one pixel per frame until it passes 320.
	 */
	int noticeY;

	/**
	 * Set when the last player unit is placed. The notice then reads ENEMYES DEPLOYED while it
	 * slides away, and the turn banner follows.
	 */
	boolean enemyDeployed;

	/**
	 * True during placement and until the deployment notice has slid away. paint draws the
	 * placement notice while it is set.
	 */
	boolean showPlaceText;

	/**
	 * True while a change of turn is being shown. In the player's turn the YOUR TURN banner stays
	 * until confirm; in the computer's turn it lasts until the slide finishes. Direction keys and
	 * the computer's shots wait while it is set.
	 */
	boolean turnEnding;

	/**
	 * Blink counter shared by the placement notice, the turn banner and the fire-or-move prompt.
	 * Each of them increments it and resets it at its own limit.
	 */
	byte blinkCounter;

	byte interfaceType;

	/**
	 * Turn-change offsets, reset to -240 here and 240 in leftSlide at each hand-over, and moved by
	 * slidePanels. paint and drawTiles read leftSlide to decide which view to show.
	 */
	int rightSlide;

	int leftSlide;

	int msgTimer;

	StringBuffer messageBuffer;

	static
	{
		menuLabels = new String[]
		{ "CONTINUE", "NEW BATTLE", "MAIN MENU" };
		cursorCol = 0;
		// The cursor starts on row 1, column 0, which is the cell where loadLevel tries the first
		// unit.
		cursorRow = 1;
		tileWidth = 40;
		canPlace = true;
	}

	/**
	 * Loads the loading-screen art and the five unit icons used by the unit list, creates the
	 * three boards and opens the loading screen. Everything else is loaded later by update, one
	 * group per frame.
	 */
	public BattleScreen(GameCanvas game_canvas)
	{
		battleState = 0;
		enemyShips = new Vector();
		mode = 1;
		hudX = 61;
		hudY = 101;
		dataLoader = new DataLoader();

		airStrikeTargets = new byte[4][2];
		airStrikeReady = 1;

		barClipX = 96;
		barClipWidthDelta = 0;
		noticeY = 300;
		showPlaceText = true;
		interfaceType = 1;
		rightSlide = -240;
		leftSlide = 240;
		msgTimer = 5;
		messageBuffer = new StringBuffer();

		// A missing image is only printed: that image and the ones after it in this block stay
		// null.
		try
		{
			loadingImage = Image.createImage("/loding.png");
			loadingBar = Image.createImage("/loadingredused.png");
			cannonsImage = Image.createImage("/unit/Cannons.png");
			infantryImage = Image.createImage("/unit/Infantry.png");
			mortarsImage = Image.createImage("/unit/Mortars.png");
			musketeersImage = Image.createImage("/unit/Musketeers.png");
			skirmishersImage = Image.createImage("/unit/Skirmishers.png");
		}
		catch (Exception ex)
		{
			System.out.println(" Error inreating image of loading");
		}

		game = game_canvas;

		// The boards must exist before loadLevel passes them to DataLoader.
		allocateGrids();

		messages = new Vector();
		setScreen(0);
	}

	/**
	 * Clears the per-battle counters and gives the turn to the player. No units are created and
	 * the strength totals stay at 0, so loadLevel has to run before the health bars have anything
	 * to show.
	 */
	public final void resetBattle()
	{
		msgTimer = 5;
		messageBuffer.setLength(0);

		screenTimer = 0;
		rightSlide = -240;
		leftSlide = 240;

		enemyStrength = 0;
		enemyFullStrength = 0;
		playerStrength = 0;
		playerFullStrength = 0;
		mode = 1;
		noticeY = 300;
		enemyDeployed = false;
		showPlaceText = true;
		selectedShip = 0;
		selectedIndex = 0;
		hudX = 61;
		hudY = 101;
	}

	/**
	 * Builds level i, 0 to 3. It loads the layout, numbers the cells, shuffles the computer's
	 * target order, creates and places the enemy units, creates the player's units with the first
	 * one tried at row 1, column 0, and resets the turn state and health totals. The four cases
	 * differ only in the units they create; any other i goes straight to the shared reset.
	 */
	public final void loadLevel(int i)
	{
		switch (i)
		{
			// Level 0: both sides get five units, two of type 2 and one each of types 0, 1 and 3.
			case 0:
				nextIndex = 1;
				try
				{
					// DataLoader is given i + 1, so level 0 asks for layout 1. All three boards
					// are handed to it.
					dataLoader.load((byte) (i + 1), grid, gridIndex, occupancy);
				}
				catch (Exception ex)
				{
					System.out.println("Error in loading data " + ex);
				}

				try
				{
					// number every usable cell of the level
					for (int i1 = 0; i1 < 23; i1++)
					{
						for (int j1 = 0; j1 < grid[i1].length; j1++)
						{
							if (grid[i1][j1] != -1)
							{
								gridIndex[i1][j1] = (byte) (nextIndex - 1);
								nextIndex++;
							}
						}
					}

					// Passes nextIndex, so the shuffle covers ids 0 to nextIndex - 1, one value
					// more than there are numbered cells.
					shuffleIndices(nextIndex);

					Random rng = new Random();

					if (enemyShips.size() != 0)
					{
						enemyShips.removeAllElements();
					}

					// nextInt() % 4 lies between -3 and 3, so the absolute value gives a rotation
					// from 0 to 3.
					int rota = Math.abs(rng.nextInt() % 4);
					// In every call here the last Ship argument follows the type: 2 for type 0, 3
					// for types 1 and 2, 4 for type 3 and 5 for type 4.
					enemyShips.addElement(new Ship(shipAnims, (byte) 2, (byte) rota, (byte) 3));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 2, (byte) rota, (byte) 3));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 1, (byte) rota, (byte) 3));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 3, (byte) rota, (byte) 4));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 0, (byte) rota, (byte) 2));

					// Enemy placement has to come before the player's units are created:
					// placeEnemyShips copies grid into occupancy and then clears grid, so the
					// player's board starts empty.
					placeEnemyShips();

					if (ships.size() != 0)
					{
						ships.removeAllElements();
					}

					battleState = 0;
					mode = 1;
					noticeY = 300;
					enemyDeployed = false;
					showPlaceText = true;
					selectedShip = 0;
					selectedIndex = 0;

					// Player units all start with rotation 2 and are positioned by the player.
					// Only the first unit is tried here.
					ships.addElement(new Ship(shipAnims, (byte) 0, (byte) 2, (byte) 2));
					ships.addElement(new Ship(shipAnims, (byte) 2, (byte) 2, (byte) 3));
					ships.addElement(new Ship(shipAnims, (byte) 2, (byte) 2, (byte) 3));
					ships.addElement(new Ship(shipAnims, (byte) 1, (byte) 2, (byte) 3));
					ships.addElement(new Ship(shipAnims, (byte) 3, (byte) 2, (byte) 4));

					for (int i1 = 0; i1 < ships.size(); i1++)
					{
						Ship s = (Ship) ships.elementAt(i1);
						// Each unit shows the animation frame that matches its type.
						s.setFrame(s.shipType);
					}

					cursorCol = 0;
					cursorRow = 1;

					Ship firstShip = (Ship) ships.elementAt(0);
					// Tries the first unit at the cursor's start cell. moved records whether that
					// spot was accepted, and the placement confirm requires it.
					firstShip.placed = firstShip.tryPlace(cursorRow, cursorCol);

					if (firstShip.placed)
					{
						firstShip.moved = true;
						// break leaves the switch and skips only the moved = false below; both
						// paths go on to the shared reset.
						break;
					}
					firstShip.moved = false;
				}
				catch (Exception ex)
				{
					System.out.println("Error in creating array..." + ex);
				}
				break;

			// Level 1: both sides get one unit each of types 0, 1, 3 and 4. The rest repeats the
			// level 0 steps.
			case 1:
				nextIndex = 1;
				try
				{
					dataLoader.load((byte) (i + 1), grid, gridIndex, occupancy);
				}
				catch (Exception ex)
				{
					System.out.println("Error in loading data level 2" + ex);
				}

				try
				{
					for (int i1 = 0; i1 < 23; i1++)
					{
						for (int j1 = 0; j1 < grid[i1].length; j1++)
						{
							if (grid[i1][j1] != -1)
							{
								gridIndex[i1][j1] = (byte) (nextIndex - 1);
								nextIndex++;
							}
						}
					}

					shuffleIndices(nextIndex);

					if (enemyShips.size() != 0)
					{
						enemyShips.removeAllElements();
					}

					Random rng = new Random();
					int rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 4, (byte) rota, (byte) 5));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 1, (byte) rota, (byte) 3));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 3, (byte) rota, (byte) 4));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 0, (byte) rota, (byte) 2));

					placeEnemyShips();

					if (ships.size() != 0)
					{
						ships.removeAllElements();
					}

					battleState = 0;
					mode = 1;
					noticeY = 300;
					enemyDeployed = false;
					showPlaceText = true;
					selectedShip = 0;
					selectedIndex = 0;

					ships.addElement(new Ship(shipAnims, (byte) 0, (byte) 2, (byte) 2));
					ships.addElement(new Ship(shipAnims, (byte) 1, (byte) 2, (byte) 3));
					ships.addElement(new Ship(shipAnims, (byte) 3, (byte) 2, (byte) 4));
					ships.addElement(new Ship(shipAnims, (byte) 4, (byte) 2, (byte) 5));

					for (int i1 = 0; i1 < ships.size(); i1++)
					{
						Ship s = (Ship) ships.elementAt(i1);
						s.setFrame(s.shipType);
					}

					cursorCol = 0;
					cursorRow = 1;

					Ship firstShip = (Ship) ships.elementAt(0);
					firstShip.placed = firstShip.tryPlace(cursorRow, cursorCol);

					if (firstShip.placed)
					{
						firstShip.moved = true;
						break;
					}
					firstShip.moved = false;
				}
				catch (Exception ex)
				{
					System.out.println("Error in creating array..level 2." + ex);
				}
				break;

			// Same units as level 1, except that the enemy gets a second unit of type 1.
			case 2:
				nextIndex = 1;
				try
				{
					dataLoader.load((byte) (i + 1), grid, gridIndex, occupancy);
				}
				catch (Exception ex)
				{
					System.out.println("Error in loading data level 2" + ex);
				}

				try
				{
					for (int i1 = 0; i1 < 23; i1++)
					{
						for (int j1 = 0; j1 < grid[i1].length; j1++)
						{
							if (grid[i1][j1] != -1)
							{
								gridIndex[i1][j1] = (byte) (nextIndex - 1);
								nextIndex++;
							}
						}
					}

					shuffleIndices(nextIndex);

					if (enemyShips.size() != 0)
					{
						enemyShips.removeAllElements();
					}

					Random rng = new Random();
					int rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 4, (byte) rota, (byte) 5));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 1, (byte) rota, (byte) 3));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 1, (byte) rota, (byte) 3));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 3, (byte) rota, (byte) 4));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 0, (byte) rota, (byte) 2));

					placeEnemyShips();

					if (ships.size() != 0)
					{
						ships.removeAllElements();
					}

					battleState = 0;
					mode = 1;
					noticeY = 300;
					enemyDeployed = false;
					showPlaceText = true;
					selectedShip = 0;
					selectedIndex = 0;

					ships.addElement(new Ship(shipAnims, (byte) 0, (byte) 2, (byte) 2));
					ships.addElement(new Ship(shipAnims, (byte) 1, (byte) 2, (byte) 3));
					ships.addElement(new Ship(shipAnims, (byte) 3, (byte) 2, (byte) 4));
					ships.addElement(new Ship(shipAnims, (byte) 4, (byte) 2, (byte) 5));

					for (int i1 = 0; i1 < ships.size(); i1++)
					{
						Ship s = (Ship) ships.elementAt(i1);
						s.setFrame(s.shipType);
					}

					cursorCol = 0;
					cursorRow = 1;

					Ship firstShip = (Ship) ships.elementAt(0);
					firstShip.placed = firstShip.tryPlace(cursorRow, cursorCol);

					if (firstShip.placed)
					{
						firstShip.moved = true;
						break;
					}
					firstShip.moved = false;
				}
				catch (Exception ex)
				{
					System.out.println("Error in creating array..level 2." + ex);
				}
				break;

			// Level 3: the player gets one unit of each type; the enemy gets types 4, 1, 2 and 3
			// and two units of type 0.
			case 3:
				nextIndex = 1;
				try
				{
					dataLoader.load((byte) (i + 1), grid, gridIndex, occupancy);
				}
				catch (Exception ex)
				{
					System.out.println("Error in loading data level 2" + ex);
				}

				try
				{
					for (int i1 = 0; i1 < 23; i1++)
					{
						for (int j1 = 0; j1 < grid[i1].length; j1++)
						{
							if (grid[i1][j1] != -1)
							{
								gridIndex[i1][j1] = (byte) (nextIndex - 1);
								nextIndex++;
							}
						}
					}

					shuffleIndices(nextIndex);

					if (enemyShips.size() != 0)
					{
						enemyShips.removeAllElements();
					}

					Random rng = new Random();
					int rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 4, (byte) rota, (byte) 5));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 1, (byte) rota, (byte) 3));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 2, (byte) rota, (byte) 3));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 3, (byte) rota, (byte) 4));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 0, (byte) rota, (byte) 2));
					rota = Math.abs(rng.nextInt() % 4);
					enemyShips.addElement(new Ship(shipAnims, (byte) 0, (byte) rota, (byte) 2));

					placeEnemyShips();

					if (ships.size() != 0)
					{
						ships.removeAllElements();
					}

					battleState = 0;
					mode = 1;
					noticeY = 300;
					enemyDeployed = false;
					showPlaceText = true;
					selectedShip = 0;
					selectedIndex = 0;

					ships.addElement(new Ship(shipAnims, (byte) 0, (byte) 2, (byte) 2));
					ships.addElement(new Ship(shipAnims, (byte) 2, (byte) 2, (byte) 3));
					ships.addElement(new Ship(shipAnims, (byte) 1, (byte) 2, (byte) 3));
					ships.addElement(new Ship(shipAnims, (byte) 3, (byte) 2, (byte) 4));
					ships.addElement(new Ship(shipAnims, (byte) 4, (byte) 2, (byte) 5));

					for (int i1 = 0; i1 < ships.size(); i1++)
					{
						Ship s = (Ship) ships.elementAt(i1);
						s.setFrame(s.shipType);
					}

					cursorCol = 0;
					cursorRow = 1;

					Ship firstShip = (Ship) ships.elementAt(0);
					firstShip.placed = firstShip.tryPlace(cursorRow, cursorCol);

					if (firstShip.placed)
					{
						firstShip.moved = true;
						break;
					}
					firstShip.moved = false;
				}
				catch (Exception ex)
				{
					System.out.println("Error in creating array..level 2." + ex);
				}
				break;

			default:
				break;
		}

		// Shared reset for every level: turn flags, the railgun, and the health totals rebuilt
		// from the units just created.
		turnEnding = false;

		msgTimer = 5;
		messageBuffer.setLength(0);

		screenTimer = 0;
		rightSlide = -240;
		leftSlide = 240;

		enemyStrength = 0;
		enemyFullStrength = 0;
		playerStrength = 0;
		playerFullStrength = 0;
		blinkCounter = 0;
		targetingPhase = false;
		airStrikeActive = false;

		airStrikeReady = 1;
		targetingPhase = false;
		busy = false;
		slidingIn = false;

		int j1;
		// Each side's current and full strength start as the sum of its units' healthLeft. The
		// score bar draws one segment per point.
		for (j1 = 0; j1 < enemyShips.size(); j1++)
		{
			Ship ship = (Ship) enemyShips.elementAt(j1);

			enemyStrength += ship.healthLeft;
			enemyFullStrength += ship.healthLeft;
		}

		for (j1 = 0; j1 < ships.size(); j1++)
		{
			Ship ship = (Ship) ships.elementAt(j1);
			playerStrength += ship.healthLeft;
			playerFullStrength += ship.healthLeft;
		}

		// nextInt() % 20 lies between -19 and 19, so this gives 2 to 21 hand-overs before the
		// computer's railgun.
		airStrikesLeft = 2 + Math.abs(new Random().nextInt() % 20);
		cpuAirDone = false;
		canSelect = true;

		// drawOrder must cover the new units before the battle screen calls drawShips.
		sortDrawOrder();
		fieldVisible = true;
		targetLocked = false;
		pending = false;
		revealing = false;
		airStrikeFlag = false;
		canPlace = true;
		messageTimer = 0;
		shipDestroyed = false;
	}

	/**
	 * Advances the current screen by one frame. On the battle screen the order of the steps
	 * matters: input handlers run first, then the computer's shot or the rest of a railgun strike,
	 * then blast resolution, then the prompt keys, and last the destruction sequence.
	 */
	public final void update()
	{
		switch (screen)
		{
			case 0: // loading
				// On the first pass, loadingCounter picks one resource group per frame. Once
				// GameCanvas.running is true this branch only waits for the counter to reach 80;
				// paint sets running when the first load is done.
				if (!GameCanvas.running)
				{
					try
					{
						switch (loadingCounter)
						{
							case 0:
								bgImage = Image.createImage("/bg.png");
								barImage = Image.createImage("/bar1.png");
								shipLife1Image = Image.createImage("/shiplife1.png");
								shipLife2Image = Image.createImage("/shiplife2.png");
								break;

							case 1:
							{
								Image.createImage("/panall.png");
								Image.createImage("/panalm.png");
								Image.createImage("/panalr.png");
								panelImage1 = Image.createImage("/panal1.png");
								panelImage2 = Image.createImage("/panal2.png");
								panelImage3 = Image.createImage("/panal3.png");
								panelImage4 = Image.createImage("/panal4.png");
								break;
							}

							case 2:
								arrowImage = Image.createImage("/arrow.png");
								break;

							case 3:
								tileImage = Image.createImage("/greed-tile1.png");
								break;

							case 4:
								lockIcon = Image.createImage("/lock.png");
								targetImage = Image.createImage("/target.png");
								break;

							case 5:
								// Resumes from the furthest unlocked level instead of level 0.
								if (MenuScreen.savedLevel > 0)
								{
									level = MenuScreen.savedLevel;
								}
								break;

							case 6:
								shipsSheet = Image.createImage("/ships.png");
								// Two AnimData objects are built from the same file and sheet:
								// shipAnims for the units and unitAnims for the destruction
								// sprite.
								shipAnims = new AnimData("/ships.anu", shipsSheet, false);
								unitAnims = new AnimData("/ships.anu", shipsSheet, false);
								break;

							case 7:
								arrowHorizontal = Image.createImage("/arrow_Horizontal.png");
								break;

							case 8:
								seaImage = Image.createImage("/sinebg.png");
								break;

							case 16:
								// Runs after step 6, so shipAnims exists when loadLevel builds the
								// units.
								loadLevel(level);
								newGame = false;
								break;

							default:
								break;
						}
					}
					catch (Exception ex)
					{
						System.out.println("exception in  loadingCounter " + loadingCounter + " error is " + ex);
					}
				}
				else if (loadingCounter >= 80)
				{
					// With newGame set, play goes through resetBattle to level select, where
					// confirm calls loadLevel. Otherwise the battle screen resumes with its
					// current state.
					if (newGame)
					{
						resetBattle();
						setScreen(1);
						newGame = false;
					}
					else
					{
						setScreen(3);
					}
					barClipX = 96;
					barClipWidthDelta = 0;
				}

				// Counted every frame in both branches, so the first load also reaches 80 and
				// paint can move on.
				loadingCounter++;
				return;

			case 1: // level select
				// Stepping down from level 0 wraps to the highest unlocked level, and stepping up
				// past it wraps to 0, so only levels 0 to savedLevel can be chosen.
				if ((GameCanvas.pressedThisFrame & 0x400) != 0 || (GameCanvas.pressedThisFrame & 4) != 0)
				{
					if (level > 0)
					{
						level--;
					}
					else
					{
						level = MenuScreen.savedLevel;
					}
				}
				if ((GameCanvas.pressedThisFrame & 0x800) != 0 || (GameCanvas.pressedThisFrame & 0x100) != 0)
				{
					if (level < MenuScreen.savedLevel)
					{
						level++;
					}
					else
					{
						level = 0;
					}
				}
				if ((GameCanvas.pressedThisFrame & 0x4020) != 0)
				{
					// The level is loaded before the briefing, so the battle screen can start as
					// soon as the briefing is confirmed.
					loadLevel(level);
					setScreen(2);
					return;
				}
				break;

			case 2: // level briefing
				if ((GameCanvas.pressedThisFrame & 0x4020) != 0 && blinkTimer == 0)
				{
					// Confirming a briefing unlocks that level, at most level 3.
					if (MenuScreen.savedLevel < level)
					{
						MenuScreen.savedLevel = level;
						if (MenuScreen.savedLevel >= 3)
						{
							MenuScreen.savedLevel = 3;
						}
					}

					blinkTimer = 5;
					setScreen(3);
				}

				if (tick++ >= 2)
				{
					if (blinkTimer > 0)
					{
						blinkTimer--;
					}
					tick = 0;
					return;
				}
				break;

			case 3: // battle
				// Opens the in-game menu, except while the view slides in or during a destruction
				// sequence.
				if ((GameCanvas.pressedThisFrame & 0x10000) != 0 && !slidingIn && battleState != 5)
				{
					slidingIn = false;
					fieldVisible = true;
					setScreen(4);
				}

				// Confirm acts only in the player's turn, and only when no blast, reveal or slide
				// is in progress.
				if (((GameCanvas.pressedThisFrame & 0x4020) != 0 || (GameCanvas.pressedThisFrame & 0x20) != 0)
						&& !busy && !revealing && fieldVisible && !slidingIn)
				{
					sortDrawOrder();
					switch (mode)
					{
						case 1:
							blinkCounter = 0;
							// While the turn banner is up, the first confirm only dismisses it and
							// turns on the target marker.
							if (!showPlaceText && turnEnding)
							{
								turnEnding = false;
								targetingPhase = true;
								break;
							}

							switch (battleState)
							{
								case 0:
									// confirm the placement of the current unit
									try
									{
										// A unit is fixed only if its last tryPlace succeeded
										// (moved). Fixing the last unit ends placement, and the
										// deployment notice then runs before firing starts.
										if (ships.size() != 0)
										{
											canSelect = false;
											Ship s = (Ship) ships.elementAt(selectedShip);

											if (s.moved)
											{
												s.confirmed = true;
												s.placed = s.tryPlace(cursorRow, cursorCol);
												s.ready = true;
												if (selectedShip < ships.size() - 1)
												{
													selectedShip++;
												}
												else
												{
													enemyDeployed = true;
													battleState = 1;
												}
												canSelect = true;
											}
											else
											{
												canSelect = true;
											}
										}
									}
									catch (Exception ex)
									{
										System.out.println(" error placing " + ex);
									}
									break;

								case 1:
								{
									// fire at the cell under the cursor
									blastAnim = new AnimData("/water blast.anu", shipsSheet, false);
									boolean hit = false;
									try
									{
										// Only cells that are still 0 or 2 on the enemy layout can
										// be fired at; a cell marked 1 or 3 ignores confirm.
										if (enemyShips.size() != 0
												&& (occupancy[cursorRow][cursorCol] == 0 || occupancy[cursorRow][cursorCol] == 2))
										{
											// busy holds input until update sees this blast
											// finish. The hit or miss is recorded then, not here.
											busy = true;
											for (int i1 = 0; i1 < enemyShips.size(); i1++)
											{
												Ship enemy = (Ship) enemyShips.elementAt(i1);
												// Each enemy unit is asked through registerHit in
												// turn, and the first one that reports a hit ends
												// the search.
												if (hit = enemy.registerHit(cursorRow, cursorCol))
												{
													blast = new GridSprite(blastAnim, cursorRow, cursorCol, (byte) 0);
													blast.select();
													MenuScreen.sound.playEffect(1);
													break;
												}
											}

											if (!hit)
											{
												// Kind 1 is a miss. When the blast ends, update
												// reads the kind to mark the cell 3 and hand over
												// the turn.
												blast = new GridSprite(blastAnim, cursorRow, cursorCol, (byte) 1);
												MenuScreen.sound.playEffect(2);
												blast.select();
											}
										}
									}
									catch (Exception ex)
									{
										System.out.println("  exception in  fire ship constant " + ex);
									}
									break;
								}

								case 2:
								{
									// confirm the new position of a moved unit and end the turn
									Ship s;
									// Confirming a move works only after the moved unit's last
									// tryPlace succeeded. The move then uses up the turn, which
									// passes to the computer.
									if (ships.size() != 0 && (s = (Ship) ships.elementAt(selectedIndex)).moved)
									{
										s.confirmed = true;
										s.cancelled = true;
										s.tryPlace(cursorRow, cursorCol);
										s.ready = true;
										battleState = 1;
										revealing = true;
										screenTimer = 0;
										rightSlide = -240;
										leftSlide = 240;
										turnEnding = true;
										mode = 0;

										// Same countdown as every other hand-over: the computer's
										// turn becomes the railgun (state 4) on the hand-over
										// where the count reads 0.
										if (airStrikesLeft-- == 0)
										{
											battleState = 4;
										}
										else
										{
											battleState = 1;
										}
									}
									break;
								}

								case 3:
									// pick the unit to move from the list
									if (ships.size() != 0)
									{
										// Choosing a unit lifts it off the board: its cells in
										// grid go back to 0 so tryPlace can move it. A unit not
										// yet moved this turn brings the cursor to its head cell.
										Ship s = (Ship) ships.elementAt(selectedIndex);
										s.confirmed = false;

										if (s.healthLeft > 0)
										{
											s.blocked = false;
											if (!s.ready)
											{
												cursorRow = s.getHeadRow();
												cursorCol = s.getHeadCol();
											}

											// moved is set only when the cursor sits on the unit's
											// first cell, so confirm in state 2 also works without
											// moving the unit.
											if (s.cells[0][0] == cursorRow && s.cells[0][1] == cursorCol)
											{
												s.moved = true;
												for (int i1 = 0; i1 < s.length; i1++)
												{
													grid[s.cells[i1][0]][s.cells[i1][1]] = 0;
												}
											}
											else
											{
												for (int i1 = 0; i1 < s.length; i1++)
												{
													grid[s.cells[i1][0]][s.cells[i1][1]] = 0;
												}
											}
										}
									}
									// From here the direction keys carry the chosen unit and
									// confirm ends the move.
									battleState = 2;
									break;

								case 4:
									// railgun strike on the first marked cell
									if (!airStrikeActive)
									{
										byte row = airStrikeTargets[0][0];
										byte col = airStrikeTargets[0][1];
										blastAnim = new AnimData("/water blast.anu", shipsSheet, false);
										boolean hit = false;
										airStrikeActive = true;
										airStrikeFlag = true;

										try
										{
											// A cell that is -1 or already fired at is skipped
											// without a shot and its slot is cleared; the railgun
											// code in the player's mode fires the remaining cells.
											if (enemyShips.size() != 0 && row != -1
													&& (occupancy[row][col] == 0 || occupancy[row][col] == 2))
											{
												busy = true;

												for (int i1 = 0; i1 < enemyShips.size(); i1++)
												{
													Ship enemy = (Ship) enemyShips.elementAt(i1);
													if (hit = enemy.registerHit(row, col))
													{
														blast = new GridSprite(blastAnim, row, col, (byte) 0);
														blast.select();
														MenuScreen.sound.playEffect(1);
														airStrikeTargets[0][0] = -1;
														airStrikeTargets[0][1] = -1;
														break;
													}
												}

												if (!hit)
												{
													blast = new GridSprite(blastAnim, row, col, (byte) 1);
													MenuScreen.sound.playEffect(2);
													airStrikeTargets[0][0] = -1;
													airStrikeTargets[0][1] = -1;
													blast.select();
												}
											}
											else
											{
												airStrikeTargets[0][0] = -1;
												airStrikeTargets[0][1] = -1;
											}
										}
										catch (Exception ex)
										{
											System.out.println("  exception in  fire Air strock 111111" + ex);
										}
									}
									break;

								default:
									break;
							}
							break;

						default:
							break;
					}
				}

				if (((GameCanvas.pressedThisFrame & 0x2000) != 0 || (GameCanvas.pressedThisFrame & 0x40) != 0)
						&& !busy && !turnEnding && !airStrikeActive && !revealing && canSelect)
				{
					switch (mode)
					{
						case 1:
							// In state 3 the cursor stays put. Of the four directions, only
							// up-left and down-right act there, stepping back and forward through
							// the unit list.
							if (battleState != 3)
							{
								moveCursorUpRight();
							}
							sortDrawOrder();
							switch (battleState)
							{
								case 0:
									// During placement each cursor step retries the unit at the
									// new cell. A refusal sets canPlace false, which paint shows
									// as NOT ENOUGH PLACE, and leaves moved false so confirm does
									// nothing.
									if (ships.size() != 0)
									{
										Ship s = (Ship) ships.elementAt(selectedShip);
										s.blocked = false;
										s.confirmed = false;
										// A unit that is already fixed (ready) no longer follows
										// the cursor.
										if (!s.ready)
										{
											s.placed = s.tryPlace(cursorRow, cursorCol);
											if (s.placed)
											{
												messageTimer = 0;
												canPlace = true;
												s.moved = true;
											}
											else
											{
												canPlace = false;
												s.moved = false;
											}
										}
									}
									break;

								case 2:
									if (ships.size() != 0)
									{
										Ship s = (Ship) ships.elementAt(selectedIndex);
										s.confirmed = false;
										// In state 2 the same retry applies to the unit chosen
										// from the list.
										if (s.healthLeft > 0)
										{
											s.blocked = false;
											if (!s.ready)
											{
												s.placed = s.tryPlace(cursorRow, cursorCol);
												if (s.placed)
												{
													messageTimer = 0;
													canPlace = true;
													s.moved = true;
												}
												else
												{
													canPlace = false;
													s.moved = false;
												}
											}
										}
									}
									break;

								case 4:
									// Until the first railgun shot, the marked block follows the
									// cursor.
									for (int i1 = 0; i1 < 4; i1++)
									{
										airStrikeTargets[i1][0] = -1;
										airStrikeTargets[i1][1] = -1;
									}
									computeAirStrike(cursorRow, cursorCol);
									break;

								default:
									break;
							}
							break;

						default:
							break;
					}
				}

				if (((GameCanvas.pressedThisFrame & 0x400) != 0 || (GameCanvas.pressedThisFrame & 4) != 0)
						&& !busy && !turnEnding && !airStrikeActive && !revealing && canSelect)
				{
					switch (mode)
					{
						case 1:
							if (battleState != 3)
							{
								moveCursorUpLeft();
							}
							sortDrawOrder();
							switch (battleState)
							{
								case 0:
									if (ships.size() != 0)
									{
										Ship s = (Ship) ships.elementAt(selectedShip);
										s.blocked = false;
										s.confirmed = false;
										if (!s.ready)
										{
											s.placed = s.tryPlace(cursorRow, cursorCol);
											if (s.placed)
											{
												messageTimer = 0;
												canPlace = true;
												s.moved = true;
											}
											else
											{
												canPlace = false;
												s.moved = false;
											}
										}
									}
									break;

								case 2:
									if (ships.size() != 0)
									{
										Ship s = (Ship) ships.elementAt(selectedIndex);
										s.confirmed = false;
										if (s.healthLeft > 0)
										{
											s.blocked = false;
											if (!s.ready)
											{
												s.placed = s.tryPlace(cursorRow, cursorCol);
												if (s.placed)
												{
													messageTimer = 0;
													canPlace = true;
													s.moved = true;
												}
												else
												{
													canPlace = false;
													s.moved = false;
												}
											}
										}
									}
									break;

								case 3:
									selectedIndex--;
									if (selectedIndex < 0)
									{
										selectedIndex = (byte) (ships.size() - 1);
									}
									break;

								case 4:
									for (int i1 = 0; i1 < 4; i1++)
									{
										airStrikeTargets[i1][0] = -1;
										airStrikeTargets[i1][1] = -1;
									}
									computeAirStrike(cursorRow, cursorCol);
									break;

								default:
									break;
							}
							break;

						default:
							break;
					}
				}

				if (((GameCanvas.pressedThisFrame & 0x800) != 0 || (GameCanvas.pressedThisFrame & 0x100) != 0)
						&& !busy && !turnEnding && !airStrikeActive && !revealing && canSelect)
				{
					switch (mode)
					{
						case 1:
							if (battleState != 3)
							{
								moveCursorDownRight();
							}
							sortDrawOrder();
							switch (battleState)
							{
								case 0:
									if (ships.size() != 0)
									{
										Ship s = (Ship) ships.elementAt(selectedShip);
										s.blocked = false;
										s.confirmed = false;
										if (!s.ready)
										{
											s.placed = s.tryPlace(cursorRow, cursorCol);
											if (s.placed)
											{
												messageTimer = 0;
												canPlace = true;
												s.moved = true;
											}
											else
											{
												canPlace = false;
												s.moved = false;
											}
										}
									}
									break;

								case 2:
									if (ships.size() != 0)
									{
										Ship s = (Ship) ships.elementAt(selectedIndex);
										s.confirmed = false;
										if (s.healthLeft > 0)
										{
											s.blocked = false;
											if (!s.ready)
											{
												s.placed = s.tryPlace(cursorRow, cursorCol);
												if (s.placed)
												{
													messageTimer = 0;
													canPlace = true;
													s.moved = true;
												}
												else
												{
													canPlace = false;
													s.moved = false;
												}
											}
										}
									}
									break;

								case 3:
									selectedIndex++;
									if (selectedIndex > ships.size() - 1)
									{
										selectedIndex = 0;
									}
									break;

								case 4:
									for (int i1 = 0; i1 < 4; i1++)
									{
										airStrikeTargets[i1][0] = -1;
										airStrikeTargets[i1][1] = -1;
									}
									computeAirStrike(cursorRow, cursorCol);
									break;

								default:
									break;
							}
							break;

						default:
							break;
					}
				}

				if (((GameCanvas.pressedThisFrame & 0x1000) != 0 || (GameCanvas.pressedThisFrame & 0x10) != 0)
						&& !busy && !turnEnding && !airStrikeActive && !revealing && canSelect)
				{
					switch (mode)
					{
						case 1:
							if (battleState != 3)
							{
								moveCursorDownLeft();
							}
							sortDrawOrder();
							switch (battleState)
							{
								case 0:
									if (ships.size() != 0)
									{
										Ship s = (Ship) ships.elementAt(selectedShip);
										s.blocked = false;
										s.confirmed = false;
										if (!s.ready)
										{
											s.placed = s.tryPlace(cursorRow, cursorCol);
											if (s.placed)
											{
												messageTimer = 0;
												canPlace = true;
												s.moved = true;
											}
											else
											{
												canPlace = false;
												s.moved = false;
											}
										}
									}
									break;

								case 2:
									if (ships.size() != 0)
									{
										Ship s = (Ship) ships.elementAt(selectedIndex);
										s.confirmed = false;
										if (s.healthLeft > 0)
										{
											s.blocked = false;
											if (!s.ready)
											{
												s.placed = s.tryPlace(cursorRow, cursorCol);
												if (s.placed)
												{
													messageTimer = 0;
													canPlace = true;
													s.moved = true;
												}
												else
												{
													canPlace = false;
													s.moved = false;
												}
											}
										}
									}
									break;

								case 4:
									for (int i1 = 0; i1 < 4; i1++)
									{
										airStrikeTargets[i1][0] = -1;
										airStrikeTargets[i1][1] = -1;
									}
									computeAirStrike(cursorRow, cursorCol);
									break;

								default:
									break;
							}
							break;

						default:
							break;
					}
				}

				// Key bit 1 rotates the unit being placed or moved around the cursor cell. Only a
				// running blast blocks it; turnEnding and canSelect do not.
				if ((GameCanvas.pressedThisFrame & 1) != 0 && !busy)
				{
					sortDrawOrder();
					switch (mode)
					{
						case 1:
							switch (battleState)
							{
								case 0:
									try
									{
										if (ships.size() != 0)
										{
											Ship s = (Ship) ships.elementAt(selectedShip);
											s.confirmed = false;
											s.cancelled = false;
											s.rotate(cursorRow, cursorCol);
											canSelect = true;
										}
									}
									catch (Exception ex)
									{
										System.out.println(" erro in rotation.." + ex);
									}
									break;

								case 2:
									if (ships.size() != 0)
									{
										Ship s = (Ship) ships.elementAt(selectedIndex);
										s.confirmed = false;
										// In state 2 a rotated unit is marked blocked; the next
										// cursor step clears the mark.
										s.blocked = true;
										s.cancelled = false;
										s.rotate(cursorRow, cursorCol);
										canSelect = true;
									}
									break;

								default:
									break;
							}
							break;

						default:
							break;
					}
				}

				// Key bit 0x200 calls in the railgun, only from ordinary firing (state 1) in the
				// player's turn with no blast running.
				if ((GameCanvas.pressedThisFrame & 0x200) != 0 && !busy && battleState == 1)
				{
					switch (mode)
					{
						case 1:
							switch (battleState)
							{
								case 1:
									// the railgun can be called in once per battle
									if (!airStrikeActive && airStrikeReady != 0)
									{
										// screenTimer starts above 55, so if the first marked cell
										// cannot be fired at, update moves on to the next one
										// without a pause.
										screenTimer = 60;
										computeAirStrike(cursorRow, cursorCol);
										battleState = 4;
										airStrikeReady = 0;
									}
									break;

								default:
									break;
							}
							break;

						default:
							break;
					}
				}

				// Shot logic that runs every frame, apart from input: the computer fires during
				// its turn, and in the player's turn the rest of a railgun strike is fired.
				switch (mode)
				{
					case 0: // computer fires
						switch (level)
						{
							// Levels 0 and 1: the computer fires at cells in shuffled order, with
							// no follow-up after a hit.
							case 0:
							case 1:
								switch (battleState)
								{
									case 1:
										try
										{
											// A new shot needs the previous one resolved
											// (targetLocked false), screenTimer at 55 or more, and
											// the turn slide finished.
											if (shuffledIds.size() != 0 && !targetLocked && screenTimer >= 55 && !turnEnding)
											{
												int targetId = ((Integer) shuffledIds.elementAt(0)).intValue();
												int index = 0;
												// Finds the cell whose position among cells with
												// grid not -1, counted in row-major order, equals
												// targetId; this is the same numbering that
												// loadLevel used.
												rowLoop: for (int i2 = 0; i2 < 23; i2++)
												{
													for (int j1 = 0; j1 < grid[i2].length; j1++)
													{
														if (grid[i2][j1] != -1)
														{
															if (index == targetId)
															{
																targetCol = (byte) j1;
																targetRow = (byte) i2;
																targetLocked = true;
																break rowLoop;
															}
															index++;
														}
													}
												}
												// The id is used up before the shot lands, so the
												// list never hands the computer the same cell twice.
												shuffledIds.removeElementAt(0);

												blastAnim = new AnimData("/water blast.anu", shipsSheet, false);
												boolean hit = false;

												// Hit or miss is decided now, but the board is
												// marked only when the blast animation ends, in the
												// resolution block below.
												if (ships.size() != 0)
												{
													for (int i2 = 0; i2 < ships.size(); i2++)
													{
														Ship s = (Ship) ships.elementAt(i2);
														if (hit = s.registerHit(targetRow, targetCol))
														{
															blast = new GridSprite(blastAnim, targetRow, targetCol, (byte) 0);
															blast.select();
															MenuScreen.sound.playEffect(1);
															break;
														}
													}

													if (!hit)
													{
														blast = new GridSprite(blastAnim, targetRow, targetCol, (byte) 1);
														MenuScreen.sound.playEffect(2);
														blast.select();
													}
												}
											}

											// Counts up to 56 and stops; the shot check above
											// reads it from 55 on.
											if (screenTimer <= 55)
											{
												screenTimer++;
											}
										}
										catch (Exception ex)
										{
											System.out.println("  exception in  placing 1 in grid value " + ex);
										}
										break;

									case 4:
										runCpuAirStrike();
										break;

									default:
										break;
								}
								break;

							// Levels 2 and 3 add a follow-up: after a hit, aiRetarget makes the
							// next shot use the cell picked when that hit was resolved.
							case 2:
							case 3:
								switch (battleState)
								{
									case 1:
										try
										{
											if (shuffledIds.size() != 0 && !targetLocked && screenTimer >= 55 && !turnEnding)
											{
												// With no follow-up pending, the target comes from
												// the shuffled list exactly as on levels 0 and 1.
												if (!aiRetarget)
												{
													int targetId = ((Integer) shuffledIds.elementAt(0)).intValue();
													int index = 0;
													rowLoop: for (int i2 = 0; i2 < 23; i2++)
													{
														for (int j1 = 0; j1 < grid[i2].length; j1++)
														{
															if (grid[i2][j1] != -1)
															{
																if (index == targetId)
																{
																	targetCol = (byte) j1;
																	targetRow = (byte) i2;
																	targetLocked = true;
																	break rowLoop;
																}
																index++;
															}
														}
													}
													shuffledIds.removeElementAt(0);
												}
												else
												{
													// the next target was chosen after the last hit
													byte cellId = gridIndex[targetRow][targetCol];
													// The follow-up cell's id is removed from the list
													// so ordinary draws skip it later. The shot is
													// locked only if the id was still in the list.
													int position;
													if ((position = shuffledIds.indexOf(new Integer(cellId))) != -1)
													{
														shuffledIds.removeElementAt(position);
														targetLocked = true;
													}
												}

												blastAnim = new AnimData("/water blast.anu", shipsSheet, false);
												boolean hit = false;

												if (ships.size() != 0)
												{
													for (int i2 = 0; i2 < ships.size(); i2++)
													{
														Ship s = (Ship) ships.elementAt(i2);
														if (hit = s.registerHit(targetRow, targetCol))
														{
															// Keeps the unit that was hit; on level 3 the next
															// shot aims at that unit's remaining cells.
															aiRetarget = true;
															aiTarget = s;
															blast = new GridSprite(blastAnim, targetRow, targetCol, (byte) 0);
															MenuScreen.sound.playEffect(1);
															blast.select();
															break;
														}
													}

													if (!hit)
													{
														blast = new GridSprite(blastAnim, targetRow, targetCol, (byte) 1);
														blast.select();
														MenuScreen.sound.playEffect(2);
														// A miss ends the follow-up, so the next shot comes
														// from the shuffled list again.
														aiRetarget = false;
													}
												}
											}

											if (screenTimer <= 55)
											{
												screenTimer++;
											}
										}
										catch (Exception ex)
										{
											System.out.println("  exception in  level 3 in grid value " + ex);
										}
										break;

									case 4:
										runCpuAirStrike();
										break;

									default:
										break;
								}
								break;

							default:
								break;
						}
						break;

					case 1: // player's railgun strike on the remaining cells
						switch (battleState)
						{
							case 4:
								// Each pass fires at most one marked cell: the loop clears slots
								// that cannot be fired at and stops at the first one that can.
								if (!busy && airStrikeActive && screenTimer >= 55)
								{
									blastAnim = new AnimData("/water blast.anu", shipsSheet, false);

									for (int i1 = 0; i1 < 4; i1++)
									{
										byte row = airStrikeTargets[i1][0];
										byte col = airStrikeTargets[i1][1];
										boolean hit = false;

										try
										{
											// Reaching slot 3 with it empty means every marked
											// cell has been handled. The strike ends and the turn
											// goes to the computer, counting down airStrikesLeft
											// as every hand-over does.
											if (i1 == 3 && row == -1)
											{
												// all cells done, hand the turn to the computer
												mode = 0;
												if (airStrikesLeft-- == 0)
												{
													battleState = 4;
												}
												else
												{
													battleState = 1;
												}
												turnEnding = true;
												rightSlide = -240;
												leftSlide = 240;
												airStrikeActive = false;
												airStrikeFlag = false;
												System.out.println("0000");
											}

											if (enemyShips.size() != 0 && row != -1
													&& (occupancy[row][col] == 0 || occupancy[row][col] == 2))
											{
												busy = true;

												for (int j1 = 0; j1 < enemyShips.size(); j1++)
												{
													Ship s = (Ship) enemyShips.elementAt(j1);
													if (hit = s.registerHit(row, col))
													{
														blast = new GridSprite(blastAnim, row, col, (byte) 0);
														MenuScreen.sound.playEffect(1);
														// The cursor follows each railgun shot, because the
														// resolution code below marks occupancy at the
														// cursor cell.
														cursorRow = row;
														cursorCol = col;
														airStrikeTargets[i1][0] = -1;
														airStrikeTargets[i1][1] = -1;
														blast.select();
														break;
													}
												}

												if (!hit)
												{
													blast = new GridSprite(blastAnim, row, col, (byte) 1);
													MenuScreen.sound.playEffect(2);
													cursorRow = row;
													cursorCol = col;
													airStrikeTargets[i1][0] = -1;
													airStrikeTargets[i1][1] = -1;
													blast.select();
												}
												// One shot per pass; the next one waits for this
												// blast to finish and for screenTimer to climb back
												// to 55.
												break;
											}

											airStrikeTargets[i1][0] = -1;
											airStrikeTargets[i1][1] = -1;
										}
										catch (Exception ex)
										{
											System.out.println("  exception in  fire Air strock 00000 " + ex);
										}
									}
								}

								if (screenTimer <= 55)
								{
									screenTimer++;
								}
								break;

							default:
								break;
						}
						break;

					default:
						break;
				}

				// Blast resolution: once the current blast has finished its animation, its result
				// is written to the board and the turn either continues or moves on.
				switch (mode)
				{
					case 0:
						// In the computer's turn, blast.layout() is called once per frame until
						// isFinished reports the end.
						if (targetLocked && blast != null)
						{
							blast.layout();
							if (blast.isFinished())
							{
								if (blast.kind == 1)
								{
									try
									{
										// missed: mark the cell
										grid[targetRow][targetCol] = 3;

										// After an ordinary miss the computer stops and the player
										// is asked whether to fire or to move. During the railgun
										// a miss only clears the lock, and the next marked cell
										// fires after a 35-frame pause.
										if (battleState != 4)
										{
											playerDone = true;
											pending = true;
										}
										else
										{
											targetLocked = false;
											screenTimer = 20;
										}
									}
									catch (Exception ex)
									{
										System.out.println("Error in  blast from cpu " + ex);
									}
								}
								else
								{
									// A hit lets the computer shoot again 35 frames later, while
									// screenTimer climbs from 20 to 55, both in ordinary firing
									// and during the railgun.
									targetLocked = false;
									screenTimer = 20;
									grid[targetRow][targetCol] = 1;
									playerStrength--;

									if (aiRetarget)
									{
										// after a hit, choose a neighbouring cell as the next target
										try
										{
											// On level 2 the direction is random. The row parity
											// decides which columns are the neighbours, because
											// odd rows are shifted half a cell to the right.
											switch (level)
											{
												case 2:
												{
													Random r = new Random();
													// Directions: 0 up-right, 1 up-left, 2 down-left, 3
													// down-right. From even row cell (4, 2), up-right is
													// (3, 2) and down-left (5, 1); from odd row cell (3,
													// 2) they are (2, 3) and (4, 2).
													int random = Math.abs(r.nextInt() % 4);
													switch (random)
													{
														case 0:
															// The target moves only if the neighbour still holds
															// 0 or 2. Where the edge check fails, aiRetarget is
															// cleared and the next shot comes from the shuffled
															// list.
															if (((targetRow + 1) % 2) != 0)
															{
																if (targetRow != 0 && grid[targetRow].length - 1 != targetCol)
																{
																	if ((grid[targetRow - 1][targetCol] == 0
																			|| grid[targetRow - 1][targetCol] == 2)
																			&& grid[targetRow - 1][targetCol] != 1)
																	{
																		targetRow--;
																	}
																}
																else
																{
																	aiRetarget = false;
																}
															}
															else if (((targetRow + 1) % 2) == 0
																	&& (grid[targetRow - 1][targetCol + 1] == 0
																			|| grid[targetRow - 1][targetCol + 1] == 2)
																	&& grid[targetRow - 1][targetCol + 1] != 1)
															{
																targetRow--;
																targetCol++;
															}
															break;

														case 1:
															if (((targetRow + 1) % 2) != 0)
															{
																if (targetRow != 0 && targetCol != 0)
																{
																	if ((grid[targetRow - 1][targetCol - 1] == 0
																			|| grid[targetRow - 1][targetCol - 1] == 2)
																			&& grid[targetRow - 1][targetCol - 1] != 1)
																	{
																		targetRow--;
																		targetCol--;
																	}
																}
																else
																{
																	aiRetarget = false;
																}
															}
															else if (((targetRow + 1) % 2) == 0
																	&& (grid[targetRow - 1][targetCol] == 0
																			|| grid[targetRow - 1][targetCol] == 2)
																	&& grid[targetRow - 1][targetCol] != 1)
															{
																targetRow--;
															}
															break;

														case 2:
															if (((targetRow + 1) % 2) != 0)
															{
																if (targetRow != 22 && targetCol != 0)
																{
																	if ((grid[targetRow + 1][targetCol - 1] == 0
																			|| grid[targetRow + 1][targetCol - 1] == 2)
																			&& grid[targetRow + 1][targetCol - 1] != 1)
																	{
																		targetRow++;
																		targetCol--;
																	}
																}
																else
																{
																	aiRetarget = false;
																}
															}
															else if (((targetRow + 1) % 2) == 0)
															{
																if (targetRow == 22)
																{
																	aiRetarget = false;
																}
																else if ((grid[targetRow + 1][targetCol] == 0
																		|| grid[targetRow + 1][targetCol] == 2)
																		&& grid[targetRow + 1][targetCol] != 1)
																{
																	targetRow++;
																}
															}
															break;

														case 3:
															if (((targetRow + 1) % 2) != 0)
															{
																if (targetRow != 22 && grid[targetRow].length - 1 != targetCol)
																{
																	if ((grid[targetRow + 1][targetCol] == 0
																			|| grid[targetRow + 1][targetCol] == 2)
																			&& grid[targetRow + 1][targetCol] != 1)
																	{
																		targetRow++;
																	}
																}
																else
																{
																	aiRetarget = false;
																}
															}
															else if (((targetRow + 1) % 2) == 0)
															{
																if (targetRow != 22 && grid[targetRow].length != targetCol)
																{
																	if ((grid[targetRow + 1][targetCol + 1] == 0
																			|| grid[targetRow + 1][targetCol + 1] == 2)
																			&& grid[targetRow + 1][targetCol + 1] != 1)
																	{
																		targetRow++;
																		targetCol++;
																	}
																}
																else
																{
																	aiRetarget = false;
																}
															}
															break;

														default:
															break;
													}
													break;
												}

												case 3:
													// aim at the next cell of the hit unit that is not yet hit
													for (int p = 0; p < aiTarget.length; p++)
													{
														if (aiTarget.cells[p][2] != 1)
														{
															targetRow = aiTarget.cells[p][0];
															targetCol = aiTarget.cells[p][1];
															break;
														}
													}
													break;

												default:
													break;
											}
										}
										catch (Exception ex)
										{
											System.out.println("Error in logic of ai level  " + ex);
										}
									}
								}

								// The blast is dropped before the unit scan, so the next frame
								// does not resolve it again.
								blast = null;

								try
								{
									if (ships.size() != 0)
									{
										for (int i1 = 0; i1 < ships.size(); i1++)
										{
											Ship s = (Ship) ships.elementAt(i1);
											// A destroyed player unit is removed, and its name is
											// kept for the message paint shows during the
											// computer's turn.
											if (s.healthLeft == 0)
											{
												lostShipName = s.typeName;
												shipDestroyed = true;
												ships.removeElementAt(i1);
												// the unit list may now end before selectedIndex: it opens at its first unit
												selectedIndex = 0;
												sortDrawOrder();
											}
										}
									}
								}
								catch (Exception ex)
								{
									System.out.println(" ------ error in removing ships-------- " + ex);
								}
							}

							if (ships.size() == 0)
							{
								if (messages.size() != 0)
								{
									messages.removeAllElements();
								}
								// With no player units left the battle is lost. The result screen
								// shows this text, and level keeps its value for the next level
								// select.
								messages = MenuScreen.wrapText(
										"THE BATTLE IS LOST! YOUR ARMY HAS BEEN DECIMATED AND THE SURVIVORS HAVE BEGUN THE LONG MARCH HOME. GOD SAVE US!",
										170);
								MenuScreen.setItems(messages, 72);
								resetBattle();
								if (level > 3)
								{
									level = 3;
								}
								newGame = true;
								MenuScreen.sound.play(0, -1);
								setScreen(6);
							}
						}
						break;

					case 1:
						switch (battleState)
						{
							case 1:
							case 4:
								// After the last unit is placed, the deployment notice slides down
								// one pixel per frame. The comparison reads noticeY before
								// incrementing, so from 300 it succeeds on the 22nd frame, when
								// placement ends and the turn banner appears.
								if (enemyDeployed)
								{
									if (noticeY++ > 320)
									{
										enemyDeployed = false;
										showPlaceText = false;
										turnEnding = true;
										noticeY = 300;
									}
									break;
								}

								// Resolves the player's own shot, ordinary or railgun, once its
								// animation ends. The result goes to occupancy at the cursor cell,
								// which the railgun code moves onto each of its targets.
								if (busy && blast != null)
								{
									blast.layout();
									if (blast.isFinished())
									{
										busy = false;

										if (blast.kind == 1)
										{
											occupancy[cursorRow][cursorCol] = 3;

											if (battleState != 4)
											{
												// missed: the computer's turn starts
												turnEnding = true;
												rightSlide = -240;
												leftSlide = 240;
												mode = 0;
												screenTimer = 0;

												if (airStrikesLeft-- == 0)
												{
													battleState = 4;
												}
												else
												{
													battleState = 1;
												}
											}
											else
											{
												// Railgun miss: the next marked cell fires after
												// screenTimer climbs from 20 back to 55.
												screenTimer = 20;
											}
										}
										else
										{
											// A hit keeps the turn with the player, who may fire
											// again; only a miss hands the turn over.
											occupancy[cursorRow][cursorCol] = 1;
											enemyStrength--;
											if (battleState == 4)
											{
												screenTimer = 20;
											}
										}

										blast = null;

										// Any enemy unit now at 0 health is removed and starts the
										// destruction sequence (state 5): sprite kind 0 for units
										// longer than 3 cells, kind 2 otherwise.
										if (enemyShips.size() != 0)
										{
											for (int i1 = 0; i1 < enemyShips.size(); i1++)
											{
												Ship enemy = (Ship) enemyShips.elementAt(i1);
												if (enemy.healthLeft == 0)
												{
													lostShipName = enemy.typeName;
													battleState = 5;

													if (enemy.length > 3)
													{
														targetX = 120;
														targetY = 196;
														bombardPhase = true;
														animCounter = 0;
														animTimer = 0;
														bombardSprite = new ActorSprite(unitAnims, targetX, targetY, (byte) 0);
														bombardSprite.setPhase((byte) 0);
													}
													else
													{
														targetX = 120;
														targetY = 196;
														animCounter = 0;
														animTimer = 0;
														bombardPhase = false;
														bombardSprite = new ActorSprite(unitAnims, targetX, targetY, (byte) 2);
														bombardSprite.setPhase((byte) 2);
													}
													enemyShips.removeElementAt(i1);
												}
											}
										}
									}
								}
								break;

							default:
								break;
						}
						break;

					default:
						break;
				}

				// Key bit 2 answers the prompt by firing. revealing keeps the player's own board
				// marks on show while the view changes back.
				if ((GameCanvas.pressedThisFrame & 2) != 0 && playerDone && pending)
				{
					counter = 0;
					switch (mode)
					{
						case 0:
							pending = false;
							targetLocked = false;
							mode = 1;
							turnEnding = false;
							playerDone = true;
							screenTimer = 0;
							rightSlide = -240;
							leftSlide = 240;
							revealing = true;
							break;

						default:
							break;
					}
				}

				// Key bit 8 answers the prompt by moving a unit. Every unit becomes movable again,
				// and the unit list (state 3) opens if any unit still has health.
				if ((GameCanvas.pressedThisFrame & 8) != 0 && playerDone && pending)
				{
					switch (mode)
					{
						case 0:
							targetLocked = false;
							playerDone = false;
							for (int i1 = 0; i1 < ships.size(); i1++)
							{
								Ship s = (Ship) ships.elementAt(i1);
								s.ready = false;
								s.moved = false;
								s.cancelled = false;
								if (s.healthLeft != 0)
								{
									battleState = 3;
								}
							}

							mode = 1;
							pending = false;
							targetingPhase = false;
							canSelect = true;
							revealing = false;
							break;

						default:
							break;
					}
				}

				// Destruction sequence of an enemy unit; it runs only in the player's turn.
				switch (mode)
				{
					case 1:
						switch (battleState)
						{
							case 5: // an enemy unit was destroyed
								// Kinds 1 and 3 also move the sprite toward targetX, targetY. The
								// sprite starts as kind 0 or 2, and only kinds 1 and 3 advance the
								// sequence below.
								switch (bombardSprite.kind)
								{
									case 0:
										bombardSprite.update();
										break;

									case 1:
										bombardSprite.update();
										bombardSprite.moveTo(targetX, targetY);
										break;

									case 2:
										bombardSprite.update();
										break;

									case 3:
										bombardSprite.update();
										bombardSprite.moveTo(targetX, targetY);
										break;

									default:
										break;
								}

								if (bombardSprite.kind == 1 || bombardSprite.kind == 3)
								{
									// animCounter steps on every third value of animTimer, so the
									// 18 steps take roughly 54 frames once the sprite has reached
									// kind 1 or 3.
									if (animTimer % 3 == 0)
									{
										animCounter++;
									}

									System.out.println("m_intCounter " + animCounter);
									// Both branches end the sequence in the same way at 18; they
									// differ only in the wrap width of the victory text, 170 or
									// 150.
									if (bombardPhase)
									{
										if (animCounter >= 18)
										{
											// All enemy units are gone, so the level is cleared.
											// Each surviving unit adds 100 points per health point
											// before the next level loads and its briefing opens;
											// for example, units left with 2 and 3 health add 500.
											if (enemyShips.size() == 0)
											{
												level++;
												if (level != 4)
												{
													if (ships.size() != 0)
													{
														for (int i1 = 0; i1 < ships.size(); i1++)
														{
															Ship s = (Ship) ships.elementAt(i1);
															score += s.healthLeft * 100;
														}
													}
													loadLevel(level);
													setScreen(2);
												}
												else
												{
													// After level 3, when level reaches 4, the same
													// score is added, the victory text goes to the
													// result screen and level is set back to 3.
													if (ships.size() != 0)
													{
														for (int i1 = 0; i1 < ships.size(); i1++)
														{
															Ship s = (Ship) ships.elementAt(i1);
															score += s.healthLeft * 100;
														}
													}
													level = 3;
													if (messages.size() != 0)
													{
														messages.removeAllElements();
													}
													messages = MenuScreen.wrapText(
															"CONGRATULATIONS GENERAL! DUE TO YOUR HEROIC EFFORTS, THE ENEMY FORCES HAVE BEEN ROUTED. VICTORY IS YOURS!",
															170);
													MenuScreen.setItems(messages, 70);
													resetBattle();
													MenuScreen.sound.play(0, -1);
													setScreen(6);
												}
											}
											else if (!airStrikeActive && airStrikeFlag)
											{
												// Enemy units remain. If the railgun has ended the
												// turn passes to the computer; the next branches
												// return to ordinary firing when no railgun was
												// involved, or go back to the railgun (state 4)
												// otherwise.
												mode = 0;
												battleState = 1;
												turnEnding = true;
												rightSlide = -240;
												leftSlide = 240;
												airStrikeActive = false;
												airStrikeFlag = false;
												System.out.println(" -------- ");
											}
											else if (!airStrikeFlag)
											{
												battleState = 1;
											}
											else
											{
												battleState = 4;
											}
											animTimer = 0;
										}
									}
									else if (animCounter >= 18)
									{
										if (enemyShips.size() == 0)
										{
											level++;
											if (level != 4)
											{
												if (ships.size() != 0)
												{
													for (int i1 = 0; i1 < ships.size(); i1++)
													{
														Ship s = (Ship) ships.elementAt(i1);
														score += s.healthLeft * 100;
													}
												}
												loadLevel(level);
												setScreen(2);
											}
											else
											{
												if (ships.size() != 0)
												{
													for (int i1 = 0; i1 < ships.size(); i1++)
													{
														Ship s = (Ship) ships.elementAt(i1);
														score += s.healthLeft * 100;
													}
												}
												level = 3;
												if (messages.size() != 0)
												{
													messages.removeAllElements();
												}
												messages = MenuScreen.wrapText(
														"CONGRATULATIONS GENERAL! DUE TO YOUR HEROIC EFFORTS, THE ENEMY FORCES HAVE BEEN ROUTED. VICTORY IS YOURS!",
														150);
												MenuScreen.setItems(messages, 70);
												resetBattle();
												MenuScreen.sound.play(0, -1);
												setScreen(6);
											}
										}
										else if (!airStrikeActive && airStrikeFlag)
										{
											mode = 0;
											battleState = 1;
											turnEnding = true;
											rightSlide = -240;
											leftSlide = 240;
											airStrikeActive = false;
											airStrikeFlag = false;
											System.out.println(" -------- ");
										}
										else if (!airStrikeFlag)
										{
											battleState = 1;
										}
										else
										{
											battleState = 4;
										}
										animTimer = 0;
									}
								}
								animTimer++;
								break;

							default:
								break;
						}
						break;

					default:
						break;
				}

				if (exitCounter-- <= -160)
				{
					exitCounter = 0;
					return;
				}
				break;

			case 4: // in-game menu
				// Bits 0x404 step up and bits 0x900 step down through the three entries, wrapping
				// at both ends.
				if ((GameCanvas.pressedThisFrame & 0x404) != 0)
				{
					menuIndex--;
					if (menuIndex < 0)
					{
						menuIndex = 2;
					}
				}
				else if ((GameCanvas.pressedThisFrame & 0x900) != 0)
				{
					menuIndex++;
					if (menuIndex > 2)
					{
						menuIndex = 0;
					}
				}

				if ((GameCanvas.pressedThisFrame & 0x4020) != 0)
				{
					switch (menuIndex)
					{
						case 0: // continue
							setScreen(3);
							break;

						case 1: // new battle
							menuIndex = 0;
							// New battle goes back through the loading screen with newGame set, so
							// loading ends in resetBattle and level select.
							loadingCounter = 0;
							newGame = true;
							if (level >= MenuScreen.savedLevel)
							{
								MenuScreen.savedLevel = level;
							}
							hudX = 61;
							hudY = 101;
							msgTimer = 5;
							messageBuffer.setLength(0);
							score = 0;
							fieldVisible = false;
							setScreen(0);
							break;

						case 2: // main menu
							newGame = false;
							MenuScreen.entryRelabelled = false;
							hudX = 61;
							hudY = 101;
							menuIndex = 0;
							MenuScreen.sound.play(0, -1);
							setScreen(10);
							break;

						default:
							break;
					}
					return;
				}
				break;

			case 5:
				if ((GameCanvas.pressedThisFrame & 0x4020) != 0)
				{
					setScreen(2);
					return;
				}
				break;

			case 6: // battle result
				// Confirm on the result screen passes the score to GameCanvas.menu.checkRank,
				// unlocks level 3 if it was reached, and restarts through the loading screen as a
				// new game with the score cleared.
				if ((GameCanvas.pressedThisFrame & 0x4020) != 0)
				{
					blinkTimer = 5;
					tick = 0;
					newGame = true;
					MenuScreen.entryRelabelled = false;
					GameCanvas.running = true;
					GameCanvas.menu.checkRank(score);
					if (level >= 3)
					{
						MenuScreen.savedLevel = 3;
					}
					GameCanvas.transitionTimer = 0;
					loadingCounter = 0;
					setScreen(0);
					score = 0;
				}

				if (tick++ >= 2)
				{
					if (blinkTimer > 0)
					{
						blinkTimer--;
					}
					tick = 0;
					return;
				}
				break;

			case 7:
				if ((GameCanvas.pressedThisFrame & 0x4020) != 0)
				{
					if (level >= MenuScreen.savedLevel)
					{
						MenuScreen.savedLevel = level;
					}
					setScreen(6);
					return;
				}
				break;

			case 8:
				if ((GameCanvas.pressedThisFrame & 0x4020) != 0)
				{
					if (level >= MenuScreen.savedLevel)
					{
						MenuScreen.savedLevel = level;
					}
					setScreen(6);
					return;
				}
				break;

			case 9:
				if ((GameCanvas.pressedThisFrame & 0x4020) != 0)
				{
					GameCanvas.menu.checkRank(score);
					if (level >= MenuScreen.savedLevel)
					{
						MenuScreen.savedLevel = level;
					}
					newGame = true;
					GameCanvas.transitionTimer = 0;
					loadingCounter = 0;
					setScreen(0);
					score = 0;
					level = 0;
					return;
				}
				break;

			case 10:
				// Screen 10 lasts one update: update sends it straight to the loading screen with
				// the counter at 0.
				GameCanvas.transitionTimer = 0;
				loadingCounter = 0;
				setScreen(0);
				break;

			default:
				break;
		}
	}

	/**
	 * Draws the current screen on a 240 by 320 area. The clip is reset to the whole area at the
	 * start and after most partial draws, because helpers such as drawTiles leave a tile-sized
	 * clip behind.
	 */
	public final void paint(Graphics g)
	{
		g.setClip(0, 0, 240, 320);

		switch (screen)
		{
			case 0: // loading
				// The bar clip narrows on every second paint, so its speed follows the paint rate
				// rather than update.
				if (loadingCounter % 2 == 0)
				{
					barClipX += 3;
					barClipWidthDelta -= 3;
				}

				g.drawImage(MenuScreen.imgMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(loadingImage, 32, 160, Graphics.LEFT | Graphics.TOP);
				g.setClip(barClipX, 186, 102 + barClipWidthDelta, 18);
				g.drawImage(loadingBar, 96, 186, Graphics.LEFT | Graphics.TOP);

				// The first load is ended here, not in update: paint sets GameCanvas.running and
				// opens level select if step 5 restored a saved level, or the level 0 briefing
				// otherwise.
				if (loadingCounter >= 80 && !GameCanvas.running)
				{
					GameCanvas.running = true;

					if (level > 0)
					{
						setScreen(1);
					}
					else
					{
						setScreen(2);
					}
					barClipX = 96;
					barClipWidthDelta = 0;
				}

				g.setColor(2828830);
				g.setClip(0, 0, 240, 320);
				return;

			case 1: // level select
				MenuScreen.drawPanels(g);

				g.drawImage(MenuScreen.imgMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, 240, 320);

				// Four level rows, 26 pixels apart. The arrow marks the current level, and a lock
				// is drawn on each level above MenuScreen.savedLevel.
				for (int i1 = 0; i1 < 4; i1++)
				{
					if (i1 == level)
					{
						g.drawImage(arrowHorizontal, 69, 122 + i1 * 26, Graphics.LEFT | Graphics.TOP);
						MenuScreen.fonts[0].drawString(g, "LEVEL " + (i1 + 1), 125, 125 + i1 * 26,
								Graphics.HCENTER | Graphics.TOP, true);
					}
					else
					{
						MenuScreen.fonts[0].drawString(g, "LEVEL " + (i1 + 1), 125, 125 + i1 * 26,
								Graphics.HCENTER | Graphics.TOP, true);
					}
					if (i1 > MenuScreen.savedLevel)
					{
						g.drawImage(lockIcon, 69, 120 + i1 * 26, Graphics.LEFT | Graphics.TOP);
					}
				}
				MenuScreen.fonts[2].drawString(g, "SELECT LEVEL ", 124, 60, Graphics.HCENTER | Graphics.TOP, true);

				if (MenuScreen.textBgCounter-- <= -187)
				{
					MenuScreen.textBgCounter = 19;
				}

				g.drawImage(MenuScreen.imgPressStart, 120, 295, Graphics.HCENTER | Graphics.TOP);
				return;

			case 2: // level briefing
				g.setColor(1578502);
				g.drawImage(MenuScreen.imgMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, 240, 320);
				g.drawImage(MenuScreen.imgMenu, 0, 0, Graphics.LEFT | Graphics.TOP);

				if (fieldVisible)
				{
					g.drawImage(MenuScreen.imgPressStart, 120, 302, Graphics.HCENTER | Graphics.TOP);
				}
				g.setClip(0, 0, 240, 320);
				MenuScreen.fonts[0].drawString(g, "LEVEL : " + (level + 1), 120, 50, Graphics.HCENTER | Graphics.TOP, true);
				MenuScreen.fonts[0].drawString(g, "SCORE : " + score, 120, 268, Graphics.HCENTER | Graphics.TOP, true);
				g.setClip(0, 0, 240, 320);

				drawMessages(g, 25, 127);
				return;

			case 3: // battle
				// Board layers go from back to front: background, base tiles with marks, hit marks
				// again above the overlapping rows, then the background patches from drawClouds.
				drawBackground(g);
				drawTiles(g);
				drawGridOverlay(g);
				drawClouds(g);

				g.setClip(0, 0, 240, 320);

				drawScoreBar(g);

				switch (mode)
				{
					case 0:
						try
						{
							// Until leftSlide reaches 0, the computer's turn still shows the
							// previous view. After that the player's units and the computer's
							// blast are drawn, a miss splash under the units and a hit splash over
							// them.
							if (leftSlide <= 0)
							{
								switch (battleState)
								{
									case 1:
										if (targetLocked && blast != null && blast.kind == 1)
										{
											blast.paint(g);
										}

										drawShips(g);

										if (targetLocked && blast != null && blast.kind == 0)
										{
											blast.paint(g);
										}
										// The lost-unit strip stays for 15 frames (messageTimer 0
										// to 14) and is then cleared; the break skips the reset
										// while the strip is showing.
										if (shipDestroyed && messageTimer <= 14)
										{
											g.setClip(0, 0, 240, 320);
											g.setColor(0);
											g.fillRect(0, 290, 240, 30);
											g.setColor(6605292);
											g.drawRect(1, 290, 238, 29);
											MenuScreen.fonts[0].drawString(g, lostShipName.toUpperCase(), 120, 295,
													Graphics.HCENTER | Graphics.TOP, true);
											MenuScreen.fonts[0].drawString(g, "HAS BEEN DESTROYED", 120, 307,
													Graphics.HCENTER | Graphics.TOP, true);
											messageTimer++;
											break;
										}
										if (shipDestroyed)
										{
											shipDestroyed = false;
											messageTimer = 0;
										}
										break;

									case 4:
										if (targetLocked && blast != null && blast.kind == 1)
										{
											blast.paint(g);
										}

										drawShips(g);

										if (targetLocked && blast != null && blast.kind == 0)
										{
											blast.paint(g);
										}
										// The railgun warning appears only after the slide has
										// finished and when no lost-unit message is due.
										if (leftSlide <= -240 && !shipDestroyed)
										{
											g.setClip(0, 0, 240, 320);
											g.setColor(11390519);
											g.fillRect(0, noticeY, 240, 300);
											g.setColor(5659161);
											g.drawRect(1, noticeY, 238, 19);
											MenuScreen.fonts[0].drawString(g, "ENEMY RAILGUNS FIRING!", 120, noticeY + 7,
													Graphics.HCENTER | Graphics.TOP, true);
										}
										// In the railgun state the lost-unit strip lasts 11 frames
										// instead of 15.
										if (shipDestroyed && messageTimer <= 10)
										{
											g.setClip(0, 0, 240, 320);
											g.setColor(11390519);
											g.fillRect(0, 290, 240, 30);
											g.setColor(5659161);
											g.drawRect(1, 290, 238, 29);
											MenuScreen.fonts[0].drawString(g, lostShipName.toUpperCase(), 120, 295,
													Graphics.HCENTER | Graphics.TOP, true);
											MenuScreen.fonts[0].drawString(g, "HAS BEEN DESTROYED", 120, 307,
													Graphics.HCENTER | Graphics.TOP, true);
											messageTimer++;
											break;
										}
										if (shipDestroyed)
										{
											shipDestroyed = false;
											messageTimer = 0;
										}
										break;

									default:
										break;
								}
							}

							g.setClip(0, 0, 240, 320);

							// Prompt after the computer's turn: the text shows while blinkCounter
							// is 1 to 5, is hidden from 6 to 10, and the count then restarts.
							if (pending)
							{
								blinkCounter++;

								g.setColor(11390519);
								g.fillRect(6, 145, 228, 30);
								g.setColor(5659161);
								g.drawRect(6, 145, 227, 29);
								if (blinkCounter <= 5)
								{
									MenuScreen.fonts[0].drawString(g, "1 TO FIRE     3 TO MOVE UNIT", 120, 157,
											Graphics.HCENTER | Graphics.TOP, true);
								}
								else if (blinkCounter >= 10)
								{
									blinkCounter = 0;
								}
							}

							g.setClip(0, 0, 240, 320);
							g.drawImage(shipLife2Image, 20, 13, Graphics.LEFT | Graphics.TOP);
							g.setClip(0, 0, 240, 320);
							g.setClip(0, 0, 240, 320);

							// slidePanels only moves the offsets. The check below ends the change
							// of turn once leftSlide reaches -240, which takes 40 calls from 240.
							if (leftSlide >= -240)
							{
								slidePanels(g);
							}

							if (leftSlide <= -240)
							{
								turnEnding = false;
								targetingPhase = true;
							}

							if (turnEnding)
							{
								drawTurnBanner(g);
							}
						}
						catch (Exception ex)
						{
							System.out.println(" erro in drawing cpu here------ " + ex);
						}
						break;

					case 1:
						g.setClip(0, 0, 240, 320);

						switch (battleState)
						{
							// Placement: the units, the arrow cursor and, after a refused
							// placement, NOT ENOUGH PLACE for 11 frames before canPlace is
							// restored.
							case 0:
								drawShips(g);

								g.setClip(0, 0, 240, 320);
								g.drawImage(shipLife1Image, 20, 13, Graphics.LEFT | Graphics.TOP);
								g.setClip(0, 0, 240, 320);

								if (!busy)
								{
									drawCursor(g);
								}

								if (!canPlace && messageTimer <= 10)
								{
									g.setClip(0, 0, 240, 320);
									g.setColor(11390519);
									g.fillRect(6, 145, 228, 30);
									g.setColor(5659161);
									g.drawRect(6, 145, 227, 29);
									MenuScreen.fonts[0].drawString(g, "NOT ENOUGH PLACE", 120, 156,
											Graphics.HCENTER | Graphics.TOP, true);
									messageTimer++;
									break;
								}
								if (!canPlace)
								{
									messageTimer = 0;
									canPlace = true;
								}
								break;

							case 1:
							case 4:
								// During a change of turn, the player's own units stay visible
								// until the offsets drop below 0. After that the enemy field is
								// shown without them and revealing is cleared.
								if (leftSlide >= 0)
								{
									if (turnEnding || showPlaceText || revealing)
									{
										drawShips(g);
									}
								}
								else
								{
									revealing = false;
								}

								g.setClip(0, 0, 240, 320);

								if (!busy)
								{
									drawCursor(g);
								}

								g.setClip(0, 0, 240, 320);
								g.drawImage(shipLife1Image, 20, 13, Graphics.LEFT | Graphics.TOP);
								g.setClip(0, 0, 240, 320);

								// In the player's turn, slidePanels moves both offsets past ±240
								// in a single call and clears slidingIn again.
								if (leftSlide >= -240)
								{
									slidingIn = true;
									slidePanels(g);
								}
								else
								{
									slidingIn = false;
								}

								// The player's blast is drawn over everything else on the field.
								if (busy && blast != null)
								{
									blast.paint(g);
								}
								g.setClip(0, 0, 240, 320);
								break;

							case 2:
								drawShips(g);

								g.setClip(0, 0, 240, 320);
								g.drawImage(shipLife1Image, 20, 13, Graphics.LEFT | Graphics.TOP);
								g.setClip(0, 0, 240, 320);

								if (!busy)
								{
									drawCursor(g);
								}

								if (!canPlace && messageTimer <= 10)
								{
									g.setClip(0, 0, 240, 320);
									g.setColor(0);
									g.fillRect(6, 145, 228, 30);
									g.setColor(6605292);
									g.drawRect(6, 145, 227, 29);
									MenuScreen.fonts[0].drawString(g, "NOT ENOUGH PLACE", 120, 156,
											Graphics.HCENTER | Graphics.TOP, true);
									messageTimer++;
									break;
								}
								if (!canPlace)
								{
									messageTimer = 0;
									canPlace = true;
								}
								break;

							// Unit list: the board stays visible behind the panel that
							// drawShipList draws.
							case 3:
								drawShips(g);
								g.setClip(0, 0, 240, 320);
								g.drawImage(shipLife1Image, 20, 13, Graphics.LEFT | Graphics.TOP);
								g.setClip(0, 0, 240, 320);
								drawShipList(g);
								break;

							// Destruction sequence: a sea background, the sprite while animCounter
							// is still 0, and the name of the destroyed enemy unit.
							case 5:
								g.setClip(0, 0, 240, 320);
								g.drawImage(seaImage, 0, 0, Graphics.LEFT | Graphics.TOP);
								g.setClip(0, 0, 240, 320);
								if (animCounter < 1)
								{
									bombardSprite.paint(g);
								}

								g.setClip(0, 0, 240, 320);
								g.setColor(0);
								g.setColor(11390519);
								g.fillRect(1, 280, 238, 39);

								MenuScreen.fonts[0].drawString(g, "YOU'VE DESTROYED THE ", 120, 287,
										Graphics.HCENTER | Graphics.TOP, true);
								MenuScreen.fonts[0].drawString(g, "ENEMY'S " + lostShipName.toUpperCase(), 120, 304,
										Graphics.HCENTER | Graphics.TOP, true);
								break;

							default:
								break;
						}

						// The placement notice and the turn banner are drawn last, on top of the
						// field, and can appear in the same frame while the deployment notice
						// slides away.
						if (showPlaceText)
						{
							g.setClip(0, 0, 240, 320);
							drawPlaceMessage(g);
						}

						if (turnEnding)
						{
							drawTurnBanner(g);
						}
						break;

					default:
						break;
				}
				return;

			case 4: // in-game menu
				g.setColor(5659161);
				g.drawRect(19, 109, 200, 100);

				g.setColor(5659161);
				g.drawRect(20, 110, 200, 100);

				g.setColor(11390519);
				g.fillRect(20, 110, 200, 100);

				// Menu rows are 22 pixels apart, and the arrow sits 4 pixels above the text row at
				// menuIndex.
				for (int i1 = 0; i1 < menuLabels.length; i1++)
				{
					MenuScreen.fonts[0].drawString(g, menuLabels[i1], 120, 130 + i1 * 22, Graphics.HCENTER | Graphics.TOP, true);
				}

				g.setClip(0, 0, 240, 320);
				g.drawImage(arrowHorizontal, 50, 126 + menuIndex * 22, Graphics.LEFT | Graphics.TOP);
				return;

			case 5:
				g.setColor(-5242704);
				g.drawString("LEVELUP_PAGE", 160, 120, Graphics.HCENTER | Graphics.TOP);
				return;

			// Result screen: the wrapped victory or defeat text from messages, the score, and the
			// press-start image once blinkTimer is 0.
			case 6: // battle result
				g.setColor(1578502);
				g.fillRect(0, 0, 240, 320);
				g.setClip(0, 45, 240, 178);
				g.setClip(0, 246, 240, 32);
				g.setClip(0, 0, 240, 320);
				g.setClip(0, 0, 240, 320);
				g.drawImage(MenuScreen.imgMenu, 0, 0, Graphics.LEFT | Graphics.TOP);
				MenuScreen.fonts[0].drawString(g, "SCORE : " + score, 120, 268, Graphics.HCENTER | Graphics.TOP, true);

				g.setClip(0, 0, 240, 320);

				if (blinkTimer == 0)
				{
					g.drawImage(MenuScreen.imgPressStart, 120, 302, Graphics.HCENTER | Graphics.TOP);
				}

				g.setClip(0, 0, 240, 320);

				drawMessages(g, 25, 125);
				return;

			case 7:
				g.setColor(-5242704);
				g.drawString("ULOOSE_PAGE", 160, 120, Graphics.HCENTER | Graphics.TOP);
				return;

			case 8:
				g.setColor(-5242704);
				g.drawString("UWIN_PAGE", 160, 120, Graphics.HCENTER | Graphics.TOP);
				return;

			case 9:
				g.setColor(-5242704);
				g.drawString("SCOREBOARD_PAGE", 160, 120, Graphics.HCENTER | Graphics.TOP);
				break;

			default:
				break;
		}
	}

	/**
	 * Switches screens. Id 2 also loads the briefing text for the current level. Id 6 resets
	 * message timing and raises MenuScreen.savedLevel to the current level, capped at 4.
	 */
	public final void setScreen(int id)
	{
		switch (id)
		{
			case 0:
				screen = 0;
				return;

			case 1:
				screen = 1;
				return;

			case 2:
				// Each briefing replaces messages with its level's text, wrapped to 160 or 140
				// pixels and passed to MenuScreen.setItems.
				switch (level)
				{
					case 0:
						if (messages.size() != 0)
						{
							messages.removeAllElements();
						}
						messages = MenuScreen.wrapText(
								"ADVANCE SCOUTS HAVE FOUND AN ENEMY BATTALION. COMMAND YOUR FORCES AND DESTROY THEM! REMEMBER, YOU CAN MOVE YOUR TROOPS DURING BATTLE.",
								160);
						MenuScreen.setItems(messages, 72);
						break;

					case 1:
						if (messages.size() != 0)
						{
							messages.removeAllElements();
						}
						messages = MenuScreen.wrapText(
								"ENEMY FORMATIONS ARE ATTACKING. THEY MUST BE DEFEATED! CALL IN ARTILLERY SUPPORT FROM OUR RAILGUN IN AN EMERGENCY, BY PRESSING 9.",
								160);
						MenuScreen.setItems(messages, 72);
						break;

					case 2:
						if (messages.size() != 0)
						{
							messages.removeAllElements();
						}
						messages = MenuScreen.wrapText("THE ENEMY IS HERE IN FORCE! BEWARE, FOR THEY HAVE NUMERICAL SUPERIORITY.",
								140);
						MenuScreen.setItems(messages, 72);
						break;

					case 3:
						if (messages.size() != 0)
						{
							messages.removeAllElements();
						}
						messages = MenuScreen.wrapText(
								"THIS IS THE FINAL BATTLE! THE ENEMY IS ADVANCING WITH OVERWHELMING FORCE. FIGHT WELL... GENERAL!",
								140);
						MenuScreen.setItems(messages, 72);
						break;

					default:
						break;
				}

				screen = 2;
				return;

			case 3:
				screen = 3;
				return;

			case 4:
				screen = 4;
				return;

			case 5:
				screen = 5;
				return;

			case 6:
				screen = 6;
				msgTimer = 5;
				messageBuffer.setLength(0);
				tick = 0;
				blinkTimer = 5;

				if (level >= MenuScreen.savedLevel)
				{
					if (level >= 4)
					{
						level = 4;
					}
					MenuScreen.savedLevel = level;
					return;
				}
				break;

			case 7:
				screen = 7;
				return;

			case 8:
				screen = 8;
				return;

			case 9:
				screen = 9;
				return;

			case 10:
				screen = 10;
				break;

			default:
				break;
		}
	}

	private final void drawBackground(Graphics g)
	{
		g.drawImage(bgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	// redraws small parts of the background over the field, depending on the level
	public final void drawClouds(Graphics g)
	{
		switch (level)
		{
			case 0:
				g.setClip(7, 100, 13, 8);
				// Each patch sets a small clip and draws bgImage shifted so that a different part
				// of it lands inside. For example, this patch shows the image area starting at x
				// 0, y 219 at screen position 7, 100.
				g.drawImage(bgImage, 7, -119, Graphics.LEFT | Graphics.TOP);
				g.setClip(7, 160, 13, 6);
				g.drawImage(bgImage, -7, -59, Graphics.LEFT | Graphics.TOP);
				g.setClip(7, 118, 10, 4);
				g.drawImage(bgImage, -21, -102, Graphics.LEFT | Graphics.TOP);
				g.setClip(220, 80, 14, 5);
				g.drawImage(bgImage, 181, -140, Graphics.LEFT | Graphics.TOP);
				g.setClip(15, 290, 5, 4);
				g.drawImage(bgImage, -39, 70, Graphics.LEFT | Graphics.TOP);
				g.setClip(210, 290, 19, 8);
				g.drawImage(bgImage, 128, 71, Graphics.LEFT | Graphics.TOP);
				// Level 0 returns with the clip still on its last patch; paint resets it straight
				// after.
				return;

			case 1:
				g.setClip(7, 100, 13, 8);
				g.drawImage(bgImage, 7, -119, Graphics.LEFT | Graphics.TOP);
				g.setClip(7, 160, 13, 6);
				g.drawImage(bgImage, -7, -59, Graphics.LEFT | Graphics.TOP);
				g.setClip(210, 60, 10, 4);
				g.drawImage(bgImage, 182, -160, Graphics.LEFT | Graphics.TOP);
				g.setClip(210, 80, 14, 5);
				g.drawImage(bgImage, 171, -140, Graphics.LEFT | Graphics.TOP);
				g.setClip(15, 290, 5, 4);
				g.drawImage(bgImage, -39, 70, Graphics.LEFT | Graphics.TOP);
				g.setClip(215, 220, 19, 8);
				g.drawImage(bgImage, 133, 1, Graphics.LEFT | Graphics.TOP);
				g.setClip(215, 290, 7, 3);
				g.drawImage(bgImage, 155, 70, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, 240, 320);
				return;

			case 2:
				g.setClip(220, 160, 13, 8);
				g.drawImage(bgImage, 220, -59, Graphics.LEFT | Graphics.TOP);
				g.setClip(7, 160, 13, 6);
				g.drawImage(bgImage, -7, -59, Graphics.LEFT | Graphics.TOP);
				g.setClip(210, 60, 10, 4);
				g.drawImage(bgImage, 182, -160, Graphics.LEFT | Graphics.TOP);
				g.setClip(210, 80, 14, 5);
				g.drawImage(bgImage, 171, -140, Graphics.LEFT | Graphics.TOP);
				g.setClip(15, 290, 5, 4);
				g.drawImage(bgImage, -39, 70, Graphics.LEFT | Graphics.TOP);
				g.setClip(215, 290, 19, 8);
				g.drawImage(bgImage, 133, 71, Graphics.LEFT | Graphics.TOP);
				g.setClip(120, 300, 7, 3);
				g.drawImage(bgImage, 60, 80, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, 240, 320);
				return;

			case 3:
				g.setClip(220, 160, 13, 8);
				g.drawImage(bgImage, 220, -59, Graphics.LEFT | Graphics.TOP);
				g.setClip(7, 160, 13, 6);
				g.drawImage(bgImage, -7, -59, Graphics.LEFT | Graphics.TOP);
				g.setClip(7, 200, 7, 3);
				g.drawImage(bgImage, -53, -20, Graphics.LEFT | Graphics.TOP);
				g.setClip(7, 220, 14, 5);
				g.drawImage(bgImage, -32, 1, Graphics.LEFT | Graphics.TOP);
				g.setClip(210, 60, 10, 4);
				g.drawImage(bgImage, 182, -160, Graphics.LEFT | Graphics.TOP);
				g.setClip(210, 80, 14, 5);
				g.drawImage(bgImage, 171, -140, Graphics.LEFT | Graphics.TOP);
				g.setClip(15, 290, 5, 4);
				g.drawImage(bgImage, -39, 70, Graphics.LEFT | Graphics.TOP);
				g.setClip(7, 100, 19, 8);
				g.drawImage(bgImage, -75, -119, Graphics.LEFT | Graphics.TOP);
				g.setClip(120, 300, 7, 3);
				g.drawImage(bgImage, 60, 80, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, 240, 320);
				break;

			default:
				break;
		}
	}

	/**
	 * Draws each cell's base tile where occupancy is not -1, plus a hit or miss mark taken from
	 * whichever board suits the turn and the turn-change state. The tiles come from a strip in
	 * tileImage: the part at x 76 is the plain tile, the part at 38 is drawn for value 3, and the
	 * part at 0 for value 1. Rows are 10 pixels apart but tiles are 21 tall, so each row overlaps
	 * the one above it.
	 */
	private final void drawTiles(Graphics g)
	{
		int rows = grid.length;
		int tileY = 58;

		for (int row = 0; row < rows; row++)
		{
			int tileX = 0;
			int columns = grid[row].length;

			// every second row is shifted by half a tile
			if (((row + 1) % 2) == 0)
			{
				// For example, cell (3, 2) is drawn at x 20 + 2 * 40 = 100, y 58 + 3 * 10 = 88.
				tileX = 20;
			}

			for (int col = 0; col < columns; col++)
			{
				if (occupancy[row][col] != -1)
				{
					g.setClip(tileX, tileY, tileWidth, 21);
					g.drawImage(tileImage, tileX - 76, tileY, Graphics.LEFT | Graphics.TOP);
				}

				cellSwitch: switch (mode)
				{
					case 0:
						// In the computer's turn, the misses on the enemy layout show only while
						// leftSlide is above 0 and aiRetarget is clear; in every other case the
						// player's own board is shown.
						if (!aiRetarget && (leftSlide > 0 || screenTimer < 20))
						{
							if (leftSlide <= 0)
							{
								if (grid[row][col] == 3)
								{
									g.setClip(tileX, tileY, 38, 21);
									g.drawImage(tileImage, tileX - 38, tileY, Graphics.LEFT | Graphics.TOP);
								}
								break;
							}
							if (occupancy[row][col] == 3)
							{
								g.setClip(tileX, tileY, 38, 21);
								g.drawImage(tileImage, tileX - 38, tileY, Graphics.LEFT | Graphics.TOP);
							}
							break;
						}
						if (grid[row][col] == 3)
						{
							g.setClip(tileX, tileY, 38, 21);
							g.drawImage(tileImage, tileX - 38, tileY, Graphics.LEFT | Graphics.TOP);
						}
						break;

					case 1:
						// In the player's turn, states 2 and 3 show the player's own board, since
						// a unit is being moved. State 4 also marks the railgun block with the
						// miss image and then falls through to the usual view.
						switch (battleState)
						{
							case 2:
							case 3:
								if (grid[row][col] == 1)
								{
									g.setClip(tileX, tileY, 38, 21);
									g.drawImage(tileImage, tileX, tileY, Graphics.LEFT | Graphics.TOP);
								}
								if (grid[row][col] == 3)
								{
									g.setClip(tileX, tileY, 38, 21);
									g.drawImage(tileImage, tileX - 38, tileY, Graphics.LEFT | Graphics.TOP);
								}
								break cellSwitch;

							case 4:
								for (int p = 0; p < 4; p++)
								{
									if (airStrikeTargets[p][0] == row && airStrikeTargets[p][1] == col)
									{
										g.setClip(tileX, tileY, 38, 21);
										g.drawImage(tileImage, tileX - 38, tileY, Graphics.LEFT | Graphics.TOP);
									}
								}
								break;

							default:
								break;
						}

						// While revealing, the marks on the player's own board stay visible;
						// otherwise the marks from the player's shots on the enemy layout are
						// shown.
						if (revealing)
						{
							if (grid[row][col] == 1)
							{
								g.setClip(tileX, tileY, 38, 21);
								g.drawImage(tileImage, tileX, tileY, Graphics.LEFT | Graphics.TOP);
							}
							if (grid[row][col] == 3)
							{
								g.setClip(tileX, tileY, 38, 21);
								g.drawImage(tileImage, tileX - 38, tileY, Graphics.LEFT | Graphics.TOP);
							}
							break;
						}

						if (occupancy[row][col] == 1)
						{
							g.setClip(tileX, tileY, 38, 21);
							g.drawImage(tileImage, tileX, tileY, Graphics.LEFT | Graphics.TOP);
						}
						if (occupancy[row][col] == 3)
						{
							g.setClip(tileX, tileY, 38, 21);
							g.drawImage(tileImage, tileX - 38, tileY, Graphics.LEFT | Graphics.TOP);
						}
						break;

					default:
						break;
				}

				tileX += tileWidth;
			}

			tileY += 10;
		}
	}

	/**
	 * Draws only the hit marks (value 1) and the railgun block, choosing the board the same way as
	 * drawTiles. It runs after drawTiles has drawn every row, so these marks are not covered by
	 * the overlapping tiles of the next row.
	 */
	public final void drawGridOverlay(Graphics g)
	{
		g.setClip(0, 0, 240, 320);

		int rows = grid.length;
		int tileY = 58;

		for (int row = 0; row < rows; row++)
		{
			int tileX = 0;
			int columns = grid[row].length;

			if (((row + 1) % 2) == 0)
			{
				tileX = 20;
			}

			for (int col = 0; col < columns; col++)
			{
				cellSwitch: switch (mode)
				{
					case 0:
						if (!aiRetarget && (leftSlide > 0 || screenTimer < 20))
						{
							if (leftSlide <= 0)
							{
								if (grid[row][col] == 1)
								{
									g.setClip(tileX, tileY, 38, 21);
									g.drawImage(tileImage, tileX, tileY, Graphics.LEFT | Graphics.TOP);
								}
								break;
							}
							if (occupancy[row][col] == 1)
							{
								g.setClip(tileX, tileY, 38, 21);
								g.drawImage(tileImage, tileX, tileY, Graphics.LEFT | Graphics.TOP);
							}
							break;
						}
						if (grid[row][col] == 1)
						{
							g.setClip(tileX, tileY, 38, 21);
							g.drawImage(tileImage, tileX, tileY, Graphics.LEFT | Graphics.TOP);
						}
						break;

					case 1:
						switch (battleState)
						{
							case 2:
							case 3:
								if (grid[row][col] == 1)
								{
									g.setClip(tileX, tileY, 38, 21);
									g.drawImage(tileImage, tileX, tileY, Graphics.LEFT | Graphics.TOP);
								}
								break cellSwitch;

							case 4:
								for (int p = 0; p < 4; p++)
								{
									if (airStrikeTargets[p][0] == row && airStrikeTargets[p][1] == col)
									{
										g.setClip(tileX, tileY, 38, 21);
										g.drawImage(tileImage, tileX - 38, tileY, Graphics.LEFT | Graphics.TOP);
									}
								}
								break;

							default:
								break;
						}

						if (revealing)
						{
							if (grid[row][col] == 1)
							{
								g.setClip(tileX, tileY, 38, 21);
								g.drawImage(tileImage, tileX, tileY, Graphics.LEFT | Graphics.TOP);
							}
							break;
						}

						if (occupancy[row][col] == 1)
						{
							g.setClip(tileX, tileY, 38, 21);
							g.drawImage(tileImage, tileX, tileY, Graphics.LEFT | Graphics.TOP);
						}
						break;

					default:
						break;
				}

				tileX += tileWidth;
			}

			tileY += 10;
		}
	}

	/**
	 * Places the arrow (when placing or moving) or the target marker (when firing or using the
	 * railgun, once targetingPhase is set) on the cursor cell. Odd rows get the half-cell shift:
	 * for example, the arrow on (3, 2) is at x 38 + 80 = 118, y 95.
	 */
	private final void drawCursor(Graphics g)
	{
		switch (battleState)
		{
			case 0:
			case 2:
				g.setClip(0, 0, 240, 320);

				if (((cursorRow + 1) % 2) != 0)
				{
					g.drawImage(arrowImage, 16 + cursorCol * tileWidth, cursorRow * 10 + 65, Graphics.LEFT | Graphics.TOP);
					return;
				}
				g.drawImage(arrowImage, 38 + cursorCol * tileWidth, cursorRow * 10 + 65, Graphics.LEFT | Graphics.TOP);
				return;

			case 1:
			case 4:
				if (targetingPhase)
				{
					g.setClip(0, 0, 240, 320);

					if (((cursorRow + 1) % 2) != 0)
					{
						g.drawImage(targetImage, 11 + cursorCol * tileWidth, cursorRow * 10 + 58, Graphics.LEFT | Graphics.TOP);
						return;
					}
					g.drawImage(targetImage, 30 + cursorCol * tileWidth, cursorRow * 10 + 58, Graphics.LEFT | Graphics.TOP);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Moves the cursor to the lower-right neighbour if that cell is on the field (not -1): the
	 * same column on the next row from an even row, one column further from an odd row. Column 5
	 * of an even row and row 22 do not move.
	 */
	private final void moveCursorDownRight()
	{
		if (((cursorRow + 1) % 2) != 0)
		{
			if (cursorRow == 0)
			{
				if (cursorCol != 5 && grid[cursorRow + 1][cursorCol] != -1)
				{
					cursorRow++;
					return;
				}
			}
			else if (cursorCol != 5 && cursorRow != 22)
			{
				if (cursorCol == 0 && grid[cursorRow + 1][cursorCol] != -1)
				{
					cursorRow++;
					return;
				}
				if (grid[cursorRow + 1][cursorCol] != -1)
				{
					cursorRow++;
					return;
				}
			}
		}
		else if (cursorCol != 5 && cursorRow != 22 && grid[cursorRow + 1][cursorCol + 1] != -1)
		{
			cursorRow++;
			cursorCol++;
			if (cursorCol >= grid[cursorRow].length)
			{
				cursorCol = grid[cursorRow].length;
			}
		}
	}

	/**
	 * Moves the cursor to the upper-left neighbour: one column less on the row above from an even
	 * row, the same column from an odd row. The move is skipped on row 0, from column 0 of an even
	 * row, or when the target cell is -1.
	 */
	private final void moveCursorUpLeft()
	{
		if (((cursorRow + 1) % 2) != 0)
		{
			if (cursorRow != 0 && cursorCol != 0 && grid[cursorRow - 1][cursorCol - 1] != -1)
			{
				cursorRow--;
				cursorCol--;
				return;
			}
		}
		else if (cursorCol == 0 && cursorRow != 0)
		{
			if (grid[cursorRow - 1][cursorCol] != -1)
			{
				cursorRow--;
				return;
			}
		}
		else if (cursorRow != 0 && grid[cursorRow - 1][cursorCol] != -1)
		{
			cursorRow--;
		}
	}

	/**
	 * Moves the cursor to the upper-right neighbour: the same column on the row above from an even
	 * row, one column more from an odd row. From an even row the column is then clamped to the new
	 * row's last index.
	 */
	private final void moveCursorUpRight()
	{
		if (((cursorRow + 1) % 2) != 0)
		{
			if (cursorCol == 0 && cursorRow != 0)
			{
				if (grid[cursorRow - 1][cursorCol] != -1)
				{
					cursorRow--;
					return;
				}
			}
			else if (cursorRow != 0)
			{
				if (cursorCol != grid[cursorRow].length - 1 && grid[cursorRow - 1][cursorCol] != -1)
				{
					cursorRow--;
				}
				if (cursorCol >= grid[cursorRow].length - 1)
				{
					cursorCol = grid[cursorRow].length - 1;
					return;
				}
			}
		}
		else if (cursorRow != 0 && grid[cursorRow - 1][cursorCol + 1] != -1)
		{
			cursorRow--;
			cursorCol++;
			if (cursorCol >= grid[cursorRow].length)
			{
				cursorCol = grid[cursorRow].length;
			}
		}
	}

	/**
	 * Moves the cursor to the lower-left neighbour: one column less on the next row from an even
	 * row, the same column from an odd row. Row 22 and column 0 of an even row do not move.
	 */
	private final void moveCursorDownLeft()
	{
		if (((cursorRow + 1) % 2) != 0)
		{
			if (cursorCol != 0 && cursorRow != 22)
			{
				if (cursorCol != 0 && grid[cursorRow + 1][cursorCol - 1] != -1)
				{
					cursorCol--;
				}
				if (cursorCol < grid[cursorRow + 1].length && grid[cursorRow + 1][cursorCol] != -1)
				{
					cursorRow++;
					return;
				}
			}
		}
		else if (cursorRow != 22 && grid[cursorRow + 1][cursorCol] != -1)
		{
			cursorRow++;
		}
	}

	/**
	 * Builds a random order of 0 to gridId - 1 by drawing values and drawing again whenever a
	 * value is already used, then stores it twice: shuffledIds for the computer's shots and
	 * shuffledIdsCopy for enemy placement. Later slots need more draws, since fewer unused values
	 * remain.
	 */
	private final void shuffleIndices(int gridId)
	{
		if (shuffledIds != null)
		{
			shuffledIds = null;
			shuffledIdsCopy = null;
		}

		int[] shuffled = new int[gridId];

		Random rng = new Random();

		shuffledIds = new Vector();
		shuffledIdsCopy = new Vector();

		for (int x = 0; x < shuffled.length; x++)
		{
			// The absolute value of nextInt() % n lies between 0 and n - 1.
			int s = Math.abs(rng.nextInt() % shuffled.length);
			shuffled[x] = s;

			for (int y = 0; y < x; y++)
			{
				if (shuffled[y] == s)
				{
					// A repeated value undoes the step, so slot x is drawn again.
					x--;
					break;
				}
			}
		}

		for (int q1 = 0; q1 < shuffled.length; q1++)
		{
			shuffledIds.addElement(new Integer(shuffled[q1]));
			shuffledIdsCopy.addElement(new Integer(shuffled[q1]));
		}
	}

	/**
	 * Draws the unit list for state 3: one row per living unit at 30-pixel steps, with its type
	 * name and icon, and the arrow at selectedIndex. Rows use the unit's index in ships, so they
	 * line up with selectedIndex.
	 */
	private final void drawShipList(Graphics g)
	{
		g.setColor(11390519);
		g.fillRect(20, 60, 200, 200);

		g.setColor(5659161);
		g.drawRect(20, 60, 200, 200);

		for (int i = 0; i < ships.size(); i++)
		{
			String typeName = null;
			Ship s = (Ship) ships.elementAt(i);
			if (s.healthLeft != 0)
			{
				switch (s.shipType)
				{
					case 0:
						typeName = "SKIRMISHERS";
						unitImage = skirmishersImage;
						break;

					case 1:
						typeName = "INFANTRY";
						unitImage = infantryImage;
						break;

					case 2:
						typeName = "MUSKETEERS";
						unitImage = musketeersImage;
						break;

					case 3:
						typeName = "MORTARS";
						unitImage = mortarsImage;
						break;

					case 4:
						typeName = "CANNONS";
						unitImage = cannonsImage;
						break;

					default:
						break;
				}

				g.drawImage(arrowHorizontal, 30, 96 + 30 * selectedIndex - 3, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, 240, 320);

				MenuScreen.fonts[0].drawString(g, typeName.toUpperCase(), 50, 96 + 30 * i, Graphics.LEFT | Graphics.TOP, true);
				g.drawImage(unitImage, 170, 84 + 30 * i, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * Draws the notice strip at noticeY: the type of the unit to place next (selectedShip), or the
	 * deployment notice once enemyDeployed is set. The text shows while blinkCounter is 1 to 5 and
	 * is hidden on the frame it reaches 6, when the count restarts.
	 */
	private final void drawPlaceMessage(Graphics g)
	{
		blinkCounter++;

		g.setColor(11390519);
		g.fillRect(0, noticeY, 240, 300);

		g.setColor(5659161);
		g.drawRect(1, noticeY, 238, 19);

		String shipName = null;
		Ship s = (Ship) ships.elementAt(selectedShip);

		switch (s.shipType)
		{
			case 0:
				shipName = "PLACE  SKIRMISHERS";
				break;

			case 1:
				shipName = "PLACE  INFANTRY";
				break;

			case 2:
				shipName = "PLACE  MUSKETEERS";
				break;

			case 3:
				shipName = "PLACE  MORTARS";
				break;

			case 4:
				shipName = "PLACE  CANNONS";
				break;

			default:
				break;
		}

		if (!enemyDeployed)
		{
			g.setClip(0, 0, 240, 320);

			if (blinkCounter <= 5)
			{
				MenuScreen.fonts[0].drawString(g, shipName, 120, noticeY + 7, Graphics.HCENTER | Graphics.TOP, true);
			}
			else if (blinkCounter >= 5)
			{
				blinkCounter = 0;
			}
		}
		else
		{
			g.setClip(0, 0, 240, 320);

			if (blinkCounter <= 5)
			{
				MenuScreen.fonts[0].drawString(g, "ENEMYES DEPLOYED", 120, noticeY + 7, Graphics.HCENTER | Graphics.TOP, true);
			}
			else if (blinkCounter >= 5)
			{
				blinkCounter = 0;
			}
		}
	}

	// orders the player's units by head row so that lower units are drawn last
	private final void sortDrawOrder()
	{
		try
		{
			if (ships.size() != 0)
			{
				byte[][] temp = new byte[ships.size()][2];
				drawOrder = new byte[ships.size()];

				int length = ships.size();

				for (int i = 0; i < length; i++)
				{
					Ship ship = (Ship) ships.elementAt(i);
					// Head rows and unit indices are stored as pairs, so the indices can be read
					// out after sorting.
					temp[i][0] = (byte) ship.getHeadRow();
					temp[i][1] = (byte) i;
				}

				// Each position z is compared with every later position and swapped when the later
				// head row is smaller, so rows end in ascending order and carry their unit indices
				// along. For example, head rows 5, 2 and 9 give drawOrder 1, 0, 2.
				for (int z = 0; z < temp.length; z++)
				{
					for (int y = z; y < temp.length; y++)
					{
						if (temp[z][0] > temp[y][0])
						{
							byte i1 = temp[z][0];
							temp[z][0] = temp[y][0];
							temp[y][0] = i1;

							byte i = temp[z][1];
							temp[z][1] = temp[y][1];
							temp[y][1] = i;
						}
					}
				}

				for (int q = 0; q < length; q++)
				{
					drawOrder[q] = temp[q][1];
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(" error in oderShip method..." + ex);
		}
	}

	/**
	 * In the player's turn, draws the YOUR TURN panel. PRESS FIRE shows while blinkCounter is 1 to
	 * 3 and is hidden on 4 and 5, when the count restarts. In the computer's turn nothing is
	 * drawn.
	 */
	private final void drawTurnBanner(Graphics g)
	{
		blinkCounter++;
		g.setClip(0, 0, 240, 320);

		switch (mode)
		{
			case 0:
				return;

			case 1:
				g.setColor(5659161);
				g.drawRect(19, 109, 200, 100);

				g.setColor(5659161);
				g.drawRect(20, 110, 200, 100);

				g.setColor(11390519);
				g.fillRect(20, 110, 200, 100);

				g.setClip(101, 120, 39, 39);
				g.setClip(0, 0, 240, 320);

				MenuScreen.fonts[0].drawString(g, "YOUR TURN", 120, 140, Graphics.HCENTER | Graphics.TOP, true);

				g.setClip(0, 0, 240, 320);

				if (blinkCounter <= 3)
				{
					MenuScreen.fonts[0].drawString(g, "PRESS FIRE ", 120, 175, Graphics.HCENTER | Graphics.TOP, true);
					return;
				}
				if (blinkCounter >= 5)
				{
					blinkCounter = 0;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Moves the turn-change offsets and draws nothing itself. In the computer's turn each call
	 * moves leftSlide 12 down and rightSlide 12 up until they pass -240 and 240; in the player's
	 * turn both jump to ±252 at once.
	 */
	private final void slidePanels(Graphics g)
	{
		if (mode == 0)
		{
			if (leftSlide >= -240)
			{
				leftSlide -= 12;
			}
			else
			{
				slidingIn = false;
			}

			if (rightSlide <= 240)
			{
				rightSlide += 12;
			}
			else
			{
				slidingIn = false;
			}
		}
		else
		{
			leftSlide = -252;
			rightSlide = 252;
			slidingIn = false;
		}

		counter++;
	}

	/**
	 * Draws only units that were placed or selected, in drawOrder order.
	 */
	private final void drawShips(Graphics g)
	{
		for (int i = 0; i < ships.size(); i++)
		{
			Ship ship = (Ship) ships.elementAt(drawOrder[i]);

			if (ship.placed || ship.selected)
			{
				ship.paint(g);
			}
		}

		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Creates the three 23-row boards and drops any earlier ones first. loadLevel passes them to
	 * DataLoader for each level.
	 */
	private final void allocateGrids()
	{
		if (grid != null)
		{
			grid = null;
			occupancy = null;
			gridIndex = null;

			System.out.println(" initialise");
		}

		grid = new byte[23][];
		occupancy = new byte[23][];
		gridIndex = new byte[23][];

		for (int i = 0; i < 23; i++)
		{
			// rows alternate between 6 and 5 cells
			if (((i + 1) % 2) == 0)
			{
				grid[i] = new byte[5];
				occupancy[i] = new byte[5];
				gridIndex[i] = new byte[5];
			}
			else
			{
				grid[i] = new byte[6];
				occupancy[i] = new byte[6];
				gridIndex[i] = new byte[6];
			}
		}
	}

	/**
	 * Places each enemy unit at the first cell, in shuffledIdsCopy order, where tryPlace accepts
	 * it; the walk starts again from the front for each unit. If h runs out before a unit fits,
	 * that unit and the ones after it stay unplaced. Afterwards the layout is moved to occupancy
	 * and grid is reset to an empty board.
	 */
	private final void placeEnemyShips()
	{
		enemyCount = (byte) enemyShips.size();

		for (int i = 0; i < enemyCount; i++)
		{
			Ship e = (Ship) enemyShips.elementAt(i);
			e.setFrame(e.shipType);
		}

		Ship e;
		int targetId;

		// h walks through the shuffled cell ids until the current ship fits
		int h = 0;

		for (int m = 0; m < enemyCount && h < nextIndex;)
		{
			targetId = ((Integer) shuffledIdsCopy.elementAt(h)).intValue();

			int index = 0;
			int tempCol = 0, tempRow = 0;

			// Finds the cell for targetId by counting cells whose gridIndex is not -1 in row-major
			// order. If none matches, tempRow and tempCol stay 0.
			rowLoop: for (int i = 0; i < 23; i++)
			{
				for (int j1 = 0; j1 < gridIndex[i].length; j1++)
				{
					if (gridIndex[i][j1] != -1)
					{
						if (index == targetId)
						{
							tempRow = i;
							tempCol = j1;
							break rowLoop;
						}
						index++;
					}
				}
			}

			e = (Ship) enemyShips.elementAt(m);

			e.confirmed = true;
			e.blocked = false;

			e.placed = e.tryPlace(tempRow, tempCol);

			if (e.placed)
			{
				h = 0;
				m++;
			}
			else
			{
				h++;
			}
		}

		// keep the enemy layout in occupancy; grid becomes the player's view
		for (int i = 0; i < 23; i++)
		{
			for (int j1 = 0; j1 < grid[i].length; j1++)
			{
				occupancy[i][j1] = grid[i][j1];
			}
		}

		for (int i = 0; i < 23; i++)
		{
			for (int j1 = 0; j1 < gridIndex[i].length; j1++)
			{
				if (gridIndex[i][j1] != -1)
				{
					grid[i][j1] = 0;
				}
				else
				{
					grid[i][j1] = -1;
				}
			}
		}
	}

	/**
	 * Draws each line of messages upper-cased, centred at x 120 from y 70, one line every 15
	 * pixels.
	 */
	private final void drawMessages(Graphics g, int tempX, int tempY)
	{
		g.setClip(0, 0, 240, 320);

		msgTimer--;

		for (int i = 0; i < messages.size(); i++)
		{
			MenuScreen.fonts[0].drawString(g, messages.elementAt(i).toString().toUpperCase(), 120, 70 + i * 15,
					Graphics.HCENTER | Graphics.TOP, true);
		}
	}

	private final void drawScoreBar(Graphics g)
	{
		g.setClip(0, 0, 240, 320);

		final byte spacer = 4;

		int tempX = 0, middle = 0;

		switch (mode)
		{
			case 0:
			{
				// Centres one 4-pixel segment per health point. For example, playerFullStrength of
				// 15 starts the bar at 120 - 30 = 90. The panel sits 12 pixels further left, because of the
				// +6 segments.
				tempX = 120 - ((playerFullStrength * spacer) >> 1);
				middle = 120 - (((byte) (playerFullStrength + 6) * spacer) >> 1);

				if (level == 3)
				{
					g.drawImage(panelImage4, middle + 2, 15, Graphics.LEFT | Graphics.TOP);
				}
				if (level == 2)
				{
					g.drawImage(panelImage3, middle + 2, 15, Graphics.LEFT | Graphics.TOP);
				}
				if (level == 1)
				{
					g.drawImage(panelImage2, middle + 5, 15, Graphics.LEFT | Graphics.TOP);
				}
				if (level == 0)
				{
					g.drawImage(panelImage1, middle + 5, 15, Graphics.LEFT | Graphics.TOP);
				}

				for (int i = 0; i < playerStrength; i++)
				{
					g.drawImage(barImage, tempX + i * spacer, 20, Graphics.LEFT | Graphics.TOP);
				}
				return;
			}

			case 1:
			{
				// The enemy bar uses the same layout. Segments are drawn only for enemyStrength,
				// so with a full strength of 15 and 12 points left the bar runs from x 90 to 134
				// and the last three slots stay empty.
				tempX = 120 - ((enemyFullStrength * spacer) >> 1);
				middle = 120 - (((byte) (enemyFullStrength + 6) * spacer) >> 1);

				if (level == 3)
				{
					g.drawImage(panelImage4, middle + 5, 15, Graphics.LEFT | Graphics.TOP);
				}
				if (level == 2)
				{
					g.drawImage(panelImage3, middle + 5, 15, Graphics.LEFT | Graphics.TOP);
				}
				if (level == 1)
				{
					g.drawImage(panelImage2, middle + 5, 15, Graphics.LEFT | Graphics.TOP);
				}
				if (level == 0)
				{
					g.drawImage(panelImage1, middle + 5, 15, Graphics.LEFT | Graphics.TOP);
				}

				for (int i = 0; i < enemyStrength; i++)
				{
					g.drawImage(barImage, tempX + i * spacer, 20, Graphics.LEFT | Graphics.TOP);
				}
				break;
			}

			default:
				break;
		}
	}

	// marks up to four cells around (row, col) as railgun targets
	private final void computeAirStrike(int row, int col)
	{
		// The block is checked against the enemy layout in the player's turn and against the
		// player's board in the computer's turn. A cell holding -1 there is not marked.
		byte[][] board = occupancy;

		switch (mode)
		{
			case 0:
				board = grid;
				break;
			case 1:
				board = occupancy;
				break;
			default:
				break;
		}

		int r = row;
		int c = col;

		for (int i = 0; i < 4; i++)
		{
			airStrikeTargets[i][0] = -1;
			airStrikeTargets[i][1] = -1;
		}

		// Even rows (6 cells): the block is the cell, the cell to its right, and the two cells in
		// the rows above and below that touch both. For example, (4, 2) gives (4, 2), (3, 2), (4,
		// 3) and (5, 2).
		if (((r + 1) % 2) != 0)
		{
			try
			{
				// On the last column the block starts one cell to the left, so that its right-hand
				// cell exists.
				if (c == board[r].length - 1)
				{
					c--;
				}

				if (c == board[r].length - 1 && board[r][c] == 0)
				{
					airStrikeTargets[0][0] = (byte) r;
					airStrikeTargets[0][1] = (byte) c;
					System.out.println(" error is here ");
					return;
				}

				// Bottom row: only three cells are marked, since there is no row below.
				if (r == 22)
				{
					if (board[r][c] != -1)
					{
						airStrikeTargets[0][0] = (byte) r;
						airStrikeTargets[0][1] = (byte) c;
						r--;
					}
					if (board[r][c] != -1)
					{
						airStrikeTargets[1][0] = (byte) r;
						airStrikeTargets[1][1] = (byte) c;
						r++;
						c++;
					}
					if (board[r][c] != -1)
					{
						airStrikeTargets[2][0] = (byte) r;
						airStrikeTargets[2][1] = (byte) c;
					}
					return;
				}

				// Top row: only three cells are marked, since there is no row above.
				if (r == 0)
				{
					if (board[r][c] != -1)
					{
						airStrikeTargets[0][0] = (byte) r;
						airStrikeTargets[0][1] = (byte) c;
					}
					c++;
					if (board[r][c] != -1)
					{
						airStrikeTargets[1][0] = (byte) r;
						airStrikeTargets[1][1] = (byte) c;
					}
					c--;
					r++;
					if (board[r][c] != -1)
					{
						airStrikeTargets[2][0] = (byte) r;
						airStrikeTargets[2][1] = (byte) c;
					}
					return;
				}

				if (board[r][c] != -1)
				{
					airStrikeTargets[0][0] = (byte) r;
					airStrikeTargets[0][1] = (byte) c;
				}
				r--;
				if (board[r][c] != -1)
				{
					airStrikeTargets[1][0] = (byte) r;
					airStrikeTargets[1][1] = (byte) c;
				}
				c++;
				r++;
				if (board[r][c] != -1)
				{
					airStrikeTargets[2][0] = (byte) r;
					airStrikeTargets[2][1] = (byte) c;
				}
				c--;
				r++;
				if (board[r][c] != -1)
				{
					airStrikeTargets[3][0] = (byte) r;
					airStrikeTargets[3][1] = (byte) c;
				}
				return;
			}
			catch (Exception ex)
			{
				// An index past the edge of the board ends the marking early; cells already marked
				// stay marked.
				System.out.println(" error in update Airstrock odd rows " + r + " localColumn  " + c + "  " + ex);
				return;
			}
		}

		// Odd rows (5 cells): the block has the same shape, with the rows above and below reached
		// at column c + 1. For example, (3, 2) gives (3, 2), (2, 3), (3, 3) and (4, 3).
		try
		{
			// On the last column of an odd row there is no same-row neighbour, so only the cell
			// and the even-row cells above and below at c + 1 are marked.
			if (board[r].length - 1 == c)
			{
				if (board[r][c] != -1)
				{
					airStrikeTargets[0][0] = (byte) r;
					airStrikeTargets[0][1] = (byte) c;
				}
				c++;
				r--;
				if (board[r][c] != -1)
				{
					airStrikeTargets[1][0] = (byte) r;
					airStrikeTargets[1][1] = (byte) c;
				}
				r += 2;
				if (board[r][c] != -1)
				{
					airStrikeTargets[2][0] = (byte) r;
					airStrikeTargets[2][1] = (byte) c;
				}
				return;
			}

			if (r == 22)
			{
				if (board[r][c] != -1)
				{
					airStrikeTargets[0][0] = (byte) r;
					airStrikeTargets[0][1] = (byte) c;
				}
				c++;
				r--;
				if (board[r][c] != -1)
				{
					airStrikeTargets[1][0] = (byte) r;
					airStrikeTargets[1][1] = (byte) c;
				}
				r++;
				if (board[r][c] != -1)
				{
					airStrikeTargets[2][0] = (byte) r;
					airStrikeTargets[2][1] = (byte) c;
				}
				return;
			}

			if (board[r][c] != -1)
			{
				airStrikeTargets[0][0] = (byte) r;
				airStrikeTargets[0][1] = (byte) c;
			}
			r--;
			c++;
			if (board[r][c] != -1)
			{
				airStrikeTargets[1][0] = (byte) r;
				airStrikeTargets[1][1] = (byte) c;
			}
			r++;
			if (board[r][c] != -1)
			{
				airStrikeTargets[2][0] = (byte) r;
				airStrikeTargets[2][1] = (byte) c;
			}
			r++;
			if (board[r][c] != -1)
			{
				airStrikeTargets[3][0] = (byte) r;
				airStrikeTargets[3][1] = (byte) c;
			}
			return;
		}
		catch (Exception ex)
		{
			System.out.println(" error in update Airstrock even rows " + r + " localColumn  " + c + "  " + ex);
			return;
		}
	}

	// the computer's railgun strike on the player's units
	private final void runCpuAirStrike()
	{
		try
		{
			// Same pacing as the computer's ordinary shots: one shot at a time, screenTimer at 55
			// or more, and no banner showing.
			if (shuffledIds.size() != 0 && !targetLocked && screenTimer >= 55 && !turnEnding)
			{
				// The centre is chosen once per level: the next shuffled id gives the cell, and
				// computeAirStrike marks the block around it on the player's board, since mode is
				// 0 here.
				if (!cpuAirDone)
				{
					int targetId = ((Integer) shuffledIds.elementAt(0)).intValue();
					int index = 0;
					rowLoop: for (int i = 0; i < 23; i++)
					{
						for (int j1 = 0; j1 < grid[i].length; j1++)
						{
							if (grid[i][j1] != -1)
							{
								if (index == targetId)
								{
									targetCol = (byte) j1;
									targetRow = (byte) i;
									targetLocked = true;
									break rowLoop;
								}
								index++;
							}
						}
					}
					cpuAirDone = true;
					computeAirStrike(targetRow, targetCol);
					shuffledIds.removeElementAt(0);
				}

				blastAnim = new AnimData("/water blast.anu", shipsSheet, false);

				// Fires at the first marked cell that still holds 0 or 2 on the player's board and
				// clears the slots it skips. update writes the result when it sees the animation
				// end.
				rowLoop: for (int h = 0; h < 4; h++)
				{
					byte row = airStrikeTargets[h][0];
					byte col = airStrikeTargets[h][1];

					// If slot 3 is empty when the loop reaches it, every marked cell has been
					// handled. The strike ends with the usual fire-or-move prompt, and battleState
					// goes back to 1, so the computer fires normally from then on.
					if (h == 3 && row == -1)
					{
						playerDone = true;
						pending = true;
						targetLocked = true;
						battleState = 1;
						break;
					}

					boolean hit = false;

					if (ships.size() != 0 && row != -1 && (grid[row][col] == 0 || grid[row][col] == 2))
					{
						for (int i = 0; i < ships.size(); i++)
						{
							Ship s = (Ship) ships.elementAt(i);
							if (hit = s.registerHit(row, col))
							{
								blast = new GridSprite(blastAnim, row, col, (byte) 0);
								MenuScreen.sound.playEffect(1);
								airStrikeTargets[h][0] = -1;
								airStrikeTargets[h][1] = -1;
								blast.select();
								targetLocked = true;

								// The cell's id is removed from shuffledIds, so later ordinary
								// shots do not pick it again.
								byte cellId = gridIndex[row][col];
								int position;
								if ((position = shuffledIds.indexOf(new Integer(cellId))) != -1)
								{
									shuffledIds.removeElementAt(position);
								}
								targetRow = row;
								targetCol = col;
								break rowLoop;
							}
						}

						if (!hit)
						{
							blast = new GridSprite(blastAnim, row, col, (byte) 1);
							MenuScreen.sound.playEffect(2);
							airStrikeTargets[h][0] = -1;
							airStrikeTargets[h][1] = -1;
							blast.select();
							targetLocked = true;
							targetRow = row;
							targetCol = col;

							byte cellId = gridIndex[row][col];
							int position;
							if ((position = shuffledIds.indexOf(new Integer(cellId))) != -1)
							{
								shuffledIds.removeElementAt(position);
							}
							break rowLoop;
						}
					}
					else
					{
						airStrikeTargets[h][0] = -1;
						airStrikeTargets[h][1] = -1;
					}
				}
			}

			if (screenTimer <= 55)
			{
				screenTimer++;
			}
		}
		catch (Exception ex)
		{
			System.out.println("  exception in  Air Strock of cpu " + ex);
		}
	}
}

/*
 * Runs the front end of a game on a 240x320 screen as a set of pages: intro logo, title, main
 * menu, text and settings pages, local and online score lists, and name entry. The static page
 * field holds the current page. setPage switches pages and loads what each needs, paintPage draws
 * the current one, and updatePage reads the key bits in GameCanvas.pressedThisFrame to change
 * pages. Counters such as frameCounter, scrollY and entryDelay advance once per paint or update
 * call, so timing is counted in calls. Almost all state is static: the fonts, images, sound player
 * and record store are created on the way from the intro to the menu, and every later page relies
 * on them. Helpers wrap text, lay out and draw the menu and soft-key labels, parse a downloaded
 * score list and read the glyph metrics for the bitmap fonts.
 */
import com.mobile2win.j2me.font.BitmapFont;
import com.mobile2win.j2me.rms.RecordStore;
import com.mobile2win.j2me.sound.SoundPlayer;
import com.motionstudio.AnimData;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All page state lives in static fields, so every instance shares it. The constructor only lays
 * out the menu and starts the intro; the page methods then take over.
 */
public final class MenuScreen {

	/**
	 * Small system font used only by wrapText to measure line widths; the text is drawn with the
	 * bitmap fonts.
	 */
	public static final Font font 			= Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

	/**
	 * Page ids used by setPage and by the switches in paintPage and updatePage. BEGIN_BATTLE is
	 * never stored in page, because setPage handles it by switching to MENU_PAGE and then to the
	 * battle screen.
	 */
	private static final int INTRO_PAGE = 0;
	private static final int MAIN_PAGE = 1;
	private static final int MENU_PAGE = 2;
	private static final int BRIEFING_PAGE = 3;
	private static final int ACADEMY_PAGE = 4;
	private static final int SOUND_PAGE = 5;
	private static final int TOP_GENERALS_PAGE = 6;
	private static final int LEGENDS_PAGE = 7;
	private static final int CREDITS_PAGE = 8;
	private static final int RESIGN_PAGE = 9;
	private static final int BEGIN_BATTLE = 10;
	private static final int HIGHSCORE_ENTRY_PAGE = 11;
	private static final int SUBMIT_SCORE_PAGE = 12;
	
	/**
	 * page is the id of the current page. savedLevel is the level read from the record store on
	 * MAIN_PAGE; a new BattleScreen starts at this level.
	 */
	protected static int page, savedLevel;
	
	/**
	 * index is the highlighted main-menu entry, 0 to menuEntries.length - 1, wrapping at both
	 * ends. frameCounter times the intro and the press-start blink, and waitCounter delays the
	 * score download by five paints. entryDelay, lastButton and charIndex carry the multi-tap
	 * state of name entry.
	 */
	private static int index, frameCounter, waitCounter, entryDelay = 20, lastButton, charIndex = 0;
	/**
	 * Set by setItems from the wrap width, and from 15 px per wrapped line.
	 */
	private static int width, height;
	/**
	 * Labels drawn on the main menu. updatePage maps index 0 to 7 to pages in this order, and
	 * drawMainMenu may relabel entry 0 while a battle is running.
	 */
	private static String[] menuEntries = {"BEGIN BATTLE","BRIEFING","ACADEM Y","SOUND","TOP GENERALS","LEGENDS","CREDITS","RESIGN" };
	/**
	 * Filled by layoutMenu with a rotated copy of menuEntries.
	 */
	private static String[] mainmenu = new String[menuEntries.length];
	/**
	 * Top list filled by parseScores. It has ten slots, and drawTopList shows the first seven.
	 */
	private static String[] names = {"EMPTY", "EMPTY", "EMPTY","EMPTY","EMPTY","EMPTY","EMPTY","EMPTY","EMPTY","EMPTY"};
	private static String[] scores = {"--", "--", "--","--","--","--","--","--","--","--"};

	/**
	 * Name being typed on HIGHSCORE_ENTRY_PAGE. Digit keys append to it or cycle its last
	 * character, and it is emptied on submit or cancel.
	 */
	private static StringBuffer nameBuffer = new StringBuffer();
	protected static String enteredName;
	
	private static GameCanvas canvas;
	private static ScoreThread scoreThread;

	// Score connection variables
	protected static boolean scoreRequested = false, scoreThreadStarted = false, scoresReady = false;
	/**
	 * Last result passed to checkRank. A non-zero value shows and enables the OK key on
	 * TOP_GENERALS_PAGE.
	 */
	protected static int score;
	/**
	 * Record-store slot returned by findPosition for the current score, or -1 when the score does
	 * not place.
	 */
	private static int playerPosition;
	
	// Intro fade polygon
	int[] xpoints = {0,240,240,0};
	/**
	 * The four corners of the whole 240x320 screen, filled with the fade colour during the intro.
	 */
	int[] ypoints = {0,0,320,320};

	/**
	 * ARGB colour of the intro overlay. The top byte is alpha, so 0xff000000 starts the screen as
	 * opaque black.
	 */
	int fade = 0xff000000;
	boolean fading = true;
	static Image imgPressStart;
	
	// Text background animation counter
	static int textBgCounter = 19;
	
	// Background panel clip rectangles and image offsets
	static final int[] menuX = { 120,150,40 };
	/**
	 * Panel k is the on-screen clip rectangle (menuX, menuY, menuW, menuH). The background image
	 * is shifted so that its pixel (menuOffsetX, menuOffsetY) lands on the rectangle's top-left
	 * corner.
	 */
	static final int[] menuY = { 180,187,185 };
	static final byte[] menuOffsetX = { 45,0,0 };
	static final byte[] menuOffsetY = { 29,0,25 };
	static final byte[] menuW = { 20,65,44 };
	static final byte[] menuH = { 10,25,14 };

	// Score variables 
	protected static RecordStore recordStore;
	
	// Misc
	protected static BitmapFont[] fonts;
	/**
	 * Paired by index with soundMimeTypes. Index 0 is the looping track started on MAIN_PAGE and
	 * on the SOUND page.
	 */
	protected static String[] soundFiles = { "/Intro 1.mid","/Ship Blast.wav","/Water Blast.wav" };
	protected static String[] soundMimeTypes = { "audio/midi", "audio/x-wav", "audio/x-wav" };
	protected static SoundPlayer sound;
	/**
	 * Makes drawMainMenu relabel entry 0 only once while a battle is running.
	 */
	static boolean entryRelabelled = false;
	static byte direction = 0;
	/**
	 * Screen y of each main-menu entry before the 50 px lift applied when drawing. layoutMenu sets
	 * it, and entryRestY keeps entry 0's value.
	 */
	static final int[] entryY = new int[menuEntries.length];
	static int spacing = 25;
	static int entryRestY;
	
	/**
	 * scrollY counts down from 235 on the text pages and is tested against maxY. itemCount is the
	 * number of wrapped lines on the page, and lineSpacing is the 14 px line step used when
	 * drawing.
	 */
	static int scrollY, maxY;
	static byte itemCount, lineSpacing, glyphWidths[];
	/**
	 * Character codes for bitmap font 0, paired by position with the rows of the glyph grid read
	 * from the .cpl resource.
	 */
	static byte[] charSet = { 65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,80,81,82,83,84,85,86,87,88,89,90,
			48,49,50,51,52,53,54,55,56,57,44,46,47,63,59,58,39,45,61,95,43,40,41,92,64,37,36,-87,33 };
	
	// Keypad characters for name entry
	public static final char ch1[] = { '1','.','-' };
	/**
	 * Multi-tap tables: each press of keypad digit n moves one step through chN, ending on the
	 * digit itself, and the next press wraps to the first entry.
	 */
	public static final char ch2[] = { 'a','b','c','2' };
	public static final char ch3[] = { 'd','e','f','3' };
	public static final char ch4[] = { 'g','h','i','4' };
	public static final char ch5[] = { 'j','k','l','5' };
	public static final char ch6[] = { 'm','n','o','6' };
	public static final char ch7[] = { 'p','q','r','s','7' };
	public static final char ch8[] = { 't','u','v','8' };
	public static final char ch9[] = { 'w','x','y','z','9' };
	public static final char ch0[] = { '0' };
	
	/**
	 * textLines holds the wrapped text of the current page; pageItems is the list last passed to
	 * setItems.
	 */
	static private Vector pageItems = new Vector(), textLines = new Vector();

	// Intro logo animation
	public static MenuSprite introSprite;
	/**
	 * Images loaded by setPage. imgLogo and imgDigitalEnt serve the intro, imgIntro and
	 * imgPressStart the title, and imgMenu and imgBackground every page from the menu on.
	 */
	static Image imgIntro,imgLogo,imgDigitalEnt,imgMenu,imgBackground;

	/**
	 * The menu is laid out before the intro starts, so entryY and entryRestY are ready before the
	 * menu is first drawn. The canvas is kept in a static field for quitting and for building the
	 * BattleScreen.
	 */
	public MenuScreen(GameCanvas canvas) {	
	
		this.canvas = canvas;
		layoutMenu(menuEntries, mainmenu, 5);
		setPage(INTRO_PAGE);
		
	}

	/**
	 * Sets the current menu page to be displayed
	 * 
	 * @param pageID
	 */
	public final void setPage(int pageID) {

		// Each case sets page and loads or resets what that page draws. Load failures are only
		// printed, which leaves the image or sprite null for the paint code.
		switch (pageID) {
		case INTRO_PAGE:
			MenuScreen.page = INTRO_PAGE;		
			try {
				imgLogo = Image.createImage("/logo.png");
				imgDigitalEnt = Image.createImage("/digital-ent.png");

				AnimData ad = new AnimData("/logo.anu",imgLogo, false);
				introSprite = new MenuSprite(ad);
			} catch (Exception e) {
				System.out.println("Exception during creating loading img " + e);
			}
			break;
		// Creates the sound player, an empty three-slot font array and the record store, then
		// copies the stored sound flag and level. This must run before MENU_PAGE, because
		// createFont writes into the array allocated here.
		case MAIN_PAGE:
			MenuScreen.page = MAIN_PAGE;
			frameCounter = 0;
			imgIntro = null;
						
			try {
	
				imgIntro = Image.createImage("/intro.png");
				imgPressStart = Image.createImage("/pressjoystick_60.png");
	
			} catch (Exception e) {
				System.out.println("Exception during creating imgs for INTRO_PAGE" + e);
			}

			sound = new SoundPlayer( soundFiles, soundMimeTypes );
			
			fonts = new BitmapFont[3];

			recordStore = new RecordStore("AdmiralHavoc");
			recordStore.load();

			sound.soundOn = recordStore.soundOn;
			savedLevel = recordStore.level;
		
			break;
		case MENU_PAGE:
			MenuScreen.page = MENU_PAGE;
			// The scroll counter is reset on every visit, but the assets below are loaded only on
			// the first, while imgMenu is still null.
			maxY = 105;
			scrollY = 235;
 
			if (imgMenu == null) {
				try {
					if (imgIntro != null) {
						imgIntro = null;
					}
				
					imgMenu = Image.createImage("/menu.png");
					
					imgBackground = Image.createImage("/bgship.png");

					Image.createImage("/au.png");
					Image.createImage("/ad.png");

					/**
					 * Configure Title font 
					 */
			
					byte[] letterCodes;
					// Title font: 26 cells, each 15 px wide at x = 15n and 11 px tall. Code 77 is
					// widened to 16 px and code 73 narrowed to 5 px; their other fields repeat the
					// defaults.
					int[] letterY = new int[(letterCodes = new byte[] { 65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,80,81,82,83,84,85,86,87,88,89,90 }).length];
					int[] lowerLetterY = new int[letterCodes.length];
					int[] letterX = new int[letterCodes.length];
					byte[] letterWidths = new byte[letterCodes.length];
					byte[] letterHeights = new byte[letterCodes.length];

					for (int n = 0; n < letterCodes.length; n++) {
					
						letterY[n] = 0;
						lowerLetterY[n] = 11;
						letterX[n] = 15 * n;
						letterHeights[n] = 11;
						letterWidths[n] = 15;
						
						if (letterCodes[n] == 77) {
							letterY[n] = 0;
							lowerLetterY[n] = 11;
							letterX[n] = 15 * n;
							letterHeights[n] = 11;
							letterWidths[n] = 16;
						} else if (letterCodes[n] == 73) {
							letterWidths[n] = 5;
							lowerLetterY[n] = 11;
							letterX[n] = 15 * n;
							letterY[n] = 0;
							letterHeights[n] = 11;
						}
					}
					
					/**
					 * Configure classic font
					 */

					short[][] glyphProps = readShortGrid("/texttypo.cpl");
					// The grid has one row per glyph, with columns x, y, width and height in the
					// font image. Widths and heights are narrowed to bytes.
					int[] glyphX = new int[glyphProps.length];
					int[] glyphY = new int[glyphProps.length];
					byte[] glyphHeights = new byte[glyphProps.length];
					glyphWidths = new byte[glyphProps.length];
	
					System.out.println(glyphProps.length);
					
					for (int n = 0; n < glyphProps.length; n++) {
						glyphX[n] = glyphProps[n][0];
						glyphY[n] = glyphProps[n][1];
						glyphWidths[n] = (byte)glyphProps[n][2];
						glyphHeights[n] = (byte)glyphProps[n][3];
					}
	
					/**
					 *  Create fonts
					 */								
					
					lineSpacing = 14;
					// Font 0 is the body text font on every page. Font 2 draws page titles and
					// unselected menu entries, and font 1 draws the selected entry.
					createFont(0, "/texttypo.png", (byte) 8, (byte) 14, charSet, glyphWidths, glyphHeights, glyphX, glyphY, (byte) 36, (byte) 2, 240, 320);
					createFont(2, "/menutypo_15x11.png", (byte) 23, (byte) 5, letterCodes, letterWidths, letterHeights, letterX, letterY, (byte) 36, (byte) 0, 240, 320);
					// Slot 1 passes lowerLetterY (all 11) as the start y, so it reads the
					// same glyphs from the row 11 px lower in the image.
					createFont(1,"/menutypo_15x11.png", (byte) 23, (byte) 5, letterCodes, letterWidths, letterHeights, letterX, lowerLetterY, (byte) 36, (byte) 0, 240, 320);
			
				} catch (Exception e) {
					System.out.println("Exception during creating imgs for MENU_PAGE " + e);
				}
			}
			break;
			
		case BRIEFING_PAGE:
			MenuScreen.page = BRIEFING_PAGE;
			
			textLines.removeAllElements();			
			// Wrapped to 140 px. The lines are drawn from textLines in paintPage, and setItems
			// only records the size.
			textLines = wrapText("The objective is to destroy the enemy forces in each level. Move your troops around to avoid being hit. Use the Rail Cannon to strike a devastating blow against the enemy.",140);
			System.out.println(textLines.size());
			itemCount = (byte) textLines.size();
			setItems(textLines,150);
			break;

		case ACADEMY_PAGE:
			MenuScreen.page = ACADEMY_PAGE;
			
			textLines.removeAllElements();			
			// Each '^' forces a line break in wrapText, giving one control per line. This only
			// works because every '^' follows a space.
			textLines = wrapText("2/Up to move Up ^8/Down to move Down. ^4/Left to move ^Left. ^6/Right to move ^Right. ^0 to Rotate Unit Formation. ^5/Fire to Shoot. ^9 to fire the Rail Cannon.",170);			
			itemCount = (byte) textLines.size();
			setItems(textLines,70);
			break;
						
		case SOUND_PAGE:
			MenuScreen.page = SOUND_PAGE;
			break;
			
		case TOP_GENERALS_PAGE:
			MenuScreen.page = TOP_GENERALS_PAGE;
			break;
			
		case LEGENDS_PAGE:
			MenuScreen.page = LEGENDS_PAGE;
			
			textLines.removeAllElements();	
			// No setItems call here, so width, height and pageItems keep the values from the
			// previous text page.
			textLines = wrapText("LIST OF TOP 7 PLAYERS AND THEIR SCORE. DOWNLOADING DATA MAY ^TAKE SOME TIME. THIS FUNCTIONALITY IS AVAILABLE ONLY WITH COMPATIBLE HANDSETS AND OPERATOR NETWORKS.",160);
			itemCount = (byte) textLines.size();
			
			break;
		case CREDITS_PAGE:
			MenuScreen.page = CREDITS_PAGE;

			textLines.removeAllElements();	
			textLines = wrapText("Battlefield Europe  ^\u00a92007 Example Games: ^Digital @ Mobile ^Entertainment ^All Rights Reserved ^www.examplegames.example",200);			
			itemCount = (byte) textLines.size();
			setItems(textLines,200);
			break;
		
		case RESIGN_PAGE:
			MenuScreen.page = RESIGN_PAGE;
			textLines.removeAllElements();	
			// itemCount is not updated here. The resign paint draws textLines at a fixed 15 px
			// step, so it does not need it.
			textLines = wrapText("ARE YOU SURE?",140);
			break;
			
		case BEGIN_BATTLE:
			// Goes through MENU_PAGE first, so the assets are loaded and page is MENU_PAGE when
			// control comes back. A new BattleScreen starting at savedLevel is built only when no
			// game is running; a running game beyond level 4 is set back to level 0.
			setPage(MENU_PAGE);
			
			if (!GameCanvas.running)
			{
				try
				{
					GameCanvas.gameScreen = new BattleScreen(canvas);
					GameCanvas.gameScreen.level = savedLevel;

				} catch (Exception err)
				{
					System.out.println("error in creation game object menu class" + err);
				}
			}else
			{
				if (GameCanvas.gameScreen.level > 4)
				{
					GameCanvas.gameScreen.level = 0;
				}
			}
			GameCanvas.screen = 1;
			break;
			
		case HIGHSCORE_ENTRY_PAGE:
			MenuScreen.page = HIGHSCORE_ENTRY_PAGE;
			// Name entry starts with a full 20-step multi-tap window.
			entryDelay = 20;
			break;
			
		case SUBMIT_SCORE_PAGE:			
			MenuScreen.page = SUBMIT_SCORE_PAGE;
			textLines.removeAllElements();	
			// The "^^" gives an empty line before the note.
			textLines = wrapText("WANNA COMPETE WITH OTHER GAMERS? ^SUBMIT YOUR SCORE NOW ... ^^(NOTE: THIS FUNCTION IS AVAILABLE  ONLY WITH COMPATIBLE HANDSETS AND OPERATOR NETWORKS.)",160);			
			itemCount = (byte) textLines.size();
			setItems(textLines,100);
			break;
		}
	}

	/**
	 * Paint current menu page
	 * 
	 * @param g
	 */
	public final void paintPage(Graphics g) {
		
		switch (page) {
		case INTRO_PAGE:	
			
			// Clears the screen to black, draws the clipped logo and the second image, then covers
			// both with the fade polygon and finally the animated sprite.
			g.setColor(0xFF000000);
			g.fillRect(0, 0, 240, 320);
			// The logo is drawn shifted 8 px right. In the shifted coordinates the clip starts 16
			// px into the logo image and shows a 172x44 strip of it; the translation is undone
			// before the centred image is drawn.
			g.translate(8, 0);
			g.setClip(26, 138, 168+4, 44);
			g.drawImage(imgLogo, 10, 138,Graphics.LEFT | Graphics.TOP);
			g.setClip(0,0,240,320);
			g.translate(-8, 0);
			g.drawImage(imgDigitalEnt,120,190,Graphics.HCENTER | Graphics.TOP);
			
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);	
			
			if (fading) {
				// Modify Alpha value of fadeColor
				fade -= 0x05000000;
				// fade is a signed int, so it becomes non-negative once the alpha byte drops below
				// 0x80. From 0xff in steps of 5, alpha reaches 0x82 after 25 frames and 0x7d on
				// the 26th. That ends the fade and snaps it to fully transparent, as long as
				// updatePage has already advanced frameCounter.
				if (fade >= 0x00000000 && frameCounter > 0) {
					fading = false;
					fade = 0x00000000;
				}
			}
			dg.fillPolygon(xpoints, 0, ypoints, 0, 4, fade);
			
			introSprite.paint(g);
			
			break;
			
		case MAIN_PAGE:
			sound.play(0, -1);
			g.drawImage(imgIntro, 0, 0, Graphics.LEFT | Graphics.TOP);
			// frameCounter cycles 0 to 10 in updatePage, so the press-start image is hidden when
			// the counter is 0, 5 or 10 and shown on the other eight values.
			if (frameCounter % 5 != 0) {	
				g.drawImage(imgPressStart, 120, 302,Graphics.HCENTER | Graphics.TOP);
			}
			break;

		case MENU_PAGE:	
			g.setClip(0, 0, 240,320);
			g.drawImage(imgMenu, 0, 0,Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, 240,320);

			// Draws the entries themselves; the press-start image is then drawn over the bottom of
			// the menu.
			drawMainMenu(g,menuEntries,index);
			g.drawImage(imgPressStart, 120, 302,Graphics.HCENTER | Graphics.TOP);
			
			break;
			
		case BRIEFING_PAGE:
			// On the pages that use them, the panels are drawn before imgMenu, so the frame image
			// is painted over them.
			drawPanels(g);
			g.drawImage(imgMenu, 0, 0,Graphics.LEFT | Graphics.TOP);

			for(int t=0;t<textLines.size();t++)
			{
				// Each wrapped line is uppercased and centred at x 120, 14 px apart, starting at y
				// 100.
				fonts[0].drawString(g, textLines.elementAt(t).toString().toUpperCase(),120, 100+(t*lineSpacing), Graphics.HCENTER | Graphics.TOP, true);
			}

			// Sub title
			g.setColor(0x00000000);
			// Black title box with a one-pixel blue outline. Its fill starts one pixel right of
			// the outline, and each page picks the width that suits its title.
			g.fillRect(35, 39, 170, 20);
			g.setColor(0x0064C9EC);
			g.drawRect(34, 39, 170, 20);
			fonts[2].drawString(g, "BRIEFING",122 , 45, Graphics.HCENTER | Graphics.TOP, true);
			
			// Left & Right Keys
			g.setClip(0, 0, 240,320);
			g.setColor(0x00000000);
			// Box behind the right soft key; drawRightKey only draws the label.
			g.fillRect(176, 297, 45, 16);
			g.setColor(0x0064C9EC);
			g.drawRect(176, 297, 45, 16);
			drawRightKey(g, "BACK");			
		
			break;
			
		case ACADEMY_PAGE:
			g.setClip(0, 0, 240,320);
			drawPanels(g);
			g.drawImage(imgMenu, 0, 0,Graphics.LEFT | Graphics.TOP);

			for(int t=0;t<textLines.size();t++)
			{
				fonts[0].drawString(g, textLines.elementAt(t).toString().toUpperCase(),120, 85+(t*lineSpacing), Graphics.HCENTER | Graphics.TOP, true);
			}
			
			// Sub title
			g.setColor(0x00000000);
			g.fillRect(22, 39, 195, 20);
			g.setColor(0x0064C9EC);
			g.drawRect(21, 39, 195, 20);
			fonts[2].drawString(g, "ACADEMY",122 , 45, Graphics.HCENTER | Graphics.TOP, true);
			
			// Left & Right Keys
			g.setClip(0, 0, 240,320);
			g.setColor(0x00000000);
			g.fillRect(176, 297, 45, 16);
			g.setColor(0x0064C9EC);
			g.drawRect(176, 297, 45, 16);
			drawRightKey(g, "BACK");
			
			break;
			
		case SOUND_PAGE:
			
			g.setClip(0, 0, 240,320);
			drawPanels(g);
			g.drawImage(imgMenu, 0, 0,Graphics.LEFT | Graphics.TOP);
			
			// Ten bars, each 10 px wide at x = 12j + 50, with height 5j and bottoms at y 165. Bar
			// j is filled when j <= volume / 10, so volume 30 fills bars 1 to 3, and all ten are
			// outlined.
			for (int j = 1; j <= 10; j++)
			{
			  	if (j <= sound.volume/10 )
			  	{
					g.setColor(0x00669AAD);	
					g.fillRect((j* 12)+50, 165 - (j*5), 10, j * 5);
				}
			
			  	g.setColor(0x0064C9EC);
				g.drawRect((j* 12)+50, 165 - (j*5), 10, j * 5);	
			}
			
			g.setColor(0x0064C9EC);
			
			// Outlines the selected row: the volume block for row 0, the mute line for row 1.
			if (GameCanvas.soundRow == 0)
			  	g.drawRect(30, 110, 180, 80);
			else if (GameCanvas.soundRow == 1)
			  	g.drawRect(30, 197, 180, 30);
			
			if (GameCanvas.soundRow == 1)
				fonts[0].drawString(g, "PRESS FIRE ", 120, 260, Graphics.HCENTER | Graphics.TOP,true);

			g.setColor(0x00000000,0x00000000,0x00000000);

			// The label shows the opposite of soundOn, so with sound on it reads MUTE OFF.
			if (sound.soundOn)
				fonts[0].drawString(g, "MUTE OFF" ,  120, 210, Graphics.HCENTER | Graphics.TOP,true);
			else
				fonts[0].drawString(g, "MUTE ON", 120, 210, Graphics.HCENTER | Graphics.TOP,true);
			
				// Sub title
			g.setColor(0x00000000);
			g.fillRect(35, 39, 170, 20);
			g.setColor(0x0064C9EC);
			g.drawRect(34, 39, 170, 20);
			fonts[0].drawString(g, "VOLUME ("+sound.volume+"%)",120, 175, Graphics.HCENTER | Graphics.TOP, true);
			
			fonts[2].drawString(g, "SOUND",122 , 45, Graphics.HCENTER | Graphics.TOP, true);
			
			// Left & Right Keys
			g.setClip(0, 0, 240,320);
			g.setColor(0x00000000);
			g.fillRect(176, 297, 45, 16);
			g.setColor(0x0064C9EC);
			g.drawRect(176, 297, 45, 16);
			drawRightKey(g, "BACK");
		
			break;
			
		case TOP_GENERALS_PAGE:
			g.setClip(0, 0, 240,320);
			drawPanels(g);
			g.drawImage(imgMenu, 0, 0,Graphics.LEFT | Graphics.TOP);
			drawScores(g);

			// Sub title
			g.setColor(0x00000000);
			g.fillRect(35, 39, 170, 20);
			g.setColor(0x0064C9EC);
			g.drawRect(34, 39, 170, 20);
						
			fonts[2].drawString(g, "TOP GENERALS",122 , 45, Graphics.HCENTER | Graphics.TOP, true);
			if (score != 0) 
			{
				drawLeftKey(g,"OK");
			}
			
			// Left & Right Keys
			g.setClip(0, 0, 240,320);
			g.setColor(0x00000000);
			g.fillRect(176, 297, 45, 16);
			g.setColor(0x0064C9EC);
			g.drawRect(176, 297, 45, 16);
			drawRightKey(g, "BACK");
			break;
			
		case LEGENDS_PAGE:
			
			g.setClip(0, 0, 240,320);			
			drawPanels(g);
			g.drawImage(imgMenu, 0, 0,Graphics.LEFT | Graphics.TOP);
			
			// Three states: before a request the help text and OK key are shown; after OK a
			// waiting message is shown until the thread is started; once parseScores has set
			// scoresReady the list is drawn.
			if (!scoreRequested && !scoresReady)	{
				for(int j=0;j<textLines.size();j++) {
					fonts[0].drawString(g, textLines.elementAt(j).toString().toUpperCase(),120, 95+(j*lineSpacing), Graphics.HCENTER | Graphics.TOP, true);
				}
			} else if (scoreRequested && !scoresReady)	
			{
				fonts[0].drawString(g,("GETTING SCORE ..."), 120, 160, Graphics.HCENTER | Graphics.VCENTER,true);
				
				// waitCounter holds off the download for five paints after OK. scoreThreadStarted
				// then keeps the thread from being started a second time on later paints.
				if (waitCounter < 5) {
					waitCounter++;
				} else if (!scoreThreadStarted) {		
					scoreThreadStarted = true;
					try {
						// Fetch the top list
						scoreThread = new ScoreThread(0);
						scoreThread.start();
						System.out.println(" ---------");
					} catch (Exception e) {
						System.out.println("Exception in in");
					}
				}
			
			}
			else if (scoreRequested && scoresReady)
			{
				// Drawn until back is pressed, which clears both flags.
				drawTopList(g);
			}
			
			// Sub title
			g.setColor(0x00000000);
			g.fillRect(35, 39, 170, 20);
			g.setColor(0x0064C9EC);
			g.drawRect(34, 39, 170, 20);
			
			if (!scoreRequested && !scoresReady)
			{
				drawLeftKey(g,"OK");
			}
			
			// Left & Right Keys
			g.setClip(0, 0, 240,320);
			g.setColor(0x00000000);
			g.fillRect(176, 297, 45, 16);
			g.setColor(0x0064C9EC);
			g.drawRect(176, 297, 45, 16);
			drawRightKey(g, "BACK");
			
			fonts[2].drawString(g, "LEGENDS",122 , 45, Graphics.HCENTER | Graphics.TOP, true);
			break;
			
		case CREDITS_PAGE:
			g.setClip(0, 0, 240,320);
			drawPanels(g);
			g.drawImage(imgMenu, 0, 0,Graphics.LEFT | Graphics.TOP);
			
			for(int k=0;k<textLines.size();k++)
				fonts[0].drawString(g, textLines.elementAt(k).toString().toUpperCase(),	120, 110+(k*lineSpacing), Graphics.HCENTER | Graphics.TOP, true);
		
			// Sub title
			g.setColor(0x00000000);
			g.fillRect(35, 39, 170, 20);
			g.setColor(0x0064C9EC);
			g.drawRect(34, 39, 170, 20);
			fonts[2].drawString(g, "CREDITS",122 , 45, Graphics.HCENTER | Graphics.TOP, true);
			
			// Left & Right Keys
			g.setClip(0, 0, 240,320);
			g.setColor(0x00000000);
			g.fillRect(176, 297, 45, 16);
			g.setColor(0x0064C9EC);
			g.drawRect(176, 297, 45, 16);
			drawRightKey(g, "BACK");
			break;
			
		case RESIGN_PAGE:
			drawPanels(g);
			g.drawImage(imgMenu, 0, 0,Graphics.LEFT | Graphics.TOP);
			// Lines are stepped by a fixed 15 px from y 130 rather than by lineSpacing.
			for(int i=0;i<textLines.size();i++)
				fonts[0].drawString(g, (String)textLines.elementAt(i), 120, 130+(i*15), Graphics.HCENTER | Graphics.TOP, true);
			
			// YES is the left key and matches the 0x8000 bit handled in updatePage. NO, the right
			// key, matches the 0x10000 bit.
			drawLeftKey(g, "YES");
			
			// Right Key
			g.setClip(0, 0, 240,320);
			g.setColor(0x00000000);
			g.fillRect(206, 297, 27, 16);
		
			g.setColor(0x0064C9EC);
			g.drawRect(206, 297, 27, 16);
			fonts[0].drawString(g, "NO", 220, 310, Graphics.HCENTER | Graphics.BOTTOM, true);
			
			// Sub title
			g.setColor(0x00000000);
			g.fillRect(35, 39, 170, 20);
			g.setColor(0x0064C9EC);
			g.drawRect(34, 39, 170, 20);
			fonts[2].drawString(g, "RESIGN",122 , 45, Graphics.HCENTER | Graphics.TOP, true);
			break;
			
		case HIGHSCORE_ENTRY_PAGE:
			drawPanels(g);
			g.drawImage(imgMenu, 0, 0,Graphics.LEFT | Graphics.TOP);
			// Sub title
			g.setColor(0x00000000);
			g.fillRect(35, 39, 170, 20);
			g.setColor(0x0064C9EC);
			g.drawRect(34, 39, 170, 20);
						
			// entryDelay counts down once per paint while the name is shorter than 8 characters.
			// The multi-tap window therefore lasts 20 paints after the last digit key, which
			// resets it to 20.
			if (nameBuffer.length() < 8 && entryDelay > 0) {
				entryDelay--;
			}
		
			g.setColor(0x00000000,0x00000000,0x00000000);
			fonts[0].drawString(g, "YOU HAVE A NEW ",120, 130, Graphics.HCENTER | Graphics.TOP,true);
			fonts[0].drawString(g, "HIGH SCORE ...",120, 145, Graphics.HCENTER | Graphics.TOP,true);
			fonts[0].drawString(g, "ENTER YOUR NAME",120, 160, Graphics.HCENTER | Graphics.TOP,true);
			// Drawn left-aligned at x 82, inside the 110 px box that starts at x 70.
			fonts[0].drawString(g, nameBuffer.toString().toUpperCase(), 82, 195, Graphics.LEFT | Graphics.TOP,true);
	       	g.setColor(0x00FFFFFF);
			
	          g.setClip(0, 0, 240,320);
	        
	          g.setColor(0x0061CBF8);
	          g.drawRect(70, 190, 110, 20);

	          drawLeftKey(g, "OK");

		    // Right Key
			g.setClip(0, 0, 240,320);
			g.setColor(0x00000000);
			g.fillRect(175, 297, 62, 16);
			g.setColor(0x0064C9EC);
			g.drawRect(175, 297, 62, 16);
			
			drawRightKey(g, "CANCEL");
			
			// Sub title
			fonts[2].drawString(g, "HIGH SCORE",122 , 45, Graphics.HCENTER | Graphics.TOP, true);
			break;
			
	case SUBMIT_SCORE_PAGE:
		drawPanels(g);
		// The OK key is drawn once before imgMenu and again after it, so the second call leaves it
		// on top.
		drawLeftKey(g, "OK");
		g.drawImage(imgMenu, 0, 0,Graphics.LEFT | Graphics.TOP);
		for(int k=0;k<textLines.size();k++)
			fonts[0].drawString(g, textLines.elementAt(k).toString().toUpperCase(),120, 90+(k*lineSpacing), Graphics.HCENTER | Graphics.TOP, true);
	
		// Sub title
		g.setColor(0x00000000);
		g.fillRect(22, 39, 195, 20);
		g.setColor(0x0064C9EC);
		g.drawRect(21, 39, 195, 20);
		fonts[2].drawString(g, "WANNA COMPETE",122 , 45, Graphics.HCENTER | Graphics.TOP, true);
		drawLeftKey(g, "OK");
				
		g.setClip(0, 0, 240,320);
		g.setColor(0x00000000);
		g.fillRect(175, 297, 62, 16);
		g.setColor(0x0064C9EC);
		g.drawRect(175, 297, 62, 16);
		drawRightKey(g, "CANCEL");
		
		break;
	}
	}

	/**
	 * Update current menu page
	 */
	public final void updatePage() {
		switch (page) {
		case INTRO_PAGE:		
			// The intro lasts 51 updates: the 51st raises frameCounter to 51 and moves to
			// MAIN_PAGE. The fade fields are reset first.
			introSprite.update();
			
			frameCounter++;
			if (frameCounter > 50) {
				fade = 0xFFFFFFFF;
				fading = true;
				setPage(MAIN_PAGE);	
			}
			break;
		
		case MAIN_PAGE:
			// 0x4020 combines the keypad 5 bit (0x20, as in name entry) with 0x4000, so either one
			// leaves the title.
			if ((GameCanvas.pressedThisFrame & 0x4020) != 0)
			{
				setPage(MENU_PAGE);
			}
			
			frameCounter++;
			// Keeps frameCounter in 0 to 10, which the press-start blink in paintPage relies on.
			if (frameCounter > 10)
			{
				frameCounter = 0;
			}
			break;
		case MENU_PAGE:
			// 0x404 combines keypad 2 (0x4) with 0x400, and 0x900 combines keypad 8 (0x100) with
			// 0x800. They move the highlight up and down with wrap-around, so up from 0 gives 7
			// and down from 7 gives 0.
			if ((GameCanvas.pressedThisFrame & 0x404) != 0)
			{
				index--;
				
				if (index < 0) {
					index = menuEntries.length - 1;
				}

				direction = 1;
				
			} else if ((GameCanvas.pressedThisFrame & 0x900) != 0)
			{
					index++;
					
					if (index > menuEntries.length - 1) {
						index = 0;
					}
					
					direction = 2;
			}
			
			// To enter menu item
			if ((GameCanvas.pressedThisFrame & 0x4020) != 0)
			{
			
				// Case numbers follow the order of menuEntries.
				switch (index) {
				case 0:
					sound.playTrack(0);
					setPage(BEGIN_BATTLE);			
					break;
				
				case 1:
					setPage(BRIEFING_PAGE);
					break;
					
				case 2:
					setPage(ACADEMY_PAGE);
					break;
					
				case 3:
					setPage(SOUND_PAGE);
					break;
					
				case 4:
					setPage(TOP_GENERALS_PAGE);
					break;
				
				case 5:
					setPage(LEGENDS_PAGE);
					break;
					
				case 6:
					setPage(CREDITS_PAGE);
					break;
					
				case 7:
					setPage(RESIGN_PAGE);
					break;
				}
				
			}
				
			// Animate text background
			if (textBgCounter-- <= -187) 
			{
				textBgCounter = 19;
			}
			 
			// Animate menu
			switch (direction) {
			  // direction 1 is set by moving up and 2 by moving down. Each clears once entryY[0]
			  // reaches its bound around entryRestY.
			  case 1:
				  if (entryY[0] >= entryRestY-1)
				  {
					  direction = 0;
				  }
				break;
			 case 2:
				 if (entryY[0] <= entryRestY-spacing)
				 {
					  direction = 0;
				 }
				 break;
			 }
			
			break;
		case BRIEFING_PAGE:

			// Go back to Main menu page
			if ((GameCanvas.pressedThisFrame & 0x10000) != 0)
			{
				setPage(MENU_PAGE);
			}
			
			// 0x800 adds 6 per press, a net 5 with the decrement below, capped at 235.
			if ((GameCanvas.pressedThisFrame & 0x800) != 0) 
			{
				scrollY += 6;
				if (scrollY > 235)
				{ 
					scrollY = 235;
				}
			}
			   
			scrollY--;
			// With maxY 105 and lineSpacing 14, scrollY restarts at 235 once scrollY + 14 *
			// itemCount < 91. For 5 lines that happens at scrollY 20, which is 215 updates after
			// 235.
			if (scrollY + itemCount * lineSpacing < maxY - lineSpacing) 
			{
				scrollY = 235;  
			}
			    
			// Animate text background
			if (textBgCounter-- <= -187) 
			{
				textBgCounter = 19;
			} 
			
			break;
		case ACADEMY_PAGE:

			// Go back to Main menu page
			if ((GameCanvas.pressedThisFrame & 0x10000) != 0)
			{
				setPage(MENU_PAGE);
			}
			
			if ((GameCanvas.pressedThisFrame & 0x800) != 0) 
			{
				scrollY += 6;
				
				if (scrollY > 235) 
				{ 
					scrollY = 235;
				}				
			}
			   
			scrollY--;
		
			if (scrollY + itemCount * lineSpacing < maxY - lineSpacing) 
			{
				scrollY = 235;
			}
			    
			// Animate text background
			if (textBgCounter-- <= -187) 
			{
				textBgCounter = 19;
			} 
									
			break;
			
		case SOUND_PAGE: // SOUND

			// Volume Up
			if ((GameCanvas.pressedThisFrame & 0x2000) != 0) 
			{	
				// Volume moves in steps of 10 between 0 and 100. Raising it also sets sound on and
				// calls play, even when it is already at 100.
				if (GameCanvas.soundRow == 0)
				{
					if (sound.volume < 100) 
					{
						sound.volume += 10;
					}
					
					sound.refresh();
					sound.soundOn = true;
					sound.play(0, -1);
				}
			}
			
			// Volume Down
			if ((GameCanvas.pressedThisFrame & 0x1000) != 0) 
			{
				if (GameCanvas.soundRow == 0)
				{
					if (sound.volume > 0) 
					{ 
						sound.volume -= 10;
					}	
					
					// Reaching 0 stops playback and clears soundOn, so the mute line then reads
					// MUTE ON.
					if (sound.volume <= 0) 
					{ 
						sound.stop();
						sound.soundOn = false;
					}
					
					sound.refresh();					
					
				}
			}	
				
			// Select volume or mute row
			if ((GameCanvas.pressedThisFrame & 0x400) != 0) 
			{
				// 0x400 moves the selection up to the volume row and 0x800 moves it down to the
				// mute row; each does nothing on the other row.
				if (GameCanvas.soundRow == 1)
					GameCanvas.soundRow = 0;
			}

			if ((GameCanvas.pressedThisFrame & 0x800) != 0) 
			{
				if (GameCanvas.soundRow == 0)
					GameCanvas.soundRow = 1;
			}
				
			// Sound ON/OFF
			if ((GameCanvas.pressedThisFrame & 0x4020) != 0) 
			{
				// Fire only flips mute on the mute row (soundRow 1). Playback is refreshed on either
				// row, so on row 0 this restarts or stops the music without changing the flag.
				if (GameCanvas.soundRow == 1)
					sound.soundOn = !sound.soundOn;

				// After any fire press, playback follows soundOn: the player is refreshed and
				// played when on, stopped and refreshed when off.
				if (sound.soundOn)
				{
					sound.refresh();
					sound.play(0, -1);
				}
				else
				{
					sound.stop();
					sound.refresh();
				}
			}
			
			if ((GameCanvas.pressedThisFrame & 0x10000) != 0) 
			{
				// Go back to Main menu page
				setPage(MENU_PAGE);
			}
			    
			// Animate text background
			if (textBgCounter-- <= -187) 
			{
				textBgCounter = 19;
			} 
			
			break;
			
		case TOP_GENERALS_PAGE: // HIGH SCORE
			
			// Go back to Main menu page
			if ((GameCanvas.pressedThisFrame & 0x10000) != 0)
			{
				setPage(MENU_PAGE);		   
			}
			
			// Go to score submission page
			if ((GameCanvas.pressedThisFrame & 0x8000) != 0 && score != 0)
			{
				setPage(SUBMIT_SCORE_PAGE);		   
			}
			
			 // Animate text background
			if (textBgCounter-- <= -187) {
				textBgCounter = 19;
			} 
			
			break;
		case LEGENDS_PAGE:
			
			// OK only marks the request. paintPage then counts five paints and starts the download
			// thread.
			if ((GameCanvas.pressedThisFrame & 0x8000) != 0 && !scoreRequested)
			{
				scoreRequested = true;
			}
			
			// Go back to Main menu page
			if ((GameCanvas.pressedThisFrame & 0x10000) != 0)
			{
				// Back closes any open connection and resets every request flag and the wait
				// counter, so the next visit starts again from the help text.
				ScoreThread.closeConnection();
				scoreThread = null;
				waitCounter = 0;
				scoresReady = false;
				scoreThreadStarted = false;
				scoreRequested = false;
				
				setPage(MENU_PAGE);
			}
			
			if ((GameCanvas.pressedThisFrame & 0x800) != 0) 
			{
				scrollY += 6;
				if (scrollY > 235) 
				{ 
					scrollY = 235;
				}
			}
			   
			scrollY--;
			if (scrollY + itemCount * lineSpacing < maxY - lineSpacing) 
			{ 
				scrollY = 235;
			}
			    			   
			// Animate text background
			if (textBgCounter-- <= -187) 
			{
				textBgCounter = 19;
			} 
						
			break;
		
		case CREDITS_PAGE:
			// Go back to Main menu page
			if ((GameCanvas.pressedThisFrame & 0x10000) != 0)
			{
				setPage(MENU_PAGE);		   
			}

			 // Text scrolling
			if ((GameCanvas.pressedThisFrame & 0x800) != 0) 	
			{
				scrollY += 6;			
				if (scrollY > 235)
				{ 
					scrollY = 235;
				}
			}
			   
			scrollY--;
			if (scrollY + itemCount * lineSpacing < maxY - lineSpacing) 
			{ 
				scrollY = 235;
			}
			   
			 // Animate text background
			if (textBgCounter-- <= -187) 
			{
				textBgCounter = 19;
			} 
			break;
			
		case RESIGN_PAGE:
			
			// Return to menu screen
			if ((GameCanvas.pressedThisFrame & 0x10000) != 0)
			{  
				setPage(MENU_PAGE);
			}
			
			if ((GameCanvas.pressedThisFrame & 0x8000) != 0)
			{
				// A savedLevel of 0 is not written back, so the level already in the store is
				// kept. The sound flag is always copied before quitting.
				if (savedLevel != 0)
				{
					recordStore.level = savedLevel;
					
				}
			 	recordStore.soundOn = sound.soundOn;
				canvas.quit();
			}
				
			 // Animate text background
			if (textBgCounter-- <= -187) 
			{
				textBgCounter = 19;
			} 
			
			break;
			
		case HIGHSCORE_ENTRY_PAGE:
			
			// New HighScore submitted
			if ((GameCanvas.pressedThisFrame & 0x8000) != 0)	{
				
				// With an empty buffer, enteredName keeps the empty string set by checkRank.
				if (nameBuffer.length() > 0)
				{
					enteredName = nameBuffer.toString();
					nameBuffer.setLength(0);
				}
				
				// The score goes into the slot found by checkRank, and the local list is shown at
				// once.
				recordStore.insertScore(playerPosition, score, enteredName);
				setPage(TOP_GENERALS_PAGE);
				System.out.println(enteredName + " playerPosition " + playerPosition);
			
			}

			if ((GameCanvas.pressedThisFrame & 0x10000) != 0)
			{
				// Cancel drops the typed name and records nothing.
				nameBuffer.setLength(0);
				setPage(MENU_PAGE);
			}
			
			// 0x20000 removes the last character; it does nothing on an empty buffer.
			if ((GameCanvas.pressedThisFrame & 0x20000) != 0)
			{
				if (nameBuffer.length() > 0)
				{
					// Delete the last character
					nameBuffer.setLength(nameBuffer.length()- 1);
				}
			}
			
			// Keypad keys 0-9: a new key appends its first character, repeated presses cycle through its characters
			if ((GameCanvas.pressedThisFrame & 0x1) != 0) {
				// A press appends the key's first character when the buffer has fewer than 7
				// characters and is either empty, or the last key was different, or the 20-paint
				// window has run out. Otherwise a buffer of 7 or more is left unchanged, and a
				// repeat within the window cycles the last character instead. Example: key 2 gives
				// "a", again gives "b", then "c", "2", "a"; waiting 20 paints and pressing 2 gives
				// "aa". Once 7 characters are typed, digit keys change nothing.
				if ((nameBuffer.length() < 7) && ((nameBuffer.length() == 0) || (lastButton != 0) || ((lastButton == 0) && (entryDelay == 0)))) {
					lastButton = 0;
					charIndex = 0;
					nameBuffer.append(ch0[charIndex]);
				} else if ((nameBuffer.length() >= 7) && ((nameBuffer.length() != 8) || (entryDelay <= 0))) {

				} else {
					if (charIndex < ch0.length - 1)
						charIndex++;
					else
						charIndex = 0;
					nameBuffer.setCharAt(nameBuffer.length() - 1, ch0[charIndex]);
				}
				entryDelay = 20;
			}

			// Bits 0x1 to 0x200 stand for keypad 0 to 9. Every block follows the same rule,
			// differing only in its table and lastButton value.
			if ((GameCanvas.pressedThisFrame & 0x2) != 0) {
				
				if ((nameBuffer.length() < 7) && ((nameBuffer.length() == 0) || (lastButton != 1) || ((lastButton == 1) && (entryDelay == 0)))) {
					lastButton = 1;
					charIndex = 0;
					nameBuffer.append(ch1[charIndex]);
				} else if ((nameBuffer.length() >= 7) && ((nameBuffer.length() != 8) || (entryDelay <= 0))) {
					
				} else {
					if (charIndex < ch1.length - 1)
						charIndex++;
					else
						charIndex = 0;
					nameBuffer.setCharAt(nameBuffer.length() - 1, ch1[charIndex]);
				}
				entryDelay = 20;
			}

			if ((GameCanvas.pressedThisFrame & 0x4) != 0) {
				
				if ((nameBuffer.length() < 7) && ((nameBuffer.length() == 0) || (lastButton != 2) || ((lastButton == 2) && (entryDelay == 0)))) {
					lastButton = 2;
					charIndex = 0;
					nameBuffer.append(ch2[charIndex]);
				} else if ((nameBuffer.length() >= 7) && ((nameBuffer.length() != 8) || (entryDelay <= 0))) {
					
				} else {
					if (charIndex < ch2.length - 1)
						charIndex++;
					else
						charIndex = 0;
					nameBuffer.setCharAt(nameBuffer.length() - 1, ch2[charIndex]);
				}
				entryDelay = 20;
			}

			if ((GameCanvas.pressedThisFrame & 0x8) != 0) {
				
				if ((nameBuffer.length() < 7) &&	((nameBuffer.length() == 0) || (lastButton != 3) || ((lastButton == 3) && (entryDelay == 0)))) {
					lastButton = 3;
					charIndex = 0;
					nameBuffer.append(ch3[charIndex]);
				} else if ((nameBuffer.length() >= 7) && ((nameBuffer.length() != 8) || (entryDelay <= 0))) {
				
				} else {
					if (charIndex < ch3.length - 1)
						charIndex++;
					else
						charIndex = 0;
					nameBuffer.setCharAt(nameBuffer.length() - 1, ch3[charIndex]);
				}
				entryDelay = 20;
			}

			if ((GameCanvas.pressedThisFrame & 0x10) != 0) {
				
				if ((nameBuffer.length() < 7) && ((nameBuffer.length() == 0) || (lastButton != 4) || ((lastButton == 4) && (entryDelay == 0)))) {
					lastButton = 4;
					charIndex = 0;
					nameBuffer.append(ch4[charIndex]);
				} else if ((nameBuffer.length() >= 7) && ((nameBuffer.length() != 8) || (entryDelay <= 0))) {
				
				} else {
					if (charIndex < ch4.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1, ch4[charIndex]);
				}
				entryDelay = 20;
			}

			if ((GameCanvas.pressedThisFrame & 0x20) != 0) {
				
				if ((nameBuffer.length() < 7) && ((nameBuffer.length() == 0) || (lastButton != 5) || ((lastButton == 5) && (entryDelay == 0)))) {
					lastButton = 5;
					charIndex = 0;
					nameBuffer.append(ch5[charIndex]);
				} else if ((nameBuffer.length() >= 7) && ((nameBuffer.length() != 8) || (entryDelay <= 0))) {
				
				} else {
					if (charIndex < ch5.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1, ch5[charIndex]);
				}
				entryDelay = 20;
			}

			if ((GameCanvas.pressedThisFrame & 0x40) != 0) {
				
				if ((nameBuffer.length() < 7) && ((nameBuffer.length() == 0) || (lastButton != 6) || ((lastButton == 6) && (entryDelay == 0)))) {
					lastButton = 6;
					charIndex = 0;
					nameBuffer.append(ch6[charIndex]);
				} else if ((nameBuffer.length() >= 7) && ((nameBuffer.length() != 8) || (entryDelay <= 0))) {

				} else {
					if (charIndex < ch6.length - 1)
						charIndex++;
					else
						charIndex = 0;
					nameBuffer.setCharAt(nameBuffer.length() - 1, ch6[charIndex]);
				}
				entryDelay = 20;
			}

			if ((GameCanvas.pressedThisFrame & 0x80) != 0) {
			
				if ((nameBuffer.length() < 7) && ((nameBuffer.length() == 0) || (lastButton != 7) || ((lastButton == 7) && (entryDelay == 0)))) {
					lastButton = 7;
					charIndex = 0;
					nameBuffer.append(ch7[charIndex]);
				} else if ((nameBuffer.length() >= 7) && ((nameBuffer.length() != 8) || (entryDelay <= 0))) {
				
				} else {
					if (charIndex < ch7.length - 1) 
						charIndex++;
					else
						charIndex = 0;
					nameBuffer.setCharAt(nameBuffer.length() - 1, ch7[charIndex]);
				}
				entryDelay = 20;
			}

			if ((GameCanvas.pressedThisFrame & 0x100) != 0) {
				
				if ((nameBuffer.length() < 7) && ((nameBuffer.length() == 0) || (lastButton != 8) || ((lastButton == 8) && (entryDelay == 0)))) {
					lastButton = 8;
					charIndex = 0;
					nameBuffer.append(ch8[charIndex]);
				} else if ((nameBuffer.length() >= 7) && ((nameBuffer.length() != 8) || (entryDelay <= 0))) {
				
				} else {
					if (charIndex < ch8.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1, ch8[charIndex]);
				}
				entryDelay = 20;
			}

			if ((GameCanvas.pressedThisFrame & 0x200) != 0) {
				
				if ((nameBuffer.length() < 7) && ((nameBuffer.length() == 0) || (lastButton != 9) || ((lastButton == 9) && (entryDelay == 0)))) {
					lastButton = 9;
					charIndex = 0;
					nameBuffer.append(ch9[charIndex]);
				} else if ((nameBuffer.length() >= 7) && ((nameBuffer.length() != 8) || (entryDelay <= 0))) {
				
				} else {
					if (charIndex < ch9.length - 1)
						charIndex++;
					else
						charIndex = 0;

					nameBuffer.setCharAt(nameBuffer.length() - 1, ch9[charIndex]);
				}
				entryDelay = 20;
			}
						
			 // Same background counter as the other pages.
			 if (textBgCounter-- <= -187) {
				textBgCounter = 19;
			}
			 
			 break;
			 
		case SUBMIT_SCORE_PAGE:
			
			// Connect to server
			if ((GameCanvas.pressedThisFrame & 0x8000) != 0)
			{
				// Starts the submit thread and returns to the menu whether or not starting it
				// threw; this page does not wait for the result.
				try {
					// Submit the score
					scoreThread = new ScoreThread(1);
					scoreThread.start();

				} 
				catch (Exception err)
				{
					System.out.println("error in connection " + err);
				} finally
				{
					setPage(MENU_PAGE);
				}
			}
		
			// Go back to Main menu page
			if ((GameCanvas.pressedThisFrame & 0x10000) != 0)
			{
				setPage(MENU_PAGE);
			}

			 // Text scrolling
			if ((GameCanvas.pressedThisFrame & 0x800) != 0) {
				scrollY += 6;
				if (scrollY > 235)
				{
					scrollY = 235;
				}
			}
			    
			scrollY--;
			if (scrollY + itemCount * lineSpacing < maxY - lineSpacing) 
			{
				scrollY = 235; 
			}
			    
			// Animate text background
			if (textBgCounter-- <= -187) 
			{
				textBgCounter = 19;
			}
			
			break;
		}
		
	}

	/**
	 * Sort text to fit in screen width
	 * 
	 * @param text
	 * @param maxWidth
	 */
	public static final Vector wrapText(String text, int maxWidth) {

		// Splits text into lines no wider than maxWidth - 10 px in the small system font, and '^'
		// forces a break. Example: "A ^B" with room to spare gives "A " at the space, emits it at
		// '^', and adds "B" at the end, returning ["A ", "B"].
		Vector wrappedLines = new Vector(0);
		int len = text.length();
		int i = 0;
		StringBuffer currentLine = new StringBuffer();
		StringBuffer currentWord = new StringBuffer();

		while (i < len) {
			char c = text.charAt(i++);

			// If it's a newline make a new line
			if (c == '^') {              
				// Only the finished line is emitted. A word not yet ended by a space stays in
				// currentWord and joins the next line, so every '^' in the page texts follows a
				// space.
				wrappedLines.addElement(currentLine.toString());
				currentLine.delete(0, currentLine.length());
				
				// If end of word, check if currentWord can fit in the current line
			} else if (c != ' ') {
				currentWord.append(c);
				
			} else {
				currentWord.append(c);

				// The word, with its trailing space, joins the line only if the total stays under
				// maxWidth - 10. For maxWidth 140 the limit is 130 px; otherwise the line is
				// emitted and the word starts the next one.
				if (font.stringWidth(currentLine.toString() + currentWord.toString()) < maxWidth - 10) 
				{
					currentLine.append(currentWord);
					currentWord.delete(0, currentWord.length());

				} else {
					wrappedLines.addElement(currentLine.toString());
					currentLine.delete(0, currentLine.length());
					currentLine.append(currentWord);
					currentWord.delete(0, currentWord.length());
				}
				
			}
		}
		
		// The last word has no trailing space. It joins the current line if it fits; otherwise the
		// line and the word are emitted as two separate lines.
		if (font.stringWidth(currentLine.toString() + currentWord.toString()) < maxWidth - 10) {
			if (currentWord.charAt(0) == '^') {
				currentWord.deleteCharAt(0);
			}
			
			currentLine.append(currentWord);
			wrappedLines.addElement(currentLine.toString());

		} else {
			if (currentWord.charAt(0) == '^') {
				currentWord.deleteCharAt(0);
			}
			
			wrappedLines.addElement(currentLine.toString());
			wrappedLines.addElement(currentWord.toString());
		}

		return wrappedLines;
	}

	/**
	 * Records the wrap width, a height of 15 px per line and the list itself in static fields.
	 */
	protected final static void setItems(Vector items, int width) {
		// Save details 
		MenuScreen.width = width;
		height = items.size() * 15;
		pageItems = items;
	}
	
	/**
	 * Draw main menu
	 * 
	 */
	public final static void drawMainMenu(Graphics g, String[] entries,int index) {

	// While a game is running, the first entry is relabelled once, until the battle clears
	// entryRelabelled. It reads "CONTINUE" unless BattleScreen reports a new game.
	if (GameCanvas.running)
	{
			if (BattleScreen.newGame && !entryRelabelled) 
			{			  
					for (int s = 0; s < entries.length; s++) 
					{
						if ((entries[s].trim() == "BEGIN BATTLE") || (entries[s].trim() == "CONTINUE"))
						{
							entries[s] = "BEGIN BATTLE";
						}
					}
						entryRelabelled = !entryRelabelled;  
				}
			else if (!entryRelabelled)
			{
				menuEntries[0] = "CONTINUE";
				entryRelabelled = !entryRelabelled;
			}
	}

		// Draws from menuEntries and the static index rather than from the parameters. The
		// selected entry uses font 1 and the others font 2, each centred at x 122 and lifted 50 px
		// above its entryY.
		for (int i = 0; i < menuEntries.length; i++) 
		{
			if (i == MenuScreen.index)
			{
				fonts[1].drawString(g, menuEntries[i], 122, entryY[i]-50,Graphics.HCENTER | Graphics.TOP, true);
			}else
			{
				fonts[2].drawString(g, menuEntries[i], 122, entryY[i]-50,Graphics.HCENTER | Graphics.TOP, true);
			}
		}
	}
	
	/**
	 * Draws a filled, outlined 32x14 box in the bottom-left corner and centres the label on x 20,
	 * with its bottom at y 310. The clip is reset first, so callers can use it after clipped
	 * drawing.
	 */
	public static final void drawLeftKey(Graphics g, String label) {
		g.setClip(0, 0, 240,320);
		g.setColor(0x00000000);
		g.fillRect(3, 298, 32, 14);
		g.setColor(0x0064C9EC);
		g.drawRect(3, 298, 32, 14);
		fonts[0].drawString(g, label, 20, 310 , Graphics.HCENTER | Graphics.BOTTOM, true);

	}
	
	/**
	 * Draws only the label at x 179. Each caller paints the matching box first, sized to its
	 * label: 45 px for BACK and 62 px for CANCEL.
	 */
	public static final void drawRightKey(Graphics g, String label) {
		fonts[0].drawString(g, label , 179 , 310, Graphics.LEFT | Graphics.BOTTOM, true);

	}
	
	/**
	 * Headers sit at y 110, then one row per stored name at 20 px steps from y 130, with the name
	 * centred at x 80 and the score at x 160. Rows come straight from the record store's arrays.
	 */
	private static final void drawScores(Graphics g) {

		fonts[0].drawString(g, "NAME", 80, 110, Graphics.HCENTER | Graphics.TOP,true);
		fonts[0].drawString(g, "SCORE",160, 110, Graphics.HCENTER | Graphics.TOP,true);

		int n = recordStore.names.length;

		for (int i = 0; i < n; i++) 
		{
			fonts[0].drawString(g, recordStore.names[i].toUpperCase(), 80, 130 + (i * 20), Graphics.HCENTER | Graphics.TOP,true);
			fonts[0].drawString(g,recordStore.scores[i]+ "",160, 130 + (i * 20), Graphics.HCENTER | Graphics.TOP,true);
		}
	}
	
	/**
	 * Stores the points and clears the name, then asks the record store for a slot. -1 means no
	 * place, so the menu is shown with the first entry selected; any other value opens name entry.
	 * The debug print reads the first five stored entries.
	 */
	protected final void checkRank(int points) {
	
		score = points;
		enteredName = "";
		playerPosition = -1;
		playerPosition = recordStore.findPosition(points);
		
		if (playerPosition != -1) {
			// Show name entry screens
			for (int n = 0; n < 5; n++) {
				System.out.println(recordStore.names[n] + "   " + recordStore.scores[n]);
			}
			setPage(HIGHSCORE_ENTRY_PAGE);
		} else {
			// Return to menu screen
			index = 0;
			setPage(MENU_PAGE);
		}
	}

	/**
	 * Shows names.length - 3, that is 7 of the 10 slots, at 15 px steps from y 135 with a 1-based
	 * rank. A slot with a null name or score is skipped but keeps its row.
	 */
	public static final void drawTopList(Graphics g) {
	
		fonts[0].drawString(g, "NO.", 47, 120, Graphics.LEFT	| Graphics.TOP, true);
		fonts[0].drawString(g, "NAME", 82, 120, Graphics.LEFT | Graphics.TOP, true);
		fonts[0].drawString(g, "SCORE", 152, 120, Graphics.LEFT| Graphics.TOP, true);

		int shownRows = names.length - 3;

		for (int row = 0; row < shownRows; row++) {
			if ((names[row] != null) && (scores[row] != null)) {
				fonts[0].drawString(g, (row + 1) + "."	, 47, 135 + (row * 15),	Graphics.LEFT | Graphics.TOP, true);
				fonts[0].drawString(g, names[row].toUpperCase(), 82, 135 + (row * 15), Graphics.LEFT | Graphics.TOP, true);
				fonts[0].drawString(g, scores[row].toUpperCase(),152, 135 + (row * 15), Graphics.LEFT | Graphics.TOP, true);	
			}
		}
	}
	
	/**
	 * Parse "name~~score~~..." pairs into the top list
	 * 
	 * @param input
	 */
	static final void parseScores(String input) {

		int i;
		String name = null;

		// Every slot is reset first. A shorter reply leaves the remaining slots as EMPTY and --,
		// and the exact reply "null~~null" leaves the whole list in that state.
		for (i = 0; i < names.length; i++) {
			names[i] = "EMPTY";
			scores[i] = "--";
		}

		i = 0;
		String result = input.trim();
		
		if (!result.equals("null~~null")) {
			// Input is "name~~score~~" repeated. Each pass cuts the token plus its two separators
			// off the front. For example, "AB~~10~~" gives names[0]="AB", then scores[0]="10", and
			// leaves "", which ends the loop.
			while (result.length() > 2) {
				name = result.substring(0, result.indexOf('~'));
				names[i] = name;

				result = result.substring((2 + name.length()),
						result.length());
				name = result.substring(0, result.indexOf('~'));

				scores[i] = name;

				result = result.substring((2 + name.length()),
						result.length());
				i++;
			}		
		}

		// paintPage switches LEGENDS_PAGE from the waiting text to drawTopList once this flag is
		// set.
		scoresReady = true;
	}
	
	/**
	 * Builds a font only while its slot is null, so fonts are reused on later MENU_PAGE visits
	 * until MAIN_PAGE allocates a new array.
	 */
	protected final static void createFont(int fontIndex, String imageFilename,
			byte charWidth, byte charHeight, byte[] charCodes,
			byte[] charWidths, byte[] charHeights, int[] charStartX,
			int[] charStartY, byte charStartIndex, byte charHeight2,
			int width, int height) {
		if (fonts[fontIndex] == null) {
			fonts[fontIndex] = new BitmapFont(imageFilename, charWidth,
					charHeight, charCodes, charWidths, charHeights, charStartX,
					charStartY, charStartIndex, charHeight2, width, height);			

		}
	}
	
	
	/**
	 * Draw the background panels
	 * 
	 * @param g
	 */
	public static final void drawPanels(Graphics g) {
		
		// Panel 0, for example, clips to 20x10 at (120,180) and draws the image at (75,151),
		// showing image pixels from (45,29).
		for (int k = 0; k < 3; k++) {
			g.setClip(menuX[k], menuY[k], menuW[k], menuH[k]);
			g.drawImage(imgBackground, menuX[k] - menuOffsetX[k], menuY[k]- menuOffsetY[k], Graphics.LEFT | Graphics.TOP);
		
		}
		
		// Restores the full-screen clip so later drawing is not confined to the last panel.
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Lay out main menu entries
	 * 
	 * @param entries
	 * @param mainmenu
	 * @param offset
	 */
	public static final void layoutMenu(String[] entries, String[] mainmenu,int offset) {
		// Runs only for an odd offset; the constructor passes 5. Then j = offset >> 1 = 2 rotates
		// the list right by j, so mainmenu gets entries 6 and 7 followed by entries 0 to 5. entryY
		// is set to 115 + 25i, which gives 115 to 290 for the eight entries.
		int entryCount = entries.length;

		if (offset % 2 != 0) {

			for (int i = 0; i < mainmenu.length; i++) {
				mainmenu[i] = null;
			}

			int j = offset >> 1;
			int i;

			for (i = j; i > 0; i--)
				mainmenu[j - i] = entries[entryCount - i];

			for (i = j; i < entryCount; i++)
				mainmenu[i] = entries[i - j];

			for (i = 0; i < menuEntries.length; i++)
				entryY[i] = 115 + (i * spacing);

			// The animation stop checks in updatePage compare entryY[0] against this resting
			// position.
			entryRestY = entryY[0];
		}
	}
	
	/**
	 * Reads big-endian shorts: a row count, a column count, then the cells row by row. The stream
	 * is closed in the finally block even when a read throws. The leading '/' in the filename
	 * makes it an absolute resource path.
	 */
	private static final short[][] readShortGrid(String filename)
			throws Exception {
		DataInputStream dis = new DataInputStream(new String().getClass()
				.getResourceAsStream(filename));
		try {
			int rowCount = dis.readShort();
			int colCount = dis.readShort();
			short[][] shorts = new short[rowCount][colCount];
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < colCount; j++) {
					shorts[i][j] = dis.readShort();
				}
			}
			return shorts;
		} finally {
			dis.close();
		}
	}


}

/*
 * Models one unit on a staggered battle grid: its type, facing, length, remaining health and the
 * cells it covers, and keeps the shared BattleScreen.grid and BattleScreen.shuffledIds updated as
 * the unit moves. tryPlace and rotate pick a walk direction from the orientation and call placeUp,
 * placeLeft, placeDown or placeRight. Each of those checks that enough cells along the walk are
 * free, releases the old cells, writes the new ones and carries each cell's hit flag over by its
 * position along the unit. On success, moveTo turns the cells into a pixel position and setFrame
 * picks the animation. The blocked, cancelled and confirmed flags change how the checks behave and
 * are read and reset across calls, so their state before each call matters.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Extends the library Sprite, so position, frame, flip and animation are handled through
 * setPosition, setCurrentFrame, setFlip and setAnimation.
 */
public final class Ship extends com.motionstudio.Sprite{

	//instance vars
	byte shipType;		// 0 skirmishers, 1 infantry, 2 musketeers, 3 mortars, 4 cannons
	byte orientation;	// 0 up, 1 left, 2 down, 3 right
	/**
	 * Number of grid cells the unit covers; it sizes cells and sets the starting health.
	 */
	byte length;
	/**
	 * Starts at length and drops by one for each newly hit cell in registerHit.
	 */
	byte healthLeft;
	/**
	 * Display name chosen from shipType in the constructor.
	 */
	String typeName;
	boolean placed;
	/**
	 * One-shot flag: while set, a place method lets an occupied start cell through and counts it
	 * as the first cell, then clears the flag after its first step. rotate sets it before trying
	 * orientations, and a failed placement may set it again.
	 */
	boolean blocked;
	/**
	 * While set, the place methods skip the free-cell scan and write the cells along the walk
	 * without checking them, then clear the flag on success.
	 */
	boolean cancelled;
	/**
	 * Set by tryPlace once a placement fits.
	 */
	boolean selected = false;
	boolean ready ;
	/**
	 * Set by rotate when the unit takes a new orientation.
	 */
	boolean moved;
	/**
	 * Set by tryPlace after a successful placement; while true, new cells are marked 2 in the
	 * grid, and it decides how a failed placement sets blocked.
	 */
	boolean confirmed;
	byte[][] cells;		// per cell: row, column, hit flag
	/**
	 * Last pixel position computed by moveTo; tryPlace puts the sprite back here when a placement
	 * fails.
	 */
	int posY;
	int posX;
	
	public Ship(){}
	/**
	 * Health starts equal to length; cells stays null until a place method succeeds.
	 */
	public Ship(com.motionstudio.AnimData animData,byte shipType,byte orientation,byte length)
	{
		super(animData);
		this.shipType = shipType;
		this.orientation = orientation;
		this.length = length;
		healthLeft = length;
		
		
		// A type outside 0..4 matches no case and leaves typeName null.
		switch (this.shipType)
		{
		
			  case 0:
			  		typeName = "SKIRMISHERS";
					
					break;
			  case 1:
			  		typeName = "INFANTRY";
					
					break;
			  case 2:
			  		typeName = "MUSKETEERS";
					break;
			  case 3:
			  		typeName = "MORTARS";
					break;
			  case 4:
			  		typeName = "CANNONS";
					break;
			  
		}
		
		

	}

	/**
	 * Converts grid coordinates to a pixel position and stores it in `posX`/`posY`. Each row step
	 * adds 10 to y and each column step adds 40 to x. For orientations 0 and 1, the anchor is the
	 * last cell rather than the arguments, because those walks run toward lower rows. Example:
	 * skirmishers facing up whose last cell is row 3, column 2 go to x=46+80=126, y=80+30=110. An
	 * orientation outside 0..3 keeps the previous `posX`/`posY`.
	 */
	public final void moveTo(int i, int j) {
		// Starting from the stored position means a shipType outside 0..4 also matches no case and
		// leaves x and y at posX and posY.
		int x=posX,y=posY;
		// pixel offsets per unit type and orientation; odd and even rows are shifted against each other
		switch (this.shipType)
		{
			case 0:
			
				  switch (this.orientation)
				  {
				    	case 0:
				    	case 2:
				    		if (this.orientation == 0)
				    		{
				    			// Needs cells to be set: reading its last element throws when
				    			// cells is null.
				    			i = cells[cells.length-1][0];
				          					          			
				    			j = cells[cells.length-1][1]; 	
				    		}
				    	 // Rows with an even index, where (i+1) is odd, use the smaller x base.
				    	 // The other rows are drawn 20 pixels further right in this case to follow
				    	 // the stagger.
				    	 if ((i+1)%2!=0)
				 		    {
				    		 	x=26+(j*BattleScreen.tileWidth);
				    		 	y=80+(i*10);
				 		    }
				          if ((i+1)%2==0)
				          {
				        	  x=46+(j*BattleScreen.tileWidth);
				        	  y=80+(i*10);
				 		    		 		     
				          }
							
				  
				    break;
				    
				     case 1:
				     case 3:
				    	 if (this.orientation==1)
				    		{
				    			i = cells[cells.length-1][0];
				          					          			
				    			j = cells[cells.length-1][1]; 	
				    		}
				    	// Side-facing units use other base offsets than vertical ones; for
				    	// skirmishers the odd-row shift here is 17 pixels instead of 20.
				    	if ((i+1)%2!=0)
				 		   	
				 		     	{
				    		 x=48+(j*BattleScreen.tileWidth);
				    		 y=83+(i*10);
				 		    		 		        
				 		     	
				 		    }
				          	if ((i+1)%2==0)
				 		    {
				          		x=65+(j*BattleScreen.tileWidth);
				          		y=83+(i*10);
				          	
				 		    	
				 		    }
				 	               	
				    		      	
				    	   break;
				     
				  }
				  
					break;
			// Example: infantry facing down at row 4, column 1. Row 4 is even, so x = 15 +
			// tileWidth and y = 92 + 4*10 = 132.
			case 1:
				  switch (this.orientation)
				  {
				  			case 0:
				    		case 2:
				    			
				    			
				    			if (this.orientation == 0)
				    			{
				    				i = cells[cells.length-1][0];
				          					          			
				    				j = cells[cells.length-1][1]; 	
				    			}
				    		 if ((i+1)%2!=0)
				 		    {
				    			 x=15+(j*BattleScreen.tileWidth);
				         		 y=92+(i*10);
				 		    		
				         	
				 		    		
				 		    }
				          if ((i+1)%2==0)
				          {
				        	  x=35+(j*BattleScreen.tileWidth);
				          		y=92+(i*10);

				          }
							
				  
				    break;
				    case 1:
				     case 3:
				    	 if (this.orientation==1)
				    	 {
				    		 i = cells[cells.length-1][0];
				          					          			
				    		 j = cells[cells.length-1][1]; 	
				    	 }
				        	// Infantry facing sideways shift odd rows 20 pixels right, from a base
				        	// of 65.
				        	if ((i+1)%2!=0)
				 		     	{
				        			x=65+(j*BattleScreen.tileWidth);
				            		y=92+(i*10);
				 		    		
				 		     	
				 		    	
				 		    }
				          	if ((i+1)%2==0)
				 		    {
				          		 x=85+(j*BattleScreen.tileWidth);
				                 y=92+(i*10);
				 		    	
				 		    }

				    		      	
				    	   break;
				  }
				  
					break;
			case 2:
				
				switch (this.orientation)
				  {
				    	case 0:
				    	case 2:
				    		if (this.orientation == 0)
			    			{
			    				i = cells[cells.length-1][0];
			          					          			
			    				j = cells[cells.length-1][1]; 	
			    			}
				    		 if ((i+1)%2!=0)
				 		    {
				    			 x=27+(j*BattleScreen.tileWidth);
				            	 y=95+(i*10);
				 		    	
				 		    }
				          if ((i+1)%2==0)
				          {
				        	  x=47+(j*BattleScreen.tileWidth);
				          		y=95+(i*10);
				 
				          }
							
				  
				    break;
				    
				     case 1:
				     case 3:
				    	 if (this.orientation==1)
				    	 {
				    		 i = cells[cells.length-1][0];
				          					          			
				    		 j = cells[cells.length-1][1]; 	
				    	 }
				        	// Musketeers facing sideways start from x 69 on even rows and 89 on
				        	// odd rows.
				        	if ((i+1)%2!=0)
				 		     	{
				        			x=69+(j*BattleScreen.tileWidth);
				                    y=95+(i*10);
				                }
				          	if ((i+1)%2==0)
				 		    {
				          		 x=89+(j*BattleScreen.tileWidth);
				                 y=95+(i*10);
				 		    }
				            	
				                    		      	
				    	   break;
				  }
				break;
				
			case 3:
				switch (this.orientation)
				  {
				    	case 0:
				    	case 2:
				    		if (this.orientation == 0)
			    			{
			    				i = cells[cells.length-1][0];
			          					          			
			    				j = cells[cells.length-1][1]; 	
			    			}
				    		 if ((i+1)%2!=0)
				 		    {
				    			x=24+(j*BattleScreen.tileWidth);
				                y=106+(i*10);
				 		        		    		
				 		    }
				          if ((i+1)%2==0)
				          {
				        	   x=45+(j*BattleScreen.tileWidth);
				                y=106+(i*10);
				 		    		   		    
				          }
							
				  
				    break;
				    
				     case 1:
				     case 3:
				    	 if (this.orientation==1)
				    	 {
				    		 i = cells[cells.length-1][0];
				          					          			
				    		 j = cells[cells.length-1][1]; 	
				    	 }
				        	// Mortars use y base 106 when vertical but 105 when facing sideways.
				        	if ((i+1)%2!=0)
				 		     	{
				        			x=87+(j*BattleScreen.tileWidth);
				                    y=105+(i*10);
				 		    		      		
				 		     	
				 		    	
				 		    }
				          	if ((i+1)%2==0)
				 		    {
				          		 x=109+(j*BattleScreen.tileWidth);
				                 y=105+(i*10);
				 		    		   		    	
				 		    }

				    		      	
				    	   break;
				  }
				
				break;
			case 4:
				switch (this.orientation)
				  {
				    	case 0:
				    	case 2:
				    		if (this.orientation == 0)
			    			{
			    				i = cells[cells.length-1][0];
			          					          			
			    				j = cells[cells.length-1][1]; 	
			    			}
				    		 if ((i+1)%2!=0)
				 		    {
				    			// The cannon x base is negative, so a cannon in column 0 of an
				    			// even row gets x = -15.
				    			x=-15+(j*BattleScreen.tileWidth);
				                y=58+(i*10);
				 		    		     		
				         	
				 		    		
				 		    }
				          if ((i+1)%2==0)
				          {
				        	  x=3+(j*BattleScreen.tileWidth);
				                y=58+(i*10);
				 		    		      		
				          }
							
				  
				    break;
				    
				     case 1:
				     case 3:
				    	 if (this.orientation==1)
				    	 {
				    		 i = cells[cells.length-1][0];
				          					          			
				    		 j = cells[cells.length-1][1]; 	
				    	 }
				        	if ((i+1)%2!=0)
				 		     	{
				        			x=58+(j*BattleScreen.tileWidth);
				                    y=56+(i*10);
				 		    		
				 		     	
				 		    	
				 		    }
				          	if ((i+1)%2==0)
				 		    {
				          		 x=77+(j*BattleScreen.tileWidth);
				                 y=56+(i*10);
				 		    		   		    	
				 		    }

				    		      	
				    	   break;
				  }
				break;
		}
		
				// Each recompute resets the sprite to frame 0 with no flip before posX and posY
				// are updated.
				this.setPosition(x,y);
				
				setCurrentFrame(0);
				this.setFlip(false,false);
		
		posX = x;
		posY = y;
	}
	

	
	/**
	 * Picks animation 2*type for orientations 0 and 2, and 2*type+1 for 1 and 3. For example,
	 * mortars (3) facing right use animation 7. The type comes from the parameter but the
	 * orientation comes from the field, and values outside the cases leave the animation
	 * unchanged.
	 */
	public final void setFrame(int shipType)
	{
		switch (shipType)
		{
			case 0:
				switch (this.orientation)
				{
					case 0:
					case 2:
						setAnimation(0);
						break;
					case 1:
					case 3:
						setAnimation(1);
						break;
				}
				break;
			case 1:
				switch (this.orientation)
				{
					case 0:
					case 2:
						setAnimation(2);
						break;
					case 1:
					case 3:
						setAnimation(3);
						break;
					
				}
				break;
			case 2:
				switch (this.orientation)
				{
					case 0:
					case 2:
						setAnimation(4);
						break;
					case 1:
					case 3:
						setAnimation(5);
						break;
					
				}
				break;
			case 3:
				switch (this.orientation)
				{
					case 0:
					case 2:
						setAnimation(6);
						break;
					case 1:
					case 3:
						setAnimation(7);
						break;
					
				}
				break;
			case 4:
				switch (this.orientation)
				{
					case 0:
					case 2:
						setAnimation(8);
						break;
					case 1:
					case 3:
						setAnimation(9);
						break;
					
				}
				break;
			
		}
		
		
	}
	
	/**
	 * Sets the clip to a fixed 240x320 area, replacing any clip the caller set, then draws the
	 * sprite at offset 0,0.
	 */
	public final void paint(Graphics g)
	{
		g.setClip(0,0,240,320);
		draw(g,0,0,false);
	}
	
	/**
	 * Tries the walk that matches the current orientation, starting at cell (i,j), which becomes
	 * the head. confirmed is set only after the place method returns, so that method marks the new
	 * cells 2 only if confirmed was already true before this call. An orientation outside 0..3
	 * leaves fits false.
	 */
	public final boolean tryPlace(int i,int j)
	{
		
		boolean fits = false;
		
   		if(this.orientation == 2)
   		{
   			fits = placeDown(i,j);
   		}
   	
			
   		else if(this.orientation == 3)
		   		{

		   			fits = placeRight(i,j);
		   			
				}
				else if(this.orientation == 0)
		   		{

		   			fits = placeUp(i,j);
		   		   			
				}
				else if(this.orientation == 1)
		   		{

		   			fits = placeLeft(i,j);
		   		   			
				}
   		if (fits)
   		{
   			this.confirmed = true;
   			this.selected = true;
   			
	   		// moveTo runs after the place method has rewritten cells, so for orientations 0 and 1
	   		// it anchors on the new last cell.
	   		this.moveTo(i, j);
	   		
   		}
   		else
   		{
   			// On failure the sprite goes back to the last position moveTo stored, in frame 0 and
   			// unflipped.
   			this.setPosition(posX, posY);
			
			setCurrentFrame(0);
			this.setFlip(false,false);
   		}
   		
		
		return fits;
		
		
	}
	
	
	
	/**
	 * Returns the row of the first cell, which the place methods set to their start argument. It
	 * is 0 when no cells exist yet, the same value as a real row 0.
	 */
	public final int getHeadRow()
	{	
		byte i=0;
		if (this.cells!=null)
			i = this.cells[0][0];
		return i;
	}
	
	
	/**
	 * Column counterpart of getHeadRow; 0 when cells is null.
	 */
	public final int getHeadCol()
	{
		byte i= 0;
		if (this.cells!=null)
			i = this.cells[0][1];
		return i;
	}
	
	
	// turns the unit to the next orientation that fits at the given cell
	public final void rotate(int i,int j)
	{
		// blocked lets the first place attempt accept (i,j) even when this unit's own cells mark
		// it occupied. Each place method clears it after its first step, and a failed attempt may
		// set it again depending on confirmed.
		this.blocked = true;
		
		// A unit that has no cells yet is left as it is.
		if (this.cells!=null)
		{
			// Orientations are tried in the order that follows the current one, wrapping round,
			// and the current one is not retried: from 3 the order is 0, 1, 2.
			switch(this.orientation){
		      
		         case 3:
		       	   // Because && binds tighter than ||, the rotation goes ahead when (i,j) is this
		       	   // unit's head or the grid cell there is 0 or 1; any other cell ends the case
		       	   // with nothing changed.
		       	   if (!((this.cells.length!=0)&&(i == this.cells[0][0])&&(j==this.cells[0][1])||(BattleScreen.grid[i][j]==0)
		    	  				||(BattleScreen.grid[i][j]==1)))break;
		       	   if (this.placeUp(i,j))
		    	   {
		       		   // Each success records the new orientation, resets
		       		   // BattleScreen.messageTimer, sets BattleScreen.canPlace, and calls moveTo
		       		   // before setFrame, since both read the new orientation and moveTo also
		       		   // reads the new cells.
		       		   this.blocked = false;
		    		   orientation = 0;
		    		   moved = true;
		    		   BattleScreen.messageTimer = 0;
		    		   BattleScreen.canPlace = true;
		    		   this.moveTo(i, j);
		    		   this.setFrame(this.shipType);
		           
		    	   }
		    	   else if (this.placeLeft(i,j))
		    	   {
		    		   blocked = false;
		    		   orientation = 1;
		    		   moved = true;
		    		   BattleScreen.messageTimer = 0;
		    		   BattleScreen.canPlace = true;
		    		   this.moveTo(i, j);
		    		   this.setFrame(this.shipType);
		    	   }
		    	   else if (this.placeDown(i,j))
		    	   {
		    		   blocked = false;
		    		   orientation = 2;
		    		   moved = true;
		    		   BattleScreen.messageTimer = 0;
		    		   BattleScreen.canPlace = true;
		    		   this.moveTo(i, j);
		    		   this.setFrame(this.shipType);
		    	   }
		    	   else
		    	   {
		       		   // No orientation fits: canPlace goes false and the orientation stays as it
		       		   // was.
		       		   BattleScreen.messageTimer = 0;
		    		   BattleScreen.canPlace = false;
		    		   
		    	   }
		           
		    	
		    	 
		        	   break;
		       // From 0 the order is 1, 2, 3.
		       case 0:
		       	   if (!((this.cells.length!=0)&&(i == this.cells[0][0])&&(j==this.cells[0][1])||(BattleScreen.grid[i][j]==0)
			    	  				||(BattleScreen.grid[i][j]==1)))break;
		       	 if (this.placeLeft(i,j))
		    	   {
		       		 blocked = false;
		    		   orientation = 1;
		    		   moved = true;
		    		   BattleScreen.messageTimer = 0;
		    		   BattleScreen.canPlace = true;
		    		   this.moveTo(i, j);
		    		   this.setFrame(this.shipType);
		    	   }
		    	   else if (this.placeDown(i,j))
		    	   {
		    		   blocked = false;
		    		   orientation = 2;
		    		   moved = true;
		    		   BattleScreen.messageTimer = 0;
		    		   BattleScreen.canPlace = true;
		    		   this.moveTo(i, j);
		    		   this.setFrame(this.shipType);
		    	   }
		    	   else if (this.placeRight(i,j))
		    	   {
		    		   blocked = false;
		    		   orientation = 3;
		    		   moved = true;
		    		   BattleScreen.messageTimer = 0;
		    		   BattleScreen.canPlace = true;
		    		   this.moveTo(i, j);
		    		   this.setFrame(this.shipType);
		    	   }
		    	   else
		    	   {
		    		   BattleScreen.messageTimer = 0;
		    		   BattleScreen.canPlace = false;
		    		   
		    	   }
		           
		    	
		  	       
		           break;
			       // From 1 the order is 2, 3, 0.
			       case 1:
		   	
			    	   if (!((this.cells.length!=0)&&(i == this.cells[0][0])&&(j==this.cells[0][1])||(BattleScreen.grid[i][j]==0)
				    	  				||(BattleScreen.grid[i][j]==1)))break;
			    	   if (this.placeDown(i,j))
			    	   {
			    		   blocked = false;
			    		   orientation = 2;
			    		   moved = true;
			    		   BattleScreen.messageTimer = 0;
			    		   BattleScreen.canPlace = true;
			    		   this.moveTo(i, j);
			    		   this.setFrame(this.shipType);
			    	   }
			    	   else if (this.placeRight(i,j))
			    	   {
			    		   blocked = false;
			    		   orientation = 3;
			    		   moved = true;
			    		   BattleScreen.messageTimer = 0;
			    		   BattleScreen.canPlace = true;
			    		   this.moveTo(i, j);
			    		   this.setFrame(this.shipType);
			    	   }
			    	   else if (this.placeUp(i,j))
			    	   {
			    		   blocked = false;
			    		   orientation = 0;
			    		   moved = true;
			    		   BattleScreen.messageTimer = 0;
			    		   BattleScreen.canPlace = true;
			    		   this.moveTo(i, j);
			    		   this.setFrame(this.shipType);
			    	   }
			    	   else
			    	   {
			    		   BattleScreen.messageTimer = 0;
			    		   BattleScreen.canPlace = false;
			    		   
			    	   }
			        	              
			        	
		    	 
			           		
			           break;
			           
			      
		       
		       // From 2 the order is 3, 0, 1.
		       case 2:
		      	   if (!((this.cells.length!=0)&&(i == this.cells[0][0])&&(j==this.cells[0][1])||(BattleScreen.grid[i][j]==0)
			    	  				||(BattleScreen.grid[i][j]==1)))break;
		      	   if (this.placeRight(i,j))
		    	   {
		      		 blocked = false;
		    		   orientation = 3;
		    		   moved = true;
		    		   BattleScreen.messageTimer = 0;
		    		   BattleScreen.canPlace = true;
		    		   this.moveTo(i, j);
		    		   this.setFrame(this.shipType);
		    	   }
		    	   else if (this.placeUp(i,j))
		    	   {
		    		   blocked = false;
		    		   orientation = 0;
		    		   moved = true;
		    		   BattleScreen.messageTimer = 0;
		    		   BattleScreen.canPlace = true;
		    		   this.moveTo(i, j);
		    		   this.setFrame(this.shipType);
		    	   }
		    	   else if (this.placeLeft(i,j))
		    	   {
		    		   blocked = false;
		    		   orientation = 1;
		    		   moved = true;
		    		   BattleScreen.messageTimer = 0;
		    		   BattleScreen.canPlace = true;
		    		   this.moveTo(i, j);
		    		   this.setFrame(this.shipType);
		    	   }
		    	   else
		    	   {
		    		   BattleScreen.messageTimer = 0;
		    		   BattleScreen.canPlace = false;
		    		   
		    	   }
		           
		        	                 
		        	
		     
		           break;
		           
		   }
		}
		
		// Cleared once the attempts finish, whatever state they left it in.
		blocked = false;
		
	}
	
  
    // grid values: 0 free, 1 hit unit cell, 2 occupied by a placed unit
    public final boolean placeUp(int i,int j)
    {
    	int iCount;
    	int v=this.length-1;
    	byte x = (byte)j,z = (byte) i;
    	byte[] c;
    	
    	// Row 0 has no row above to walk into, unless cancelled forces the placement.
    	if ((i == 0)&&(!this.cancelled))
    		return false;
    	// The start cell must not be a hit (1) or occupied (2) cell, unless blocked or cancelled
    	// lets it through.
    	if (((BattleScreen.grid[i][j]!=1)&&(BattleScreen.grid[i][j]!=2))||(this.blocked)||(this.cancelled))
    	{
    	try
    	{
    		// n starts at -1, so it reaches length-1 only once length free cells have been
    		// counted. v limits the scan to at most length steps.
    		int n=-1;
    		// Walks toward lower rows. From an even row the next cell keeps the column; from an
    		// odd row it moves one column right, which is the same stagger the writing loop below
    		// follows. When cancelled is set, the loop stops before its first step.
    		for (iCount=i;((iCount >= 0)&&(v >= 0)&&(!this.cancelled)); iCount--,v--)
    			{
    				if ((iCount + 1)%2!=0)
    				{
    					// An even row's last column has no cell to the right for the next odd-row
    					// step, so the scan ends there and the count decides.
    					if (j == (BattleScreen.grid[iCount].length-1))
    						{
    							if (BattleScreen.grid[iCount][j] == 0)
    								n++;
    							break;
    						}
    					if (BattleScreen.grid[iCount][j] == 0)
    						n++;
    				}
    				else if ((iCount + 1)%2==0)
    				{
    					// With blocked set, the start cell is not checked but the column still
    					// advances.
    					if (this.blocked)
    						j++;
    					else if (BattleScreen.grid[iCount][j] == 0)
						{
							n++;
    						j++;
						}
    				}
    				// After the first step n is forced to 0, so the start cell counts as one free
    				// cell whatever the grid holds there.
    				if (this.blocked) 
    				{
    					n=0;
    					this.blocked = false;
    				}
    						
    				if (n >= this.length-1) 
    					
    					break;
    				
    				
    			}
   	
    		// Example with length 3 from (5,2): row 5 is odd, so (5,2) counts and j becomes 3;
    		// (4,3) counts; (3,3) counts and j becomes 4; n reaches 2 and the scan stops. A
    		// non-free cell leaves n short, and the method returns false, setting blocked only if
    		// confirmed is true.
    		if ((n < this.length-1)&&(!this.cancelled))
    		{
    				if (this.confirmed)
    				this.blocked = true;
    			return false;
			
    		}
   		
    		// c keeps the old cells' hit flags by position along the unit, so a hit on the second
    		// cell stays on the second cell after the move.
    		c = new byte[this.length];
   		
   		if (this.cells!=null)
   			for (iCount=0;iCount < this.length;iCount++)
   			{
   				// Each old cell is released: an occupied mark (2) becomes 0, and if its gridIndex
   				// value is not yet in BattleScreen.shuffledIds it is added there and a hit mark
   				// (1) is cleared as well.
   				if (BattleScreen.grid[this.cells[iCount][0]][this.cells[iCount][1]] == 2)
   					
   					{
   						BattleScreen.grid[this.cells[iCount][0]][this.cells[iCount][1]] = 0;
   						
   					}
   					byte index = BattleScreen.gridIndex[this.cells[iCount][0]][this.cells[iCount][1]];
   					
   				if (BattleScreen.shuffledIds.indexOf(new Integer(index))==-1)
   				{
   					BattleScreen.shuffledIds.addElement(new Integer(index));
   					if (BattleScreen.grid[this.cells[iCount][0]][this.cells[iCount][1]] == 1)
   					{
   						
   						BattleScreen.grid[this.cells[iCount][0]][this.cells[iCount][1]] = 0;
   						
   						
   					}
   				}
   					c[iCount] = this.cells[iCount][2];
   					
   			}
   		
   	// The arrays are replaced only after the scan succeeded, so a scan that comes up short leaves
   	// cells and the grid as they were.
   	this.cells = new byte[this.length][3];
   	
		for (iCount=0;iCount < this.length; iCount++)
		{
			
			this.cells[iCount][0]= z;
			this.cells[iCount][1]= x;
			this.cells[iCount][2]= c[iCount];
			
			// A cell that carries a hit is marked 1 and its index is taken out of shuffledIds;
			// other cells are marked 2 only while confirmed is set.
			if (this.cells[iCount][2] == 1)
			{
				BattleScreen.grid[z][x] = 1;
				
					byte index = BattleScreen.gridIndex[z][x];
			
					if (BattleScreen.shuffledIds.indexOf(new Integer(index))!=-1)
					{
						BattleScreen.shuffledIds.removeElement(new Integer(index));	
						
					}
				
			}	
			
			 else if (this.confirmed)
   			{
				BattleScreen.grid[z][x] = 2;
	   			
   			} 	
			 
			// Same step rule as the scan: an even row goes straight up, an odd row goes up and one
			// column right. From (5,2) this writes (5,2), (4,3), (3,3).
			if((z+1)%2!=0)
				z--;
			else
				{
				 z--;
				 x++;
				}	
		
			} 	
			
    	
			// Success clears cancelled; blocked is cleared here only when confirmed is set.
			if (this.confirmed)
				this.blocked = false;
			if (this.cancelled) this.cancelled = false;
			
			return true;
    	
    	}
    	catch(Exception e)
    	{
    		// Any exception, such as an index outside the grid when cancelled skips the scan, is
    		// printed and reported as no fit; blocked is set only when confirmed is true.
    		System.out.println("Error in placement of ship  in  0 direction... "+e);
    		if (this.confirmed)
    			this.blocked = true;
    			return false;
    	}
    	}
    	return false;
    		
    }
    /**
     * Like placeUp, this walks toward lower rows, but from an even row it moves one column left
     * and from an odd row it keeps the column. A failed placement here sets blocked only when
     * confirmed is false.
     */
    public final boolean placeLeft(int i,int j)
    {	
    	int iCount;
    	int v=this.length-1;
    	byte x = (byte)j,z = (byte) i;
    	byte[] c;
    	// Row 0 is refused unless blocked or cancelled is set.
    	if ((i == 0)&&(!this.blocked)&&(!this.cancelled))
			return false;
    	if (((BattleScreen.grid[i][j]!=1)&&(BattleScreen.grid[i][j]!=2))||(this.blocked)||(this.cancelled))
    	{
    	// With blocked set, an even row's column 0 is refused because there is no column to the
    	// left to step into.
    	if ((((i+1)%2!=0)&&(j==0))&&(this.blocked)&&(!this.cancelled))
    		return false;
    	try{
    	int n=-1;
    	for (iCount=i;((iCount >= 0)&&(v >= 0)&&(!this.cancelled)); iCount--,v--)
    		{
					
    				if ((iCount + 1)%2!=0)
    				{
    					// blocked skips the start cell's check but still moves one column left,
    					// clamped at 0.
    					if (this.blocked)
    					{
    						if (--j <=0)
    							j = 0;
    					}
    					else
    					{
    						// Column 0 or row 0 ends the walk, so only the current cell can still
    						// count.
    						if ((j==0)||(iCount == 0))
							{
    						  	if (BattleScreen.grid[iCount][j] == 0)
    							{
       								n++;
       								
    							}
   								break;
							}
    						if (BattleScreen.grid[iCount][j] == 0)
    							{
    								n++;
    								// The column steps left after an even-row cell is counted; the
    								// clamp keeps it from going below 0.
    								if (--j <= 0)
    									j = 0;
    								
    							}
    					}
    				}
    				else if (((iCount + 1)%2==0)&&(BattleScreen.grid[iCount][j] == 0))
    				{
    					// An odd-row cell keeps the column and counts only when it is free.
    					n++;
    				}
    				
    					
    				
    				if (this.blocked) 
    				{
    					
    					// As in placeUp, the start cell counts once, whatever the grid holds
    					// there.
    					n=0;
    					this.blocked = false;
    				}
    						
    				if (n >= this.length-1) 
    					
    					break;
    		
    			
    		}
    	
    	// Example with length 2 from (4,3): (4,3) counts and j becomes 2, then (3,2) counts, so n
    	// reaches 1 and the placement goes ahead.
    	if ((n < this.length-1)&&(!this.cancelled))
		{
			
    		if (!this.confirmed)
    			this.blocked = true;
    		return false;
			
		}
    	// Old cells are released and their hit flags kept by position, as in placeUp.
    	c = new byte[this.length];
    	
   		
   		if (this.cells!=null)
   			for (iCount=0;iCount < this.length;iCount++)
   			{
   				if (BattleScreen.grid[this.cells[iCount][0]][this.cells[iCount][1]] == 2)
   					
   					{
   						BattleScreen.grid[this.cells[iCount][0]][this.cells[iCount][1]] = 0;
   						
   					}
   					byte index = BattleScreen.gridIndex[this.cells[iCount][0]][this.cells[iCount][1]];
   					
   				if (BattleScreen.shuffledIds.indexOf(new Integer(index))==-1)
   				{
   					BattleScreen.shuffledIds.addElement(new Integer(index));
   					if (BattleScreen.grid[this.cells[iCount][0]][this.cells[iCount][1]] == 1)
   					{
   						
   						BattleScreen.grid[this.cells[iCount][0]][this.cells[iCount][1]] = 0;
   						
   						
   					}
   				}
   					c[iCount] = this.cells[iCount][2];
   					
   			}
   		
   	this.cells = new byte[this.length][3];
  
		for (iCount=0;iCount < this.length; iCount++)
			{
			
			this.cells[iCount][0]= z;
			this.cells[iCount][1]= x;
			this.cells[iCount][2]= c[iCount];
			
			if (this.cells[iCount][2] == 1)
			{
				BattleScreen.grid[z][x] = 1;
				
					byte index = BattleScreen.gridIndex[z][x];
			
					if (BattleScreen.shuffledIds.indexOf(new Integer(index))!=-1)
					{
						BattleScreen.shuffledIds.removeElement(new Integer(index));	
						
					}
				
			}	
			
			 else if (this.confirmed)
   			{
				BattleScreen.grid[z][x] = 2;
	   			
   			} 	
			 
			// Even rows step up and one column left, odd rows go straight up; from (4,3) this
			// writes (4,3), (3,2).
			if((z+1)%2!=0)
				{
				 z--;
				 x--;
				}
			else
				z--;
				
			
		
			} 	
			
    	
			if (this.confirmed)
				this.blocked = false;
			if (this.cancelled) this.cancelled = false;
			
			return true;
    	}
    	catch(Exception e)
    	{
    		// An exception is printed and reported as no fit; here blocked is set only while
    		// confirmed is false.
    		System.out.println("Error in placement of ship  in  90 direction... "+e);
    		if (!this.confirmed)
    			this.blocked = true;
    			return false;
    	}
    		
    	}
    	 else return false;
    }
    /**
     * Walks toward higher rows, up to row 22: from an even row the next cell is one column left,
     * from an odd row the column stays. The whole body, start checks included, sits inside the
     * try, so an index outside the grid becomes a false result.
     */
    public final boolean placeDown(int i,int j)
    {
    	int iCount;
    	int v=this.length-1;
    	byte x = (byte)j,z = (byte) i;
    	try
    	{
    	int n=-1;
    	// An even row's column 0 is refused unless cancelled is set, because the first step would
    	// go left of the grid.
    	if (((i+1)%2!=0)&&(j==0)&&(!this.cancelled))
			return false;
    	if (((BattleScreen.grid[i][j]!=1)&&(BattleScreen.grid[i][j]!=2))||(this.blocked)||(this.cancelled))
    	{
    	// a two-cell unit in the first column of an even row is placed straight down
    	if ((i>=1)&&(this.length==2)&&((i+1)%2==0)&&(BattleScreen.grid[i][j] == 0)
    			&&(BattleScreen.grid[i+1][j]==0)&&(i != 22)&&(j==0)&&(!this.blocked)&&(!this.cancelled))
    	{
			// This branch needs i odd, i not 22, column 0, both (i,j) and (i+1,j) free, and
			// blocked and cancelled both false. It writes the cells straight down without scanning
			// and returns.
			byte[] d = new byte[this.length];
			
			if (this.cells!=null)
				for (int k=0;k < this.length;k++)
				{
					if (BattleScreen.grid[this.cells[k][0]][this.cells[k][1]] == 2)
					{
	    				BattleScreen.grid[this.cells[k][0]][this.cells[k][1]] = 0;
						
					}		
	    			
						byte index = BattleScreen.gridIndex[this.cells[k][0]][this.cells[k][1]];
	    				
					if (BattleScreen.shuffledIds.indexOf(new Integer(index))==-1)
					{
						BattleScreen.shuffledIds.addElement(new Integer(index));
						if (BattleScreen.grid[this.cells[k][0]][this.cells[k][1]] == 1)
						{
							
							BattleScreen.grid[this.cells[k][0]][this.cells[k][1]] = 0;
							
						}
					}
	    				
					d[k] = this.cells[k][2];
	    				
	    		}
				
			// Old cells are released as in placeUp, and the new cells keep the old hit flags by
			// position.
			this.cells = new byte[this.length][3];
			for (int k=0;k < this.length; k++)
				{
					
					this.cells[k][0]= z;
					this.cells[k][1]= x;
					this.cells[k][2]= d[k];
					
					if (this.cells[k][2] == 1)
					{
						BattleScreen.grid[z][x] = 1;
				  		
						byte index = BattleScreen.gridIndex[z][x];
				
						if (BattleScreen.shuffledIds.indexOf(new Integer(index))!=-1)
						{
							BattleScreen.shuffledIds.removeElement(new Integer(index));	
						}
					}
						
					
					 else if (this.confirmed)
		   			{
						BattleScreen.grid[z][x] = 2;
			   			
		   			} 
					 
					z++;
				} 	
			
			return true;
		}
			
		// Scans down to row 22, the last row the walk allows.
		for (iCount=i;((iCount <= 22)&&(v >= 0)&&(!this.cancelled)); iCount++,v--)
		{
			if ((iCount + 1)%2!=0)
			{
				// An even row at column 0 ends the scan, since its next step would go left of the
				// grid.
				if (j == 0)
    				{
						if (BattleScreen.grid[iCount][j] == 0)
								n++;
						break;
    					
    				}
				// blocked skips the start cell's check but still moves the column left, clamped at
				// 0.
				if (this.blocked)
				{
					if (--j <=0)
						j = 0;
				}
				else if (BattleScreen.grid[iCount][j] == 0)
    							{
    								n++;
    								if (--j <=0)
    									j = 0;
    								
    							}
			}
    		else if (((iCount + 1)%2==0)&&(BattleScreen.grid[iCount][j] == 0))
				n++;
    		
    		if (this.blocked) 
    			{
    				n=0;
    				this.blocked = false;
    			}
				
    		if (n >= this.length-1) 
    					
    		break;
    				
    				
    			}
    			
    	
    	// Example with length 3 from (2,2): (2,2) counts and j becomes 1, (3,1) counts, (4,1)
    	// counts and j becomes 0, so n reaches 2. A failure here sets blocked only when confirmed
    	// is false.
    	if ((n < this.length-1)&&(!this.cancelled))
    	{
    			
    		if (!this.confirmed)
    			this.blocked = true;
			return false;
    			
    	}
    		
    	// Releasing the old cells and carrying the hit flags works as in placeUp.
    	byte[] d = new byte[this.length];
    		
    		if (this.cells!=null)
				for (int k=0;k < this.length;k++)
				{
					if (BattleScreen.grid[this.cells[k][0]][this.cells[k][1]] == 2)
					{
    					BattleScreen.grid[this.cells[k][0]][this.cells[k][1]] = 0;
						
					}		
    			
						byte index = BattleScreen.gridIndex[this.cells[k][0]][this.cells[k][1]];
    					
						if (BattleScreen.shuffledIds.indexOf(new Integer(index))==-1)
						{
							BattleScreen.shuffledIds.addElement(new Integer(index));
							if (BattleScreen.grid[this.cells[k][0]][this.cells[k][1]] == 1)
							{
								
								BattleScreen.grid[this.cells[k][0]][this.cells[k][1]] = 0;
								
							}
						}
    					
						d[k] = this.cells[k][2];
    					
    				}
						
		this.cells = new byte[this.length][3];
		

 		for (iCount=0;iCount < this.length; iCount++)
 		{
    			   		
 			this.cells[iCount][0]= z;
    		this.cells[iCount][1]= x;
    		this.cells[iCount][2]= d[iCount];
    		 if (this.cells[iCount][2] == 1)
				{
    			 BattleScreen.grid[z][x] = 1;
					
					byte index = BattleScreen.gridIndex[z][x];
			
					if (BattleScreen.shuffledIds.indexOf(new Integer(index))!=-1)
					{
						BattleScreen.shuffledIds.removeElement(new Integer(index));	
					}
				}	
			
			 else if (this.confirmed)
   			{
				BattleScreen.grid[z][x] = 2;
	   			
   			} 	
    					
    					// Even rows step down and one column left, odd rows go straight down; from
    					// (2,2) this writes (2,2), (3,1), (4,1).
    					if((z+1)%2!=0)
    					{
    						z++;
    						x--;
    					}
    						
    					else
    						z++;
    					
    							
		} 	
			
    	
			if (this.confirmed)
				this.blocked = false;
			if (this.cancelled) this.cancelled = false;
			
			return true;
    		
    		
    
    }else return false;
    	 }catch(Exception e)
 		{
 			// Exceptions from any step, start checks included, are printed and reported as no fit.
 			System.out.println("Error in placement of ship in 180 degree  "+e);
 			if (!this.confirmed)
    			this.blocked = true;
 			return false;
 				
 		}
    }
    
    /**
     * Walks toward higher rows: from an even row the column stays, from an odd row it moves one
     * column right.
     */
    public final boolean placeRight(int i,int j)
    {
    	int iCount;
    	int v=this.length-1;
    	byte x = (byte)j,z = (byte) i;
    	// Row 22 is refused unless blocked or cancelled is set, since there is no row below to
    	// step into.
    	if ((i == 22)&&(!this.blocked)&&(!this.cancelled))
			return false;
    	// An even row's last column is refused unless cancelled is set; the last column comes from
    	// that row's own length.
    	if (((i+1)%2!=0)&&(j==BattleScreen.grid[i].length-1)&&(!this.cancelled))
    		return false;
    	if (((BattleScreen.grid[i][j]!=1)&&(BattleScreen.grid[i][j]!=2))||(this.blocked)||(this.cancelled))
    	{
    	try{
    	int n=-1;
    	for (iCount=i;((iCount <= 22)&&(v >= 0)&&(!this.cancelled)); iCount++,v--)
    		{
    				if ((iCount + 1)%2!=0)
    				{
    					// The last column of an even row ends the scan, with that cell as the
    					// final candidate.
    					if (j == (BattleScreen.grid[iCount].length-1))
    					{
    						if (BattleScreen.grid[iCount][j] == 0)
       								n++;
   							break;
    					}
    					if (BattleScreen.grid[iCount][j] == 0)
    							n++;
    				}
    				else if ((iCount + 1)%2==0)
    				{
    					// blocked skips the start cell's check but still moves the column right.
    					if (this.blocked)
    						j++;
    					else if (BattleScreen.grid[iCount][j] == 0)
							{
    							j++;
								n++;
							}
    				}
				
    				if (this.blocked) 
    				{
    					n=0;
    					this.blocked = false;
    				}
    						
    				if (n >= this.length-1) 
    					
    					break;
    				
    				
    			}
   	
    	// Example with length 2 from (3,1): (3,1) counts and j becomes 2, then (4,2) counts, so n
    	// reaches 1 and the placement goes ahead.
    	if ((n < this.length-1)&&(!this.cancelled))
    	{
    					
    		if (!this.confirmed)
    			this.blocked = true;
    		return false;
    			
    	}
    		
    	// Old cells are released and hit flags carried by position, as in the other place methods.
    	byte[] d = new byte[this.length];
    		
    		if (this.cells!=null)
				for (int k=0;k < this.length;k++)
				{
					if (BattleScreen.grid[this.cells[k][0]][this.cells[k][1]] == 2)
					{
    					BattleScreen.grid[this.cells[k][0]][this.cells[k][1]] = 0;
						
					}		
    			
						byte index = BattleScreen.gridIndex[this.cells[k][0]][this.cells[k][1]];
    					
						if (BattleScreen.shuffledIds.indexOf(new Integer(index))==-1)
						{
							BattleScreen.shuffledIds.addElement(new Integer(index));
							if (BattleScreen.grid[this.cells[k][0]][this.cells[k][1]] == 1)
							{
								
								BattleScreen.grid[this.cells[k][0]][this.cells[k][1]] = 0;
								
							}
						}
    					
						d[k] = this.cells[k][2];
    					
    				}
						
				this.cells = new byte[this.length][3];
			

 		for (iCount=0;iCount < this.length; iCount++)
 		{
    			   		
 			this.cells[iCount][0]= z;
    		this.cells[iCount][1]= x;
    		this.cells[iCount][2]= d[iCount];
    		 if (this.cells[iCount][2] == 1)
				{
    			 BattleScreen.grid[z][x] = 1;
					
					byte index = BattleScreen.gridIndex[z][x];
			
					if (BattleScreen.shuffledIds.indexOf(new Integer(index))!=-1)
					{
						BattleScreen.shuffledIds.removeElement(new Integer(index));	
					}
				}	
			
			 else if (this.confirmed)
   			{
				BattleScreen.grid[z][x] = 2;
	   			
   			} 	
    					
    					// Even rows step straight down, odd rows go down and one column right;
    					// from (3,1) this writes (3,1), (4,2).
    					if((z+1)%2!=0)
    						z++;
    					else
    					{
    						z++;
    						x++;
    					}	
    		
    				} 	
    				
    			
    				if (this.confirmed)
    					this.blocked = false;
    				if (this.cancelled) this.cancelled = false;
    				
    				return true;
    	}
    	catch(Exception e)
    	{
    		// Exceptions are printed and reported as no fit; blocked is set only while confirmed
    		// is false.
    		System.out.println("Error in placement of ship 270  "+e);
			if (!this.confirmed)
    			this.blocked = true;
    		return false;
    	}
    	
    	
    	}else return false;
    }
    
    
    /**
     * Marks the first unhit cell at the given row and column as hit and costs one health. A cell
     * already hit returns false, so repeated shots never lower health twice. A unit with no cells also
     * returns false.
     */
    public final boolean registerHit(int row,int col)
    {
    	
    	try{
    		
    		if (this.cells!=null)
    		{
    				for (int i =0;i<this.cells.length;i++)
    				{
    					if ((this.cells[i][0] == row)&&(this.cells[i][1] == col)&&(this.cells[i][2]!=1))
    					{
    						this.cells[i][2] = 1;
    						// Each cell's flag turns to 1 at most once, so health drops at most
    						// length times.
    						this.healthLeft--;
    						return true;
    								
    					}
    				
    				}
    				return false;
    		}
    		
    			return false;
    		
    	
    	}
    	
    	catch(Exception e)
    	{
    		// Any exception is printed and treated as a miss.
    		System.out.println(" Error in colosion "+e);
    		return false;
    		
    	}
    	
    }

	}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Game canvas that owns the level state: the enemy arrays for the current stage, per-group
 * formation data and the player. Screen size and the game reference are static so other classes
 * can read them without an instance.
 */
public final class GameScreen extends Canvas implements Runnable, GameData { 	



	public static int screenWidth;
	
	public static int screenHeight;	
	public boolean firing = false;
	public boolean isPaused = false;


	public static ChickenInvaders game;
	
	private Thread gameThread;	



	public Font smallFont, largeFont; 
	
	public byte nextState = 0;	
	
	public boolean running = true;
	
	

	
	public PlayerShip player; 
	



	/**
	 * Enemy slots for the current stage. initLevel replaces this array for most stages and must
	 * find it non-null on entry.
	 */
	public Enemy[] sprites;

	public BonusShip bonusShip;	
	
	/**
	 * Fixed pool of 18 Enemy2 objects; initLevel only deactivates them and never reallocates the
	 * pool.
	 */
	public Enemy2[] enemies = new Enemy2[18];
	
	public int bonus = 00;

	public int difficulty = 000;
	


	private int aliveCount = 000;
	
	/**
	 * Starts at -1 before any level is set up. Held in a byte, so the highest stage the switch
	 * handles, 120, fits under the 127 limit.
	 */
	public byte stage = -1;


	public int count;
	
	public int rowCount;
	
	public int columnCount;
	public int formationKind = 000;

	

	private boolean cleared2 = false;
	
	/**
	 * Per-group arrays, indexed by group number and reallocated by each stage that uses groups.
	 * Their length is not always groupCount: stages 2, 35 and 115 size them by count*2.
	 */
	public int xPositions[];
	public int yPositions[];
	public byte groupCount;
	public byte formationDir[];
	
	public byte directions[];
	public byte spawnCounter;
	

	private boolean cleared[];
	
	public int angles[];
	private Image bombImage;
	private Image cornerImage;
	private Image backgroundImage;

	private int animTick = 000;
	


	
	private boolean formationsHidden = false;

	
	private boolean anyActive = false; 


	private boolean autoExit = false;

	private boolean active2 = true;



	
	/**
	 * Builds the enemies for the current stage. Shared state is reset first, so each stage branch
	 * starts from zero and sets only what it needs. A stage with no matching case gets the reset
	 * state and no new sprites.
	 */
	public final void initLevel()
	{
		// Any exception during setup is logged and abandons the rest of the method. That leaves a
		// partly built level without the aliveCount and autoExit values set at the end.
		try {
			formationsHidden = false;
			cleared2 = false;
			Enemy.waveType = 0;
			Enemy.waveDone = false;
			Enemy.waveOffset = 0;
			Enemy.waveCounter = 0;
			columnCount = 000;
			formationKind = 0;
			count = 000;
			rowCount = 0;
			
			// Needs sprites to be non-null. On a first call with a null array this throws and
			// lands in the catch below.
			for(int i=0;i<sprites.length;i++)
				if(sprites[i]!=null)
					sprites[i].image = null;
			// Stages that never allocate sprites, such as the bonus-ship and default stages, keep
			// this emptied array, so enemies from the previous stage cannot reappear.
			for(int i=0;i<sprites.length;i++)
				sprites[i] = null;
			for(int i=0;i<enemies.length;i++)
				if(enemies[i]!=null)
					enemies[i].active = false;
			
			// The per-class resets run before the switch so that stage-specific values assigned
			// below are not overwritten.
			PlayerShip.reset(stage);
			Enemy.reset(stage);
			Bullet.reset(stage);
			Enemy2.reset(stage);
			EnemyShot.reset(stage);
			
			switch(stage)
			{
				case 0:
				{
					// Only stage 0 sets lives and power here; later stages keep what the player
					// already has.
					PlayerShip.lives = 4;
					player.power = 10;
					sprites = new Enemy[1];
					sprites[0] = new Enemy(this, (byte)0);
					break;
				}
				case 1:
				case 11:				
				case 21:
				case 31:				
				case 51:
				case 61:				
				case 71:
				case 81:				
				case 101:
				case 111:
				{
					Enemy.waveType = 0;
					count = 1;
					groupCount = 8;
					columnCount = 4;
					sprites = new Enemy[groupCount*columnCount];
					xPositions = new int[groupCount];
					yPositions = new int[groupCount];
					formationDir = new byte[groupCount];
					directions = new byte[groupCount];
					angles = new int[groupCount];
					cleared = new boolean[groupCount];
					int hoursdir, i3 = 0;		
					
					for (int hours=0;hours<groupCount;hours++) {
						// True for stages 1, 21, 61, 81 and 101, where (stage-1) is a multiple of
						// 20. Those stages lay groups left to right; the other stages in this case
						// mirror the order.
						if ((stage-1)%20==0)
							xPositions[hours] = hours*Enemy.span((short)1,0);
						else
							xPositions[hours] = (groupCount-1 - hours)*Enemy.span((short)1,0);
						yPositions[hours] = Enemy.span((short)1,0);
						formationDir[hours] =1;
						directions[hours] =0;
						// Raises each freshly allocated 0 entry to 1.
						angles[hours]++;
						for (hoursdir=0;hoursdir<columnCount;hoursdir++) {
							sprites[i3] = new Enemy(this,(byte)1);
							// Only draws below 5 from the 0–1000 range make the type 55 variant;
							// every other sprite gets a colour from setEnemyColor. Most stages
							// below use the same rule.
							if (randomInRange(0, 1000)<5)
							{
								sprites[i3].type = 55;
							}
							else
								setEnemyColor(sprites[i3]);
							
							sprites[i3].index= i3;
					
							sprites[i3].frame = randomInRange(0, 3);
			
							sprites[i3].heading = xPositions[hours];
						
							sprites[i3].baseY = yPositions[hours];
							// Each sprite starts one span further out than the one before. With
							// span s, sprite 0 starts at -s and sprite 31 at -32s, so all 32 enter
							// one after another.
							if ((stage-1)%20==0)
								sprites[i3].x =-(i3+1)*Enemy.span((short)1,0);
							else
								sprites[i3].x =screenHeight + i3*Enemy.span((short)1,0);
							
							sprites[i3].y = screenHeight-Enemy.span((short)1,0);						
						
							
							i3++;
						}
					}
					break;
				}
				case 30:
				case 80:
				case 110:
				{
					sprites = new Enemy[1];
					sprites[0] = new Enemy(this, (byte)10);
					break;
				}
					case 13:
					case 73:
					case 103:
				{
					if(stage == 13)
					{
						groupCount = 3; 
						count = 10;
					}
					else if(stage == 73)
					{
						groupCount = 4; 
						count = 10;
					}
					else if(stage == 103)
					{
						groupCount= 5;
						count = 12;
					}				
					// Starts at -1 so that the increment on sprite 0 makes the first group 0.
					spawnCounter = -1;
					Enemy.waveType = 0;
					sprites = new Enemy[groupCount*6];
					xPositions = new int[groupCount]; 
					yPositions = new int[groupCount]; 
					formationDir = new byte[groupCount];
					directions = new byte[groupCount];
					angles = new int[groupCount];
					cleared = new boolean[groupCount];

					int wave = 0;
					for(int index = 0; index < sprites.length; index++) 
					{						
						sprites[index] = new Enemy(this,(byte)1);						
				
						// Every sixth sprite opens a new group of six. spawnCounter, wave and
						// index/6 all step at this boundary, so they always name the same group.
						if(index%6 == 0)
						{
							spawnCounter++;
						}						
						
						if(randomInRange(0, 1000)<5)
						{
							sprites[index].type = 55;
						}
						else
						{
							// Splits the group number into colour and row: group 9 gives type 1,
							// row 1.
							sprites[index].type = spawnCounter%8;
							sprites[index].row = spawnCounter/8;
						}							
						
						
						sprites[index].index= index;
						sprites[index].frame = randomInRange(0, 3);
						sprites[index].y = -Enemy.spanY((short)1,0);						
						
						if(index%6 == 0)
						{	
							xPositions[wave] = randomInRange(screenWidth/4, screenWidth*3/4);
							yPositions[wave] = randomInRange(screenHeight/4, screenHeight*3/4);
							// Each group gets a random signed speed on both axes. The magnitude
							// comes from randomInRange(2,5) and the sign from a draw on 0–10.
							formationDir[wave]  = (byte)((randomInRange(0, 10)<=5)?randomInRange(2,5):-randomInRange(2,5));
							directions[wave] = (byte)((randomInRange(0, 10)<=5)?randomInRange(2,5):-randomInRange(2,5));
							// Counts the groups created, so after the loop Enemy.waveType equals
							// groupCount.
							Enemy.waveType++;	
							
							String lg = "waveAniType : "+Enemy.waveType;
							wave++;
						}
						
						sprites[index].heading = xPositions[index/6];
						sprites[index].baseY = yPositions[index/6];
						
						sprites[index].x = randomInRange(0, screenWidth-Enemy.span((short)1,0));						
						
					}	
					break;
				}
				case 5:
				case 53:
				case 62:
				case 88:
				{
					count = 3;	
					sprites = new Enemy[50];
					xPositions = new int[1]; 
					yPositions = new int[1]; 
					formationDir = new byte[1];
					directions = new byte[1];
					angles = new int[1];
					cleared = new boolean[1];
			
					// These branches return early and skip the shared assignments at the end of
					// initLevel, so each one sets aliveCount and autoExit itself.
					if(stage == 5) {
						directions[0] = 03;
						groupCount = 2;
						Enemy.waveType = 450;
						aliveCount = 1000;
						autoExit = true;
						return;
					}
					if(stage == 53 || stage == 88){
						directions[0] = 05;
						groupCount = 2;
						Enemy.waveType = 540;
						aliveCount = 1000;
						autoExit = true;
						return;
					}
					if(stage == 62){
						directions[0] = 05;
						groupCount = 2;
						Enemy.waveType = 360;
						aliveCount = 1000;
						autoExit = true;
						return;
					}
					break;
				}
				case 9:
				case 19:
				case 29:
				case 39:
				case 59:
				case 69:
				case 79:
				case 89:
				case 109:
				case 119:
					// Slots are allocated but not filled here, as in the other stages that set
					// animTick to 100.
					animTick = 100; 
					sprites = new Enemy[15];
					break;
				case 8:
				case 52:
				case 105:
				{
					if(stage == 8)
					{
						groupCount = 2; 
						sprites = new Enemy[groupCount*10]; 
					}
					else if(stage == 52)
					{
						groupCount = 3; 
						sprites = new Enemy[groupCount*12]; 
					}
					else if(stage == 105)
					{
						groupCount = 4; 
						sprites = new Enemy[groupCount*14]; 
					}	
				
					xPositions = new int[groupCount]; 
					yPositions = new int[groupCount]; 
					cleared = new boolean[groupCount];
					angles = new int[groupCount];

					// angles holds each group's cumulative end index in sprites: 8, 20, 36, 56,
					// giving group sizes 8, 12, 16 and 20. For every stage here the last end used
					// equals sprites.length: 20 for stage 8, 36 for 52 and 56 for 105.
					for(int i=0;i<cleared.length; i++)
					{
					
						switch(i) {
							case 0:
							{
								angles[i] = 8;
								xPositions[i] = screenWidth;	
								yPositions[i] = (screenHeight/2 + Enemy.spanY((short)1,0));	
								break;
							}
							case 1:
							{
								angles[i] = 20;								
								xPositions[i] = -Enemy.span((short)1,0)*angles[1] -Enemy.span((short)1,0)*(angles[0]/2);	
								yPositions[i] = (screenHeight/2 + Enemy.spanY((short)1,0));
								break;
							}
							case 2:
							{
								angles[i] = 36;								
								xPositions[i] = (Enemy.span((short)1,0)*angles[1])/2;	
								yPositions[i] = 0;	
								break;
							}
							case 3:
							{
								angles[i] = 56;								
								xPositions[i] = (Enemy.span((short)1,0)*angles[2])/2;	
								yPositions[i] = (screenHeight/2 + Enemy.spanY((short)1,0));
								break;
							}
						}
					}
					// index carries over between groups, so group h fills the slots from
					// angles[h-1] up to angles[h].
					int index = 000;					
					for(int hours=0;hours<cleared.length;hours++) {
						for(;index < angles[hours]; index++) {
							
							sprites[index] = new Enemy(this,(byte)1);	

							if(randomInRange(0, 1000)<5) {
								sprites[index].type = 55;
							} else {
								sprites[index].type = hours;
							}
											
							sprites[index].index= index;					
							sprites[index].frame = randomInRange(0, 3);	
							sprites[index].heading = screenWidth/2 - Enemy.span((short)1,0)/2;
							sprites[index].baseY = screenHeight/2 - Enemy.spanY((short)1,0)/2;							
							// Uses the global index, so later groups start further along. In group
							// 1 of stage 8, the first sprite (index 8) sits at xPositions[1] + 8
							// spans.
							sprites[index].x = xPositions[hours]+Enemy.span((short)1,0)*index;
							sprites[index].y = yPositions[hours];
							
						}
						index = angles[hours];
					}
					break;
				}
				
				
				
				case 64:
				case 74:
				case 84:
				case 104:
				case 114:
				case 4:
				case 14:
				case 24:
				case 34:
				case 54:
				{						
					Enemy.waveType = 0;
					count = 3;
					groupCount = 4;
					columnCount = 8;					
					
					sprites = new Enemy[groupCount*columnCount];
					xPositions = new int[groupCount]; 
					yPositions = new int[groupCount]; 
					formationDir = new byte[groupCount];
					directions = new byte[groupCount];
					angles = new int[groupCount];
					cleared = new boolean[groupCount];
					int hour, i3 = 0;
					aliveCount = 300;	
					
					// Even rows enter from the left, odd rows from the right.
					for (int hours=0;hours<groupCount;hours++) {
						xPositions[hours] = 0;						
						yPositions[hours] = Enemy.spanY((short)1,0) + hours*Enemy.spanY((short)1,0);	
						formationDir[hours] =1;
						directions[hours] =0;
						angles[hours]++;
						for (hour=0;hour<columnCount;hour++) {
							sprites[i3] = new Enemy(this,(byte)1);

							if (randomInRange(0, 1000)<5)
							{
								sprites[i3].type = 55;
							}
							else
								setEnemyColor(sprites[i3]);
							
							sprites[i3].index= i3;					
							sprites[i3].frame = randomInRange(0, 3);	

							sprites[i3].heading = xPositions[hours];
							
						
							sprites[i3].baseY = yPositions[hours];
							if (hours%2==0) {
								// (hours/2*columnCount)/4 is 0 for rows 0–1 and 2 for rows 2–3,
								// which pushes the second pair of rows two spans further out. With
								// span s, row 0 column 0 starts at -16s and row 2 column 0 at
								// -20s.
								sprites[i3].x =-((columnCount-hour)*Enemy.span((short)1,0) + ((hours/2*columnCount)/4)*Enemy.span((short)1,0))*2;
								sprites[i3].y = yPositions[hours] - Enemy.spanY((short)1,0);
							} else {
								sprites[i3].x =screenWidth + (hour*Enemy.span((short)1,0) + ((hours/2*columnCount)/4)*Enemy.span((short)1,0))*2;
								sprites[i3].y = yPositions[hours] - Enemy.spanY((short)1,0);																						
							}
							
							i3++;							
						}
					}
						aliveCount = 500;	
					break;
				}
				case 12:
				case 82:
				{
					rowCount = 48;					
					
					switch(stage)
					{
						case 12:
						{
							count = 1;
							break;
						}

						case 82:
						{
							count = 2;
							break;
						}
					}
					
					// 48 slots whose frames alternate between 0 and 3.
					sprites = new Enemy[rowCount];
					for(int index=0; index<sprites.length; index++)
					{
						sprites[index] = new Enemy(this,(byte)1);							
						if (randomInRange(0, 1000)<5)
						{
							sprites[index].type = 55;							
						}
						else
						setEnemyColor(sprites[index]);
									
						sprites[index].index= index;
						
						if(index%2 == 0)
							sprites[index].frame = 0;
						else
							sprites[index].frame = 3;

					}
					// Called only after all 48 sprites exist, since it works on the whole array.
					layoutAliens();
					break;
				}				
				case  6:	
				case 26:
				case 36:			
				case 56:
				case 66:
				case 76:
				case 86:	
				case 106:
				case 116:
				{				
					animTick = 100; 
					// The 15 slots stay null here; this stage creates no enemies in initLevel.
					sprites = new Enemy[15];  
					Enemy.waveType = randomInRange(0, 5); 
					break;
				}
				case 7:
				case 17:
				case 27:
				case 37:				
				case 57:
				case 67:
				case 77:
				case 87:	
				case 107:
				case 117:
				{
					Enemy.waveType = 0;
					count = 3;
					groupCount = 8;
					columnCount = 4;
					
					sprites = new Enemy[groupCount*columnCount];
					xPositions = new int[groupCount]; 
					yPositions = new int[groupCount]; 
					formationDir = new byte[groupCount];
					directions = new byte[groupCount];
					angles = new int[groupCount];
					cleared = new boolean[groupCount];
					int hour2, i33 = 0;		
					
					for (int hours=0;hours<groupCount;hours++) {
						xPositions[hours] = hours*Enemy.span((short)1,0);
						yPositions[hours] = Enemy.span((short)1,0);	
						formationDir[hours] =1;
						directions[hours] =0;
						angles[hours]++;
						for (hour2=0;hour2<columnCount;hour2++) {
							sprites[i33] = new Enemy(this,(byte)1);

							if (randomInRange(0, 1000)<5)
							{
								sprites[i33].type = 55;
							}
							else
								setEnemyColor(sprites[i33]);
							
							sprites[i33].index= i33;					
							sprites[i33].frame = randomInRange(0, 3);	

							sprites[i33].heading = xPositions[hours];										
							sprites[i33].baseY = yPositions[hours];

							// Rows 0–3 enter from the left and rows 4–7 from the right, as mirror
							// images. Left row h starts (6-2h)+column+1 spans out and h+2 rows
							// down. Right row h starts (h-4)*2+column spans past the edge and 9-h
							// rows down. For example, row 0 column 0 starts at -7 spans, and row 4
							// column 0 starts at the right edge.
							if (hours<4) {
								sprites[i33].x =-((6-hours*2)*Enemy.span((short)1,0)) - (hour2+1)*Enemy.span((short)1,0);														
								sprites[i33].y = yPositions[hours] + (hours+2)*Enemy.spanY((short)1,0);
							} else {
								sprites[i33].x = screenWidth + ((hours-4)*2)*Enemy.span((short)1,0) + hour2*Enemy.span((short)1,0);
								sprites[i33].y = yPositions[hours] + (9-hours)*Enemy.spanY((short)1,0);
							}
							
							i33++;
						}
					}
					break;
				}
				case 65:
				case 113:
				case 32:
				{
					switch(stage) {
						case 32:
						{
							rowCount = 2;
							count = 10;
							break;
						}
						case 65:
						{
							rowCount = 3;
							count = 15;													
							break;
						}	
						case 113:
						{
							rowCount = 4;
							count = 20;
							break;
						}				
				}					
					sprites = new Enemy[rowCount];
						
					for(int index=0; index<sprites.length; index++) 
					{
						sprites[index] = new Enemy(this,(byte)1);		

						setEnemyColor(sprites[index]);
						sprites[index].index= index;
						sprites[index].frame = randomInRange(0, 4);		
						
						sprites[index].moveMode = randomInRange(0, 4);
						
						sprites[index].moveMode = 3;

						// Each mode starts the sprite two sprite-spans beyond one screen edge: 0
						// left, 1 right, 2 top, 3 bottom.
						switch(sprites[index].moveMode) {
							case 0:
							{
								sprites[index].x = -Enemy.span((short)sprites[index].spriteWidth, 
										sprites[index].spriteHeight)*2;
								sprites[index].y = randomInRange(0, screenHeight - 
										Enemy.spanY((short)sprites[index].spriteWidth, sprites[index].spriteHeight) );
								break;
							}
							case 1:
							{
								sprites[index].x = screenWidth + Enemy.span((short)sprites[index].spriteWidth, 
										sprites[index].spriteHeight)*2;
								sprites[index].y = randomInRange(0, screenHeight - 
										Enemy.spanY( (short)sprites[index].spriteWidth, sprites[index].spriteHeight) );
								break;
							}
							case 2:
							{
								sprites[index].x = randomInRange(0, screenWidth );
								sprites[index].y = -Enemy.spanY((short)sprites[index].spriteWidth, 
										sprites[index].spriteHeight)*2;
								break;
							}
							case 3:
							{
								sprites[index].x = randomInRange(0, screenWidth/2);
								sprites[index].y = screenHeight + Enemy.spanY((short)sprites[index].spriteWidth, 
										sprites[index].spriteHeight)*2;
								break;
							}
						}							
					}	
					break;
				}
				case 18:
				case 75:
				{					
					
					switch(stage) {
						case 18:
						{
							columnCount = 12;
							break;
						}
						case 75:
						{
							columnCount = 20;
							break;
						}						
					}
					Enemy.waveType = 0;
					count = 4;
					groupCount = 1;

					sprites = new Enemy[groupCount*columnCount];
					xPositions = new int[groupCount]; 
					yPositions = new int[groupCount]; 
					formationDir = new byte[groupCount];
					angles = new int[groupCount];
					cleared = new boolean[groupCount];

					int index = 0;					
					for(int hours=0;hours<groupCount;hours++) {
						xPositions[hours] = (screenWidth-Enemy.span((short)1,0))/2;						
						yPositions[hours] = (screenHeight-Enemy.span((short)1,0))/2;
						formationDir[hours] = (byte)Enemy.waveType;		
						
						// Used as the vertical offset of the entry line from the group centre:
						// half the screen width less one span.
						angles[hours] = screenWidth/2 - Enemy.span((short)1,0);
						
						for(int jindex=0; jindex<columnCount; jindex++)
						{
							sprites[index] = new Enemy(this,(byte)1);
							setEnemyColor(sprites[index]);
							sprites[index].index= index;
							sprites[index].frame = randomInRange(0 , 3);
							
							switch(Enemy.waveType) {							
								case 0:{							
									sprites[index].heading = 270;									
									sprites[index].baseY = 1;
									// Sprites queue off the left edge one span apart: sprite 0 at
									// -s, sprite 11 at -12s.
									sprites[index].x = -(index+1)*Enemy.span((short)1,0);
									sprites[index].y = yPositions[hours] - angles[hours];		
									break;
								}
								case 1:{							
									sprites[index].heading = 90;									
									sprites[index].baseY = -1;
									sprites[index].x = -(index+1)*Enemy.span((short)1,0);
									sprites[index].y = yPositions[hours] + angles[hours];								
									break;
								}
								case 2:{							
									sprites[index].heading = 270;									
									sprites[index].baseY = -1;
									sprites[index].x = screenWidth + index*Enemy.span((short)1,0);
									sprites[index].y = yPositions[hours] - angles[hours];		
									break;
								}	
								case 3:{							
									sprites[index].heading = 90;									
									sprites[index].baseY = 1;
									sprites[index].x = screenWidth + index*Enemy.span((short)1,0);
									sprites[index].y = yPositions[hours] + angles[hours];								
									break;
								}		
							}
							index++;
						}
						Enemy.waveType++;						
					}
					break;					
				}
				case 28:
				case 58:
				case 102:
				case 118:
				{
				Enemy.waveType = 0;
				switch(stage)
				{
					case 28:
					{
						count = 10;
						groupCount = 3; 
						columnCount = 9; 
						
						break;
					}
					case 58:
					{
						count = 10;
						groupCount = 3; 
						columnCount =12;
						break;
					}
					case 102:
					{						
						count = 10;
						groupCount = 3; 
						columnCount = 12; 
						break;
					}			
					case 118:
					{						
						count = 10;
						groupCount = 3; 
						columnCount = 16;
						break;
					}
				}
				// The same grouping as the six-per-group stages, but groups are columnCount long.
				// Sprite i belongs to group i/columnCount; with 12 columns, sprite 25 is in group
				// 2.
				spawnCounter = -1;
					
				sprites = new Enemy[groupCount*columnCount];
				xPositions = new int[groupCount]; 
				yPositions = new int[groupCount]; 
				formationDir = new byte[groupCount];
				directions = new byte[groupCount];
				angles = new int[groupCount];
				cleared = new boolean[groupCount];

				int index = 0;		
					
				for(int i=0; i<sprites.length; i++)
				{
					sprites[i] = new Enemy(this,(byte)1);			
												
					if(i%columnCount == 0)
					{
						spawnCounter++;
					}	
						
						
					if(randomInRange(0, 1000)<5)
					{
						sprites[i].type = 55;
						
					}
					else
					{
						sprites[i].type = spawnCounter%8;
						sprites[i].row = spawnCounter/8;
					}	
					
					// Stage 118 overrides the random type, so every sprite is type 55.
					if(stage == 118)
						sprites[i].type = 55;
										
					sprites[i].index= i;
					sprites[i].frame = randomInRange(0, 3);
					sprites[i].y = -Enemy.spanY((short)1,0);						
					
					if(i%columnCount == 0)
					{	
						xPositions[index] = randomInRange(screenWidth/4, screenWidth*3/4);
						yPositions[index] = randomInRange(screenHeight/4, screenHeight*3/4);
						formationDir[index]  = (byte)((randomInRange(0, 10)<=5)?randomInRange(1,4):-randomInRange(1,4));								
						directions[index] = (byte)((randomInRange(0, 10)<=5)?randomInRange(1,4):-randomInRange(1,4));	
						Enemy.waveType++;						
						index++;
					}
					
					sprites[i].heading = xPositions[i/columnCount];
					sprites[i].baseY = yPositions[i/columnCount];																
					sprites[i].x = randomInRange(0, screenWidth-Enemy.span((short)1,0));							
					
				}	
				break;
				}
				case 2:
				case 35:
				case 115:
				{		
					switch(stage) 
					{
						case 2:
						{
							count = 4;
							groupCount = 1; 
							columnCount = 16; 
							// Holds one entry code (1–4) per group, read in order through
							// Enemy.waveType, which counts the groups processed. Only the first
							// groupCount entries are read here.
							formationDir = new byte[count];
							
							formationDir[0] = 1;				
							formationDir[1] = 2;
							formationDir[2] = 3;							
							formationDir[3] = 4;
							break;
						}
						case 35:
						{
							count = 8;
							groupCount = 2; 
							columnCount = 10; 
							formationDir = new byte[count];
							
							formationDir[0] = 1;				
							formationDir[1] = 3;
							formationDir[2] = 2;							
							formationDir[3] = 4;
							formationDir[4] = 1;				
							formationDir[5] = 3;
							formationDir[6] = 2;							
							formationDir[7] = 4;
							break;
						}
						case 115: 
						{
							count = 8;
							groupCount = 2; 
							columnCount = 14; 
							formationDir = new byte[count];
							
							formationDir[0] = 1;				
							formationDir[1] = 4;
							formationDir[2] = 2;							
							formationDir[3] = 3;
							formationDir[4] = 1;				
							formationDir[5] = 4;
							formationDir[6] = 2;							
							formationDir[7] = 3;
							break;
						}
					}
					Enemy.waveType = 0;
					sprites = new Enemy[groupCount*columnCount];
					xPositions = new int[count*2]; 
					yPositions = new int[count*2]; 
					directions = new byte[groupCount*2];
					angles = new int[count*2];
					cleared = new boolean[groupCount];

					int index = 0;					
					for(int hours=0;hours<groupCount;hours++) {	
						
						setSpawnPosition(formationDir[Enemy.waveType], hours);						
						
						for(int jindex=0; jindex<columnCount; jindex++) {
							sprites[index] = new Enemy(this,(byte)1);
							
							// The first two sprites of each group are types 5 and 6. The others
							// keep their default type unless the rare draw makes them 55.
							if (jindex==0) {
								sprites[index].type = 5;								
							} else if (jindex==1) {
								sprites[index].type = 6;
							} else {
								if(randomInRange(0, 1000)<5)
								{
									sprites[index].type = 55;									
								}
							}
							
							// Stage 115 forces every sprite to 55, including the two leaders.
							if(stage == 115)
							{
								sprites[index].type = 55;								
							}
							sprites[index].index= index;
							sprites[index].frame = randomInRange(0 , 3);
							sprites[index].heading = formationDir[Enemy.waveType];						
							// Groups queue along the top, to the right of the screen: column j
							// starts j+1 spans past the right edge.
							sprites[index].x = (screenWidth + Enemy.span((short)1,0)*(jindex+1));
							sprites[index].y = 0;
						
							index++;
						}
						cleared[hours] = false;						
						Enemy.waveType++;						
					}	
					break;				
				}
				case 15:
				case 25:
				case 72:
				{
					switch(stage) {
						case 15:
						{
							count = 12;
							break;
						}
						case 25:
						{
							count = 20;												
							break;
						}	
						case 72:
						{
							count = 20;
							break;
						}				
				}	
					animTick = 100; 
					sprites = new Enemy[count];
					break;
				}
				case 33:
				case 68:
				case 83:
				{
					if(stage == 33) {
						groupCount = 10; 
					} else if(stage == 68) {
						groupCount = 12; 
					} else if(stage == 83) {
						groupCount = 15;
					}
					
					sprites = new Enemy[groupCount*6];
					xPositions = new int[groupCount];
					yPositions = new int[groupCount];
					formationDir = new byte[groupCount];
					directions = new byte[groupCount];
					angles = new int[groupCount];	
					cleared = new boolean[groupCount];

					int index = 0;		
					int i2 = 0;	
					
					for(int i=0; i<sprites.length/groupCount; i++)
					{
						sprites[i] = new Enemy(this,(byte)1);
						setEnemyColor(sprites[i]);
						sprites[i].index= i;
						sprites[i].frame = randomInRange(0, 3);

						if(i%6 == 0)
						{						
							xPositions[i2] = randomInRange(screenWidth/4, screenWidth*3/4);
							yPositions[i2] = 0;
							formationDir[i2]  = 0;
							if(stage == 33)
							{
								directions[i2] = 2;
							}
							else if(stage == 68)
							{
								directions[i2] = 4;
							}
							else if(stage == 83)
							{
								directions[i2] = 5;
							}
							angles[0] = i2;
							i2++;
						}
						
						sprites[i].heading = xPositions[i/6];
						sprites[i].baseY = yPositions[i/6];						
																		
						// Entry side depends on position in the group. i = 0 and 3 drop from the
						// top at the group x, other even i come from the bottom-left and odd i
						// from the bottom-right. index steps only on the left branch, so i=1 and
						// i=2 share the first bottom slot, and i=5 starts 4 spanY below the bottom
						// edge.
						if(i%3 == 0 )
						{							
							sprites[i].x = xPositions[i/6];
							sprites[i].y = -Enemy.spanY((short)1,0);
						}
						else if(i%2 == 0)
						{
							sprites[i].x = 0;
							sprites[i].y = screenHeight +Enemy.spanY((short)1,0) * index*2;
							
							index++;
						}
						else
						{
							sprites[i].x = screenWidth - Enemy.span((short)1,0);
							sprites[i].y = screenHeight +Enemy.spanY((short)1,0) * index*2;
						}
					}	
					break;
				}
				case 22:
				case 38:
				case 63:
				{
					Enemy.waveType = 0;
					switch(stage)
					{
						case 22:
						{
							count = 10;
							columnCount = 5; 
							break;
						}
						case 38:
						{
							count = 11;
							columnCount = 6; 
							break;
						}
						case 63:
						{
							count = 12;
							columnCount = 8; 
							break;
						}
					}
					spawnCounter = -1;
					rowCount = 3;
					// Every group gets this same value, two spans, stored in angles.
					formationKind = 2*Enemy.span((short)1,0);
					
					sprites = new Enemy[rowCount*columnCount];
					xPositions = new int[rowCount]; 
					yPositions = new int[rowCount]; 
					angles = new int[rowCount];
					cleared = new boolean[rowCount];

					int index = 0;						
					
					for(int i=0; i<sprites.length; i++)
					{
						sprites[i] = new Enemy(this,(byte)1);
						if(i%columnCount == 0)
						{
							spawnCounter++;
						}	
											
						
						if(randomInRange(0, 1000)<5)
						{
							sprites[i].type = 55;
						}
						else
						{
							sprites[i].type = spawnCounter%8;
							sprites[i].row = spawnCounter/8;
						}						

						if(stage>110)
							sprites[i].type = 55;
						
						sprites[i].index= i;
						sprites[i].frame = randomInRange(0, 3);


						sprites[i].x = randomInRange(0, screenWidth -Enemy.span((short)1,0));
						sprites[i].y = -Enemy.spanY((short)1,0);
						
						if(i%columnCount == 0)
						{	
							xPositions[index] = randomInRange(screenWidth/4, screenWidth*3/4);
							yPositions[index] = randomInRange(screenHeight/4, screenHeight*3/4) - Enemy.spanY((short)1,0);
							angles[index] = formationKind;
							Enemy.waveType++;
							index++;
						}
						
						sprites[i].heading = xPositions[i/columnCount];
						sprites[i].baseY = yPositions[i/columnCount];	
																	
					}	
					break;
				}
				case 23:
				case 78:
				case 112:
				{
					switch(stage) {
						case 23:
						{
							count = 20;
							break;
						}
						case 78:
						{
							count = 35;										
							break;
						}	
						case 112:
						{
							count = 40;
							break;
						}				

					}
					// Always 20 slots, whatever count is (20, 35 or 40).
					sprites = new Enemy[20];
					 
					break;					
				}
				case 3:
				case 55:
				case 85:
				case 108:
				{
					switch(stage) {
						case 3:
						{
							count = 20;
							break;
						}
						case 55:
						{
							count = 30;
							break;
						}
						case 85:
						{
							count = 40;
							break;
						}
						case 108:
						{
							count = 50;
							break;
						}
					}
					animTick = 100;
					sprites = new Enemy[16];
					break;
				}
				case 10:
				{
					bonusShip = new BonusShip(this, (byte)1, randomInRange(0, screenWidth-60), -60, 50, 60, (byte)4, (byte)0, (byte)3, 20000);
					break;
				}
				case 20:
				{
					sprites = new Enemy[1];
					sprites[0] = new Enemy(this, (byte)8);
					break;
				}
				case 40:
				{
					bonusShip = new BonusShip(this, (byte)4, randomInRange(4, screenWidth-60), -60, 50, 60, (byte)4, (byte)0, (byte)3, 80000);
					break;
				}
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
				case 47:
				case 48:
				case 49:
				{
					sprites = new Enemy[15];
					Enemy.waveType = 5;
					break;
				}
				case 50:
				{
					sprites = new Enemy[1];
					sprites[0] = new Enemy(this, (byte)9);
					break;
				}
				case 60:
				case 90:
				{
					sprites = new Enemy[2];
					sprites[0] = new Enemy(this, (byte)0);
					sprites[1] = new Enemy(this, (byte)0);
					break;
				}
				case 70:
				{
					bonusShip = new BonusShip(this, (byte)7, randomInRange(4, screenWidth-60), -60, 50, 60, (byte)4, (byte)0, (byte)3, 140000);
					break;
				}
				case 91:
				case 92:
				case 93:
				case 94:
				case 95:
				case 96:
				case 97:
				case 98:
				case 99:
				{
					sprites = new Enemy[20];
					animTick = 100;
					Enemy.waveType = randomInRange(0, 5);
					break;
				}
				case 100:
				{
					bonusShip = new BonusShip(this, (byte)10, randomInRange(4, screenWidth-60), -60, 50, 60, (byte)4, (byte)0, (byte)3, 180000);
					break;
				}
				case 120:
				{
					bonusShip = new BonusShip(this, (byte)12, 0, -57, screenWidth, 57, (byte)3, (byte)0, (byte)3, 400000);
					break;
				}
				default:
					break;
			}	
			
			// Runs after every break, so any aliveCount set in a stage branch is replaced by 1000.
			// Apart from an exception, only the early returns in the 5/53/62/88 branch skip it.
			aliveCount = 1000;
			autoExit = true;
			
		} catch(Exception tlk) {
			System.out.println("Initialise Level "+tlk.toString());
			tlk.printStackTrace();
		}
	}	

}

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Canvas that drives splash, menus, settings, name entry, credits and gameplay, dispatching keys
 * by screenState. It persists language, game state and high scores in the RMS stores "CILang",
 * "CIData" and "CIScore".
 */
public final class GameScreen extends Canvas implements Runnable, GameData {
	/** Width of this game's screen display */
	public static int screenWidth;
	/** Height of this game's screen display */
	public static int screenHeight;
	/**
	 * Val that helps control weapon firing rate for macha gun
	 */
	public boolean firing = false;	
	
	/** Reference to the midlet class */ 
	public static ChickenInvaders game; 
	 
	/** The current state of the game screen */ 
	public byte screenState = 0;
	/** The current state of the menu screen */
	public byte menuState = 0; 
	/** Whether a saved game can be continued */
	private boolean canContinue = true;
	/** Set when the options screen was opened from a running game */
	private boolean needsRedraw = false;

	/** Ref to the player ship */
	public PlayerShip player; 
	/** Most recently created shot */
	public EnemyShot currentShot;
	/** Array that holds player shots when fired */
	public Vector shots = new Vector();
	
	/** Score counter */
	public int score = 0; 
	/** Level counter */
	public int level = 0; 
	/** Difficulty counter */
	public int difficulty = 0;
	/** Language configuration */
	public int language = 0; 
	/** Language highlighted in the language list */
	public int languageIndex = 0;
	/** Val to hold current player ship direction */
	public short shipDirection = 0; 
	/** Sound toggle highlighted on the settings screen */
	private byte frame;
	private byte difficulty2 = 0;
	/** Game state cycle counter */
	public byte cycleCount = 0;
	/** What wave of aliens we are fighting */
	public byte stage = -1; 
	/** Sound on/off setting */
	public boolean active = true; 
	 
	/** Menu tabIndex val */
	private int menuIndex;
	/** Option currently highlighted on the options screen */
	private int hitCount; 
	/** Option chosen on the options screen */
	private int highlightOption; 
	/** Val to control editing mode */
	private int editMode = 0;
	/** Intro length in frames */
	private byte menuItemHeight = 30;
	/** Time lapse between intro screen fades */
	private byte introFrames = 30;
	private int scrollOffsetA = 0;
	private int coinCount = 0;
	private int chickenCount = 0;
	private int extraOffset = 0;

	/** Membered image refs */
	private Image digitSprite, continueButton, helpImage, indicatorImage, bombImage, bottomBarFront2, backImage, hudRight;
	
	/** Game audio controller */
	public SoundPlayer actionHandler;
	 
	/** Name being typed on the text box screen */
	public StringBuffer inputBuffer = new StringBuffer("");
	/** Letters and numbers that make up a row */
	public String[] alphabetRows = { "ABCDEFGHIJK", "LMNOPQRSTUV", "WXYZ" };
	/** Row index To display to the user */
	public short charRow = 1; 
	/** Column index To display to the user */
	public short charColumn = 5;
	
	/** Stores launching time of the machine gun */
	public long lastFireTime;
	/** Tracks time elapsed since last weapon firing */
	public long elapsedTime = 0;
	/** Val that will tell system if first key was pressed */
	private boolean firstKey = true; 
	/** Frames lapse counter for handling weapon firing rate of machine gun */
	public byte frameCounter = 0;
	
	
	/** Difficulty row highlighted on the options screen */
	public int bonusCount;
	/** Difficulty chosen on the options screen */
	public int highlightRowB;
	
	/** Text shown on the credits screen */
	private String creditsText;

	/**
	 * Number of lines the credits text scrolls per page key.
	 */
	private byte maxLines;
	private boolean canMoveRight;
	private boolean canMoveLeft;
	/** Scroll position of the credits text */
	public int actionsDone;
	/** Loaded text strings; entries 21 to 32 make up the credits */
	public static String[] creditLines;

	

/** Keypressed event handler */
	public final void keyPressed(int keyCode)
	{
	    // Select keys count only while firstKey is set
	    if ((keyCode == 53 || keyCode == -20) && !firstKey)
	        return;
	    firstKey = false;

	    switch (screenState) {
	    case 1: // Splash screen
	    	// Go to menu screen on pressing fire
	    	switch(keyCode){
				case -22:
				case -20:
				case 53:
					// introFrames and menuItemHeight both start at 30, so the splash accepts
					// select only while the two are equal. introFrames is reset to 0 when leaving.
					if(introFrames == menuItemHeight){
						loadScreenAssets(4,menuState);
						
						// Next screen to display
						screenState = 4;
						
						// Free image
						bombImage = null;
							
						// Reset intro frame for later use
						introFrames = 0;
						chickenCount = 0; 
						extraOffset  = 0;
						coinCount = 0;
						scrollOffsetA = 0;
					}
	    	}
	        break;
	    	
	    case 4: // Main menu
	    	handleMainMenuKey(keyCode);
	        break;
	        
	    case 5: // Options screen
	    	handleOptionsKey(keyCode);
			break;

	    case 9: // Game screen
	    	handleGameKey(keyCode);
			break;
	        
	    case 10: // Settings screen
	    	switch(keyCode){
	    		case -5:
	    		case 54:
	    			if(editMode == 0)
	    				frame = frame == 1 ? (byte)0 : (byte)1;
	    			else
	    				languageIndex = (++languageIndex) == languageNames.length  ? 0 : languageIndex;
	    			break; 
	    		case -2:
	    		case 52:
	    			if(editMode == 0)
	    				frame = frame == 0 ? (byte)1 : (byte)0;
	    			else
	    				languageIndex = (--languageIndex)  < 0 ? languageNames.length - 1 : languageIndex;
	    			break;
	    		case -1:
	    			editMode = editMode == 1 ? 0 : 1;
	    			break;
	    		case -6:
	    			editMode = editMode == 0 ? 1 : 0;
	    			break; 
	    		case -21:
	    			
	    			if(language != languageIndex){
	    				// Copy language index to language
	    				language = languageIndex;
	    				
	    				// Dropping these images makes them reload in the newly chosen language.
	    				// syncLanguage(2) then stores the choice and reloads the texts.
	    				continueButton = null;
	    				digitSprite = null;
	    				indicatorImage = null; 
	    				helpImage = null;
	    				
	    				// Language in effect at game runtime
	    				syncLanguage(2);
	    			}
	    			
	    			// Load previous settings
	    			if(frame == 0)
	    				active = false;
	    			else
	    				active = true; 
	    				    						    				
	    			// Commit sound settings
	    			applySoundSetting(2); 
	    			
	    			// Then go back to previous screen
	    			loadScreenAssets(4,menuState);
					
					// Next screen to display
					screenState = 4;
	    			break;
	    	}
	    	break;

	    case 11: // Notice screen
	    	if(keyCode == -21){
	    		// Go to next screen
	    		loadScreenAssets(4,menuState);
	    		screenState = 4;
	    	}
	    	break;
	    
	    case 12: // Highscore screen
	    	switch(keyCode){
		    	case -20:
		    	case 53:
		    		// Go to respective screen
		    		loadScreenAssets(4,menuState);
		    		screenState = 4;
		    	break; 
	    	}
	    	break;
	        
	    case 14: // Credits screen
	    	// Soft keys effect only 
	    	if(keyCode == -21)
	    	{
	    			loadScreenAssets(4,menuState);
	        		screenState = 4;
	    	}

	    	// Pages the credits text by maxLines, only when canMoveLeft or canMoveRight allows it.
	    	if(keyCode == -1){
    			if(canMoveLeft)
    				actionsDone -= maxLines;
    		}else if(keyCode == -6){
    			if(canMoveRight)
    				actionsDone += maxLines;
    		}
	    	break;

	    case 15: // Language selection screen
	    	switch(keyCode){
	    		case -20:
	    		case 53:
	    			language = languageIndex;
	    			syncLanguage(1);
	    			break;
	    		case -6:
	    		case 56:
	    			languageIndex = (++languageIndex) == languageNames.length  ? 0 : languageIndex;
	    			break;
	    		case -1:
	    		case 50:
	    			languageIndex = (--languageIndex)  < 0 ? languageNames.length - 1 : languageIndex;
	    			break;
	    	}
	    	break;

	    case 16: // Text box screen
	    	switch(keyCode){
		    	case -1: 
		    		if(charRow > 0)
		    			charRow--;
		    		break;
		    	case -6: 
		    		if(charRow < 1)
		    			charRow++;
		    		else if(charColumn < 3 && charRow == 1){ // Last row only has four letters
		    			charRow++;
		    		}else if(charRow == 1){ // Clamp to the last letter of the last row
		    			charRow++; 
		    			charColumn = 3;
		    		}
		    	    break; 	 
		    	case -2: 
		    		if(charColumn > 0)
		    			charColumn--;
		    		break;	    	
		    	case -5: 
		    		// Columns stop at 10 on the full rows and at 3 on the short last row.
		    		if(charColumn < 10 && charRow <= 1)
		    			charColumn++;
		    		else if(charColumn < 3 && charRow == 2)
		    			charColumn++;
		    	    break; 
		    	case -20:
		    		// Don't add if length is greater than 5
		    		if(inputBuffer.length() < 5)
			    		inputBuffer.append(alphabetRows[charRow].substring(charColumn, charColumn + 1));
		    	break;
		    	case -21: 
		    		// Commit changes to score system
		    		insertScore();
		    		
		    		// Then save it on gameload
		    		saveGame(true);
		    		
		    		needsRedraw = false;
		    		
		    		// Go to respective screen
		    		loadScreenAssets(4,4);
		    		screenState = 4;
		    		
		    	break; 
		    	case -22:
		    		if(inputBuffer.length() > 0)
			    		inputBuffer.deleteCharAt(inputBuffer.length()-1);
		    		break;
	    	}
	    	break;
	    }
	}

	/** Keyreleased event handler */
	public final void keyReleased(int keyCode) {
		
		switch (keyCode) {
		case -21:
		case -20:
		case 53:		
			// Handle special weapon firing rate
			if(screenState == 9)
				if(menuState == 2 || menuState == 0)
					firing  = false;
			break;
		default:
			// Stop player moving 
			if(player != null){
				player.moving = false;
				player.moveTimer = 0;
			}
			break;
		}
	}

	/** Unused virtual key strokes */
	public final void keyRepeated(int keyCode) {

	}

	private void handleMainMenuKey(int keyCode){
		 switch(keyCode){
	    	case -1: 
	    		menuIndex--;
	    		// The menu index wraps within 0 to 4 in both directions.
	    		if(menuIndex == -1){
	    			menuIndex = 4;
	    			return;
	    		}
	    	break; 
	    	case -6:
	    		menuIndex++;
	    		if(menuIndex == 5){
	    			menuIndex = 0;
	    			return;
	    		}
	    	break; 	    	
	    	
	    	case -21:
	    		// Exit midlet
	    		game.exitMIDlet();
	    		break;
	    	case -20:
	    	case 53:	    		
	    		switch(menuIndex){
	    		case 0: // Start new game 	    		
	    			
	    			// Reads only the continue flag. If no game can be continued, option 0 (new
	    			// game) is highlighted, otherwise option 1.
	    			loadGame(false);
	    			if(!canContinue){	
	    				highlightOption  = 0;
	    				hitCount = 0;
	    			}else{
	    				highlightOption  = 1;
	    				hitCount = 1;
	    			}
    				highlightRowB  = difficulty;

    				// Load next screen to display
	    			loadScreenAssets(5,menuState);
					
					// Next screen to display
					screenState = 5;
					return;
					
	    			case 1: // Highscores
	    					loadScores();
	    					
	    					// Then display scores
	    					loadScreenAssets(12,menuState);
	    			
	    					// Then set screen to switch to
	    					screenState = 12;
	    					return;	    			
	    				case 2: // Settings
	    	    			languageIndex = language; 
	    	    			
	    					frame = (byte)(active ? 1 : 0);
	    					
	    	    			// Load next screen to display
	    	    			loadScreenAssets(10,menuState);
	    					
	    					// Next screen to display
	    					screenState = 10;
	    							    			
	    					editMode = 0;
	    					return;	    				
	    				case 3: // Notice
	    					loadScreenAssets(11,menuState);
	    	    			
	    					screenState = 11;
	    					
	    					return;
	    				case 4:
	    					StringBuffer details = new StringBuffer();
	    					// Joins entries 21 to 32, twelve lines, each prefixed with "* " and
	    					// separated by "~~", with no separator after the last.
	    					for(int i=21;i<=32;i++){
	    						if(i == 32){
	    							details.append("* "+GameScreen.creditLines[i]);
	    						}else
	    							details.append("* "+GameScreen.creditLines[i]+"~~");
	    					}
	    					creditsText = details.toString();
	    					
	    			    	loadScreenAssets(14,menuState);
	    			    	
	    			    	initTextState();
	    			    	
	    	    			// Then set screen to jump to
	    			    	screenState = 14;	    			    					   	    
	    					break;
	    			}
	    			break;
	    	}
	}
	
	private void handleOptionsKey(int keyCode){
		switch (keyCode) {
		
		case -22:

			// Stop music if on
			actionHandler.stopSound();
			
			// Option 0 starts a fresh game. Any other option applies the chosen difficulty before
			// continuing the saved game.
			if(highlightOption == 0){ // It's to start a new game				
				
				// Start new game
				startGameAsync(false);
				onKey(100);
				
			}else{
				// Commit original difficulty value
				difficulty = highlightRowB;
			
				needsRedraw = false;
				
				// Continue existing game
				startGameAsync(true);
			}
			break;
		case -1:
			if(editMode == 0){
				if(hitCount == 1)
					hitCount = (!canContinue ? 0 : 1);
			}else{
				// In difficulty edit mode, up from row 0 stays put when a game can be continued.
				// Otherwise it sets bonusCount to -1 and leaves edit mode.
				if(bonusCount == 0 && canContinue)
					return;
				if(bonusCount == 1){
					bonusCount = 0;
					return;
				}
				bonusCount = -1;

				editMode = 0;
			}
			
			break;
		case -6:
			if(editMode == 0){
				if(hitCount == 0)
					hitCount = 1;
				else if(hitCount == highlightOption){
					editMode = 1;
					bonusCount = 0;
				}
			}else{
				if(bonusCount == 0)
					bonusCount = 1;
			}
			break;
			
		case -20:
			// With the continue option highlighted and chosen, select picks the difficulty row.
			// Otherwise it picks the highlighted option.
			if(hitCount == 1 && highlightOption == 1){
				highlightRowB  = bonusCount;
			}else				
			    highlightOption  = hitCount;
			break;
		case -21: 
			loadScreenAssets(4,menuState);
			
			// Next screen to display
			screenState = 4;	
		}
		return; 
	}
	
	private void handleGameKey(int keyCode){
    	switch(menuState){
    	
    	case 0:
    	case 2: 	      
    		switch(keyCode){ 
    		
    	   	case -22:
    	   		    		   	
    	   		// Pausing opens the options screen with the new-game option highlighted, and
    	   		// needsRedraw records that it came from a running game.
    	   		needsRedraw = true;    		
	    				
	    		highlightOption = 0;
	    		hitCount = 0;
	    		highlightRowB  = difficulty;
	    			
	    		loadScreenAssets(5, menuState);
	    		screenState = 5;
	    		       		
	    	    // Stop music to avoid clash
	    	   	actionHandler.stopSound();
	    	   	
	    		return;
	    		
			case -20:
			case 53:
				// Modulate firing rate for various weapon types
				switch(PlayerShip.weaponLevel){
				 // Weapon levels 2 and 4 fire on every press. Other levels fire only once
				 // frameCounter reaches 4 and reset it to 0.
				 case 2:
				 case 4: 
					firing = true;
					
					// Drain energy
					drainEnergy();
					
					elapsedTime = System.currentTimeMillis();
					lastFireTime = System.currentTimeMillis();
					break;
				 default:
					if(frameCounter >= 4){
						frameCounter = 0;
						firing = true;
						
						// Drain energy
						drainEnergy();
						
						elapsedTime = System.currentTimeMillis();
						lastFireTime = System.currentTimeMillis();
					}
					break;
				 }
				break;
				
	    	case -6:
	    	case 56:
	    		player.moveTimer = 0;
	    		shipDirection = 4;
	    		player.moving = true;	    		
	    		break;
	    	case -5:
	    	case 54: 	    		
	    		player.moveTimer = 0;
	    		shipDirection = 2;	    		
	    		player.moving = true;
	    		break;
	    	case -2:
	    	case 52:
	    		player.moveTimer = 0;
	    		shipDirection = 1;	    		
	    		player.moving = true;
	    		break;
	    	case -1:
	    	case 50:
	    		player.moveTimer = 0;
	    		shipDirection = 3;	    		
	    		player.moving = true;
	    		break;	    		
	    		
	    	case 42:
	    		// Drain ship ammunition
	    		if(player.ammo == 0)
	    			return;
	    		else{
	    		
	    		// Shot type 11. The fourth argument is 0 in the upper half of the screen and 1
	    		// otherwise.
	    		currentShot = new EnemyShot(player.x, player.y, (byte) 11, 
	    				(byte)  (player.y < (screenHeight/2) ? 0 : 1) , this);	    		
	    		
	    		// Pick the shot direction from the ship's position
	    		// relative to the screen centre
	    		if(player.y < screenHeight/2 - PlayerShip.halfHeight())
				{		    				
					// The screen is split into a 3x3 grid by a band of plus or minus half the ship
					// size around the centre. Upper row gives 9, 8, 7 from left to right, the
					// lower row gives 3, 2, 1, and the middle row gives 6, 2, 4. An x exactly at
					// screenWidth/2 + halfWidth matches no branch and keeps the direction the
					// constructor set.
					if(player.x >= screenWidth/2 - PlayerShip.halfWidth() && player.x < screenWidth/2 + PlayerShip.halfWidth())
						currentShot.direction = 8;
					else if(player.x < screenWidth/2 - PlayerShip.halfWidth())
						currentShot.direction = 9;
					else if(player.x > screenWidth/2 + PlayerShip.halfWidth())
						currentShot.direction = 7;
				}else if(player.y > screenHeight/2 + PlayerShip.halfHeight()){
					if(player.x >= screenWidth/2 - PlayerShip.halfWidth() && player.x < screenWidth/2 + PlayerShip.halfWidth())
						currentShot.direction = 2;
					else if(player.x < screenWidth/2 - PlayerShip.halfWidth())
						currentShot.direction = 3;
					else if(player.x > screenWidth/2 + PlayerShip.halfWidth())
						currentShot.direction = 1;
				}else{
					if(player.x >= screenWidth/2 - PlayerShip.halfWidth() && player.x < screenWidth/2 + PlayerShip.halfWidth())
						currentShot.direction = 2;
					else if(player.x < screenWidth/2 - PlayerShip.halfWidth())
						currentShot.direction = 6;
					else if(player.x > screenWidth/2 + PlayerShip.halfWidth())
						currentShot.direction = 4;
				}
	    		shots.addElement(currentShot); // Add to vector
	    		
	    		player.ammo--;
	    		}
	    		break;
    		}
    		
    		break;
    	}
		
	}
	
	/** Syncs textlanguage used by the system */
	private int syncLanguage(int action){

		try { 
			// Open/Create a record store
			RecordStore recordStore = RecordStore.openRecordStore("CILang", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			// Create a byte array and write column types and values
			byte[] leaderBoardData = null;

		    // Add records if not already done so
			if(recordStore.getNumRecords() == 0 && action == 0){
				// Close the recordstore
				recordStore.closeRecordStore();
				
				return 0;
			}else if(recordStore.getNumRecords() == 0 && action == 1){
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				
				dos.writeInt(language);
				
				leaderBoardData = baos.toByteArray();
				
				// Store record on inventory
				recordStore.addRecord(leaderBoardData,0,leaderBoardData.length);
			}else{
				switch(action){
				
				case 1: 
					// Load language from file on initialization
					byte[] record = recordStore.getRecord(1);
			
					// Initialize i/o 
					ByteArrayInputStream bais = new ByteArrayInputStream(record);
					DataInputStream dis = new DataInputStream(bais);
					
					language = dis.readInt();
					break;
				case 2: 
					
					// Just write int;
					baos = new ByteArrayOutputStream();
					dos = new DataOutputStream(baos);
					dos.writeInt(language);
					
					leaderBoardData = baos.toByteArray();
				
					// Store record on inventory
					recordStore.setRecord(1,leaderBoardData,0,leaderBoardData.length);
				}
			}
			
			// Close the record store
			recordStore.closeRecordStore();	
			
		} catch (RecordStoreException rse){
			rse.printStackTrace(); 
		} catch (Exception ex){
			ex.printStackTrace();
		}	
		
		// Runs even when the record store step threw, so the texts are reloaded for whatever
		// language currently holds.
		switch(action){
		case 1: 

			// Load text files from external file
			loadTexts(getClass().getResourceAsStream("lang_"+language));			
			
			// Go to show splashscreen logo by default
			loadScreenAssets(0,menuState);
			screenState = 0;
			
			break;
		case 2: 
			// Load text files from external file
			loadTexts(getClass().getResourceAsStream("lang_"+language));
			
		}
		
		return -1;
	}// end of syncLanguage()

	
	/* Persists game data into an RMS record */
	public final void saveGame(boolean update)
	{
		try { 
			// Open/Create a record store
			RecordStore recordStore = RecordStore.openRecordStore("CIData", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			 
			// Update ship data
			if(!update){
				// Field order here must match the read order in loadGame exactly. The first
				// boolean is also read alone by loadGame(false) to decide whether a game can be
				// continued.
				dos.writeBoolean(canContinue);
				dos.writeByte(cycleCount);
				dos.writeByte(stage);
				dos.writeInt(score);
				dos.writeInt(player.shield);
				dos.writeInt(player.ammo);
				dos.writeInt(player.lives);
				dos.writeInt(player.energy);
				dos.writeShort(PlayerShip.weaponLevel);
				dos.writeBoolean(active);
				dos.writeInt(level);
				dos.writeInt(difficulty);
			}else{ // Reset score, ammo and energy, shield back to five
				// Keeps lives, cycle, stage, weapon, sound, level and difficulty. It clears the
				// continue flag, score, ammo and energy, and sets shield to 5, so a later
				// loadGame(false) reports no game to continue.
				dos.writeBoolean(false); // Player can start from first cycle
				dos.writeByte(cycleCount);
				dos.writeByte(stage);
				dos.writeInt(0); // score
				dos.writeInt(5); // shield
				dos.writeInt(0); // ammo
				dos.writeInt(player.lives);
				dos.writeInt(0); // energy
				dos.writeShort(PlayerShip.weaponLevel);
				dos.writeBoolean(active);
				dos.writeInt(level);
				dos.writeInt(difficulty);
			}
			// Create a byte array and write column types and values
			byte[] gameSaveData = baos.toByteArray();

		    // Add records if not already done so
			if(recordStore.getNumRecords() == 0)
				// Store record on inventory
				recordStore.addRecord(gameSaveData,0,gameSaveData.length);	
			else
			// Overwrite the saved game
				recordStore.setRecord(1,gameSaveData,0,gameSaveData.length);
			
			// Close the record store
			recordStore.closeRecordStore();	
			
		} catch (RecordStoreException rse){
			rse.printStackTrace(); 
		} catch (Exception ex){
			ex.printStackTrace();
		}	
	}// end of saveGame()
	
	/* Retrieves game data from an RMS record */
	private void loadGame(boolean update)
	{
		try { 
			// Open/Create a record store
			RecordStore recordStore = RecordStore.openRecordStore("CIData", true);
		
			byte[] gameSaveData = null;
			// An empty store reports that a game can be continued even though no record exists yet
			// to read.
			if(recordStore.getNumRecords() == 0)			
				canContinue = true;
			else{

				// Load the saved game from the recordstore
				gameSaveData = recordStore.getRecord(1);
		
				// setup the streams
				ByteArrayInputStream bais = new ByteArrayInputStream(gameSaveData);
				DataInputStream dis = new DataInputStream(bais);
				
				canContinue = dis.readBoolean(); 
				
				// Read the rest of the saved state only when asked to
				if(update){
					cycleCount  = dis.readByte();
					stage = dis.readByte();
					score = dis.readInt();
					player.shield = dis.readInt(); 
					player.ammo = dis.readInt();
					player.lives = dis.readInt();
					player.energy = dis.readInt();
					PlayerShip.weaponLevel = dis.readShort();
					active = dis.readBoolean();
					level = dis.readInt();
					difficulty = dis.readInt();
				}
			}

			// Close the record store
			recordStore.closeRecordStore();	
			
		} catch (RecordStoreException rse){
			rse.printStackTrace(); 
		} catch (Exception ex){
			ex.printStackTrace();
		}	
	}// end of loadGame()
	
	/** Creates a dummy database to hold high scores
	 * Create a row to hold a record within a table
	 */
	private void createScoreDatabase()
	{
	
		try {
			
			// Open/Create a record store
			RecordStore recordStore = RecordStore.openRecordStore("CIScore", true);
			
			// Add records if not already done so
			if(recordStore.getNumRecords() == 0){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				 
				// Create a byte array and write column types and values
				byte[] leaderBoardData = null;
				int id = 1;
				
				String username = "---";
				
				// Seeds ten rows only into an empty store. The first row is "---", "10", "100000",
				// id 1 and the last is "---", "1", "10000", id 10.
				for(int i=10;i>0;i--){
					baos = new ByteArrayOutputStream();
					dos = new DataOutputStream(baos);

					dos.writeUTF(username);			
					dos.writeUTF(""+i);
					
					// Adds trailing zeros
					dos.writeUTF(""+(i * 10000));
					dos.writeInt(id);


					leaderBoardData = baos.toByteArray();
				
					// Store record on inventory
					recordStore.addRecord(leaderBoardData,0,leaderBoardData.length);
					id++;
				}
			}			
			// Close the record store
			recordStore.closeRecordStore();	
			
		} catch (RecordStoreException rse){
			rse.printStackTrace(); 
		} catch (Exception ex){
			ex.printStackTrace();
		}			
	}// end of createScoreDatabase()
	
}

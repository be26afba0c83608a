import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends Canvas implements Runnable, GameData{
    
    public static int screenWidth;
    public static int screenHeight;
    public boolean primaryFlag = false;
    public boolean secondaryFlag = false;
    public Player player;
    public int currentState = 0;
    public byte stage = -1;
    private int scrollPos;
    private Image footerImage, bottomBarFront, backBuffer2;
    public Image galaxyImage;
    public Image loadingFrame;
    private byte lineOffset;
    private byte lineGap;
    public Font titleFont,bodyFont;
    public static String[] creditLines;
    private byte maxLines;
    private byte menuSelectedIndex;
    public static int bossTimer;
    public static int lineHeight = 14;
    private boolean canMoveRight, canMoveLeft;
    public boolean initialized;
    public int actionCount;
    public int actionsDone;
    public short[] galaxyLayouts,galaxySpeeds;
    public int blinkCounter;
    private boolean autoExit;
    
    private void drawPlanetChange(Graphics graphics) {
        try
        {
        	        	
            // The one image is drawn mirrored or rotated into the four screen quadrants, so the
            // background is symmetric.
            graphics.drawRegion(galaxyImage, 0, 0,galaxyImage.getWidth(), galaxyImage.getHeight(), Sprite.TRANS_MIRROR, 0, 0, 0);
            graphics.drawRegion(galaxyImage, 0, 0,galaxyImage.getWidth(), galaxyImage.getHeight(), Sprite.TRANS_NONE, screenWidth / 2, 0, 0);
            graphics.drawRegion(galaxyImage, 0, 0,galaxyImage.getWidth(), galaxyImage.getHeight(), Sprite.TRANS_ROT180, 0, screenHeight / 2, 0);
            graphics.drawRegion(galaxyImage, 0, 0,galaxyImage.getWidth(), galaxyImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, screenWidth / 2, screenHeight / 2, 0);
            // galaxyLayouts and galaxySpeeds are read as x and y of each node and must be the same
            // length. Index 11 is read below, so at least 12 entries are needed.
            for (int i = 0; i < galaxyLayouts.length; i++)
            	graphics.drawImage(loadingFrame, galaxyLayouts[i],galaxySpeeds[i], Graphics.VCENTER | Graphics.HCENTER);

            
            if(stage == 0) {
            	// The stage 0 arrow from node 0 to node 11 is visible on 5 of every 8 frames.
            	if(blinkCounter % 8 < 5){ 
            		graphics.setStrokeStyle(graphics.SOLID);
            		graphics.setColor(16 * 65536 + 137 * 256 + 251); // RGB values for blue
            		graphics.drawLine(galaxyLayouts[0], galaxySpeeds[0]-1, galaxyLayouts[11], galaxySpeeds[11]-1);
            		graphics.drawLine(galaxyLayouts[0], galaxySpeeds[0], galaxyLayouts[11], galaxySpeeds[11]);
            		graphics.drawLine(galaxyLayouts[0], galaxySpeeds[0]+1, galaxyLayouts[11], galaxySpeeds[11]+1);

                    graphics.fillTriangle(galaxyLayouts[11], galaxySpeeds[11], galaxyLayouts[11] + 10, galaxySpeeds[11] - 15, galaxyLayouts[11] + 20, galaxySpeeds[11] - 5);
            	}
            }

            graphics.setStrokeStyle(graphics.DOTTED);
            graphics.setStrokeStyle(graphics.SOLID);

            // stage / 10 segments are drawn, and only the newest one alternates red and blue each
            // frame. Node stage / 10 must exist, since i + 1 reaches it.
            for (int i = 0; i < stage / 10; i++){
            	if(i == stage / 10 - 1){
        			if(blinkCounter % 2 == 0){ 
        				graphics.setColor(255 * 65536 + 0 * 256 + 0); // RGB values for red
        				graphics.drawLine(galaxyLayouts[i], galaxySpeeds[i], galaxyLayouts[i+1], galaxySpeeds[i+1]);
        			} else {
        				graphics.setColor(16 * 65536 + 137 * 256 + 251); // RGB values for blue
        				graphics.drawLine(galaxyLayouts[i], galaxySpeeds[i], galaxyLayouts[i+1], galaxySpeeds[i+1]);
        			}
            	}else{ 
    				graphics.setColor(16 * 65536 + 137 * 256 + 251); // RGB values for blue
    				graphics.drawLine(galaxyLayouts[i], galaxySpeeds[i], galaxyLayouts[i+1], galaxySpeeds[i+1]);

            	}

            }
            // Node i is labelled with creditLines[141 + i], up to node 10 (index 151).
            for(int i=0; i<=stage/10; i++){
            	switch(i*10){
            		case 0 : 
            			textBreak1(creditLines[141], graphics, 2, galaxyLayouts[i]-20, galaxySpeeds[i]-15, (byte)1);
            			break;
            		case 10 :
            			textBreak1(creditLines[142], graphics, 2, galaxyLayouts[i]-20, galaxySpeeds[i]-15, (byte)1);
            			break;
            		case 20 : 
            			textBreak1(creditLines[143], graphics, 2, galaxyLayouts[i]-20, galaxySpeeds[i]-15, (byte)1);
            			break;
            		case 30 : 
            			textBreak1(creditLines[144], graphics, 2, galaxyLayouts[i]-20, galaxySpeeds[i]-15, (byte)1);
            			break;
            		case 40 : 
            			textBreak1(creditLines[145], graphics, 2, galaxyLayouts[i]-20, galaxySpeeds[i]-15, (byte)1);
            			break;
            		case 50 : 
            			textBreak1(creditLines[146], graphics, 2, galaxyLayouts[i]-20, galaxySpeeds[i]-15, (byte)1);
            			break;
            		case 60 : 
            			textBreak1(creditLines[147], graphics, 2, galaxyLayouts[i]-20, galaxySpeeds[i]-15, (byte)1);
            			break;
            		case 70 : 
            			textBreak1(creditLines[148], graphics, 2, galaxyLayouts[i]-20, galaxySpeeds[i]-15, (byte)1);
            			break;
            		case 80 : 
            			textBreak1(creditLines[149], graphics, 2, galaxyLayouts[i]-20, galaxySpeeds[i]-15, (byte)1);
            			break;
            		case 90 : 
            			textBreak1(creditLines[150], graphics, 2, galaxyLayouts[i]-20, galaxySpeeds[i]-15, (byte)1);
            			break;
            		case 100 : 
            			textBreak1(creditLines[151], graphics, 2, galaxyLayouts[i]-20, galaxySpeeds[i]-15, (byte)1);
            			break;
            	}
            }
            // At stage 0 the node 11 label sits below the node, so it does not overlap the
            // arrowhead drawn above it.
            if(stage == 0){
            	textBreak1(creditLines[152], graphics, 2, galaxyLayouts[11]-20, galaxySpeeds[11]+7, (byte)1);
            	
            } else {
            	textBreak1(creditLines[152], graphics, 2, galaxyLayouts[11]-20, galaxySpeeds[11]-15, (byte)1);
            }

            player.draw(graphics);
            
            blinkCounter++;
            // The animation lasts 51 frames before the stage advances and the player is put back
            // in position.
            if(blinkCounter > 50 ){
            	blinkCounter = 0;
                // get back from planet change animation ...
            	if(stage>0){
                    new SoundPlayer(this);
            	}

                advanceStage();
            	
            	player.reset();
                player.x = screenWidth / 2 - Player.frames[0].getWidth()/6;
                // This sits 2.5 frame heights above the bottom edge. For example, a frame height
                // of 20 gives screenHeight - 50.
                player.y = screenHeight - Player.frames[0].getHeight()*5/2;
                
                onKey(100);
            }
            return;
        }
        catch(Exception e) {
            System.out.println((new StringBuffer()).append("err in drawPlanetChangeAnimation>>").append(e).toString());
        }

    }
    

    // sine of an angle in degrees (0..360), looked up in a quarter-wave table
    public static int sinFixed(int a)
    {
        // a must be within 0..360, or the table index goes out of range. For example, a = 200
        // gives -sineTable[20], and a = 120 gives sineTable[60].
        return a > 90 ? a <= 180 ? sineTable[180 - a] : a <= 270 ? -sineTable[a - 180] : -sineTable[360 - a] : sineTable[a];
    }

    // cosine of an angle in degrees (0..360), looked up in a quarter-wave table
    public static int cosFixed(int a)
    {
        // Same range as sinFixed. For example, a = 120 gives -sineTable[30], and a = 300 gives
        // sineTable[30].
        return a > 90 ? a > 180 ? a <= 270 ? -sineTable[270 - a] : sineTable[a - 270] : -sineTable[a - 90] : sineTable[90 - a];
    }
    

	
	private boolean initFonts() {
        initialized = false;
        try
        {
            titleFont = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD | javax.microedition.lcdui.Font.STYLE_ITALIC, javax.microedition.lcdui.Font.SIZE_MEDIUM);
            bodyFont = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD,javax.microedition.lcdui.Font.SIZE_LARGE);
            // Font heights are stored as bytes, so they must stay below 128.
            lineOffset = (byte)titleFont.getHeight();
            lineGap = (byte)bodyFont.getHeight();
            initialized = true;
        }
        catch(Exception e) {
            System.out.println((new StringBuffer()).append("Err in initialisation of binary file ").append(e.toString()).toString());
        }
        return initialized;
    }

    private int measureText(String s, byte flag) {
        int w = 0;
        try
        {
            switch(flag)
            {
            case 1:
                w = titleFont.stringWidth(s); 
            	break;
            default:
            	w = bodyFont.stringWidth(s); 
                break;
            }
        }
        catch(Exception exception) { }
        return w;
    }
    
    // Word-wraps s to the space right of originX ('~' forces a line break) and draws the lines
    private void textBreak1(String s, Graphics g, int textPosition,int originX, int originY,byte mode) {
        if(s.length() == 0)
            return;
        int originWidth = screenWidth - originX;
        int endIndex = 0;
        int startIndex = 0;
        byte count = 0;
        byte row = 0;
        int i = 0;
        short totalTempRow = 0;
        int tmp2 = 0;
        int tempRow = 0;
        
        try {
            g.setColor(255, 255, 255);
            switch((byte)mode) {
            case 1:
                g.setFont(titleFont);
                // Rows that fit between originY and half the footer height. For example,
                // screenHeight 320, originY 100, footer 40 and lineOffset 16 give (320 - 100 - 20)
                // / 16 = 12 rows.
                maxLines = menuSelectedIndex =  (byte) ((screenHeight-originY-footerImage.getHeight()/2)/lineOffset);
                lineHeight = lineOffset;
                break;
            default:
                g.setFont(bodyFont);
                maxLines = menuSelectedIndex =  (byte) ((screenHeight-originY-footerImage.getHeight()/2)/lineGap);
                lineHeight = lineGap;
                break;
            }
            while(true) {
                // The last character is never examined here. The tail of the string is reached
                // through tmp2, which is set once i runs past the end.
                if(i < s.length() - 1)
                {
                    if(s.charAt(i) == '~') {
                        count++;
                        tempRow = 1;
                    } else {
                        if(s.charAt(i) != ' ') {
                            i++;
                            continue;
                        }
                        count++;
                    }
                }
                String currentText = s.substring(startIndex, i);
                i++;
                // Keep extending the current line while it still fits, no forced break is pending
                // and the string has not ended.
                if(measureText(currentText, mode) < originWidth && tmp2 == 0 && tempRow == 0) {
                    if(i >= s.length())
                        tmp2 = 1;
                    endIndex = i;
                    continue;
                }
                if(tempRow != 0) {
                    if(measureText(currentText, mode) > originWidth)
                    {
                        tempRow = 0;
                    } else {
                        endIndex = i - 1;
                    }
                } else if(tmp2 == 0 && count == 1) {
                    int totalWidth;
                    for(totalWidth = 0; measureText(s.substring(startIndex, startIndex + totalWidth), mode) < originWidth; totalWidth++)
                        ;
                    endIndex = startIndex + totalWidth;
                }
                String gameInfo = s.substring(startIndex, endIndex);
                // After a '~' break, the next line starts past the '~', so the marker itself is
                // never drawn.
                if(tempRow != 0)
                {
                    endIndex = i;
                    tempRow = 0;
                }
                switch(textPosition) {
                case 0:
                    if(row >= actionsDone && row < actionsDone + menuSelectedIndex)
                    {
                        g.drawString(gameInfo, (screenWidth - measureText(gameInfo, mode)) / 2, originY + totalTempRow, 0);
                        totalTempRow += lineHeight;
                    }
                    break;
                case 1:
                    if(row >= actionsDone && row < actionsDone + menuSelectedIndex)
                    {
                        g.drawString(gameInfo, originX, originY + totalTempRow, 0);
                        totalTempRow += lineHeight;
                    }
                    break;
                case 2:
                    g.drawString(gameInfo, originX, originY + totalTempRow, 0);
                    totalTempRow += lineHeight;
                    break;
                case 3:
                    g.drawString(gameInfo, (screenWidth - measureText(gameInfo, mode)) / 2, originY + totalTempRow, 0);
                    totalTempRow += lineHeight;
                    break;
                default:
                    break;
                }
                // End of string: record whether scrolling right or left is possible, based on the
                // tallest text seen (bossTimer) and the current first row.
                if(tmp2 != 0) {
                    if(bossTimer <= actionsDone + menuSelectedIndex)
                        canMoveRight = false;
                    else
                        canMoveRight = true;
                    if(actionsDone > 0)
                        canMoveLeft = true;
                    else
                        canMoveLeft = false;
                    return;
                }
                row++;
                if(row > bossTimer)
                    bossTimer = row;
                startIndex = endIndex;
                i = endIndex;
                count = 0;
            }
        }
        catch(Exception e) {
            System.out.println((new StringBuffer()).append("err in textBreak1>>").append(e).toString());
        }
    }

    private boolean initTextState()
    {
        initialized = false;
        try
        {
            // actionsDone is the first visible row of scrolled text. Resetting it returns the view
            // to the top.
            actionsDone = 0;
            actionCount = 19;
            maxLines = (byte)(actionCount - 1);
            bossTimer = 0;
            canMoveRight = false;
            canMoveLeft = false;
            initialized = true;
        }
        catch(Exception exception) { }
        return initialized;
    }

    /**
     * Splits on LF only. trim() removes any CR left by CRLF files, along with leading and trailing
     * spaces. The text after the last LF is stored too, so the stream must contain fewer than
     * `lines` LF characters. Only IOException is caught.
     */
    private static String[] readLines(InputStream inputstream, int lines)
    {
        int idx = 0;
        StringBuffer line = new StringBuffer();
        String lineArray[] = new String[lines];
        
        try
        {
            int c;
            // Decoding uses the platform default encoding.
            for(InputStreamReader is = new InputStreamReader(inputstream); (c = is.read()) > -1;)
            {
                if(c == 10)
                {
                    String s = line.toString().trim();
                    lineArray[idx++] = s;
                    line = new StringBuffer();
                } else
                {
                    line.append((char)c);
                }
            }

            lineArray [idx] = line.toString().trim();
        }
        catch(IOException e) {
            System.out.println((new StringBuffer()).append("Error in readFileFromRes : ").append(e.toString()).toString());
        }
        return lineArray;
    }

    private void loadTexts(InputStream is) {
        // Entries 141 to 152 are the labels read by the planet change screen.
        creditLines = new String[155];    
        creditLines = readLines(is,155);
    }


    /**
     * Static accessors that return the value they assign.
     */
    public static int setSelection(GameScreen gamescreen, int value)
    {
        return gamescreen.scrollPos = value;
    }

    public static Image getBackBuffer(GameScreen gamescreen)
    {
        return gamescreen.backBuffer2;
    }


    public static boolean setPaused(GameScreen gamescreen, boolean value)
    {
        return gamescreen.autoExit = value;
    }
}

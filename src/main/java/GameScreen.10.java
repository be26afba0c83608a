import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen extends Canvas implements Runnable, GameData { public static int SCREEN_WIDTH = 0; public static int SCREEN_HEIGHT = 0; 

private byte menuItemHeight = 30, introFrames = 30;

private int scrollOffsetA = 0;

private int introOffsetY = 0;

private int coinCount = 0, chickenCount = 0, maxLives = 5;

private int creditScroll;

public int num_bosses;
public int bonusLifeThreshold;

public byte gameState = 0;
private Image helpImage, continueButton, backImage, hudRight, indicatorImage, bombImage, cornerImage, buttonImage, backgroundImage, digitSprite, footerImage, menuButton;

private Font font2;
private byte lineCount;
private Image cursorImage;
public byte next_gameState = 0,  stage = -1; 
public int finalScoreID = 0;
public int difficulty = 0; 
public int m_language = 0; 
public boolean m_soundOn = true; 

private String debugText = new String();
private StringBuffer lineBuffer = new StringBuffer();
private int extraOffset = 0;
private int lastScreen = -1;
private int pg_index;
private int hitCount;
private int menuRow;
private int killCount;
private int optionCursor;
public String [][] m_topScorerNames;
public Random random;
public static String[] m_creditLines;

public StringBuffer m_inputBuffer = new StringBuffer("");

private void insertScore() { 
	try { 
		String toRECORDER = null;
		int insertIndex = -1;
		loadScores(); 
		final int lowestScoresIndex = 9;
		// The table is kept sorted highest first, and index 9 holds the lowest of the ten scores.
		// A score that does not beat it is dropped.
		if (finalScoreID <= Integer.parseInt(m_topScorerNames[lowestScoresIndex][2])) return;
		
		if (finalScoreID > Integer.parseInt(m_topScorerNames[0][2])) {
			insertIndex = 0;
		} else {
			for (int i = 0; i < lowestScoresIndex; i++) {
				// A score equal to either neighbour returns without writing, so a tie with an
				// existing entry is never stored.
				if (finalScoreID < Integer.parseInt(m_topScorerNames[i][2]) && finalScoreID > Integer.parseInt(m_topScorerNames[i + 1][2])) { insertIndex = i + 1; break; }
				else { if (finalScoreID == (Integer.parseInt(m_topScorerNames[i][2])) || (finalScoreID == Integer.parseInt(m_topScorerNames[i + 1][2]))) return; }
			}
		}
		if (insertIndex != -1) { 
			final RecordStore hRECORD_STORE = RecordStore.openRecordStore("CIScore", true);
			// move every entry below the new one down by one record
			for (int i = lowestScoresIndex - 1; i >= insertIndex; i--) {
				final ByteArrayOutputStream m_OUTPUT_ARR_BUFF = new ByteArrayOutputStream(); final DataOutputStream m_DATA_STREAM = new DataOutputStream(m_OUTPUT_ARR_BUFF); 
				m_DATA_STREAM.writeUTF(m_topScorerNames[i][0]); m_DATA_STREAM.writeUTF(m_topScorerNames[i][1]); m_DATA_STREAM.writeUTF(m_topScorerNames[i][2]); 
				// Each shifted entry keeps its own name, stage and score but takes the record id
				// of the row below it, so it lands one record lower in the store. Only the
				// in-memory array is read here, so the loop order does not affect the result.
				toRECORDER = String.valueOf(Integer.parseInt(m_topScorerNames[i + 1][3])); 
				m_DATA_STREAM.writeInt(Integer.parseInt(toRECORDER));  final byte[] TO_RECORD = m_OUTPUT_ARR_BUFF.toByteArray();  hRECORD_STORE.setRecord(Integer.parseInt(toRECORDER), TO_RECORD, 0, TO_RECORD.length); 			
			} 
			toRECORDER = String.valueOf(Integer.parseInt(m_topScorerNames[insertIndex][3]));
			final ByteArrayOutputStream m_OUTPUT_ARR_BUFF = new ByteArrayOutputStream(); final DataOutputStream m_DATA_STREAM = new DataOutputStream(m_OUTPUT_ARR_BUFF); 
			// The new entry has the same layout as every other record, and it reuses the record id
			// that belonged to the row it displaces.
			m_DATA_STREAM.writeUTF(m_inputBuffer.toString()); m_DATA_STREAM.writeUTF(String.valueOf(stage));  m_DATA_STREAM.writeUTF(String.valueOf(finalScoreID));  
			m_DATA_STREAM.writeInt(Integer.parseInt(toRECORDER));  
			final byte[] TO_RECORD = m_OUTPUT_ARR_BUFF.toByteArray();  hRECORD_STORE.setRecord(Integer.parseInt(toRECORDER), TO_RECORD, 0, TO_RECORD.length); 
			hRECORD_STORE.closeRecordStore(); 
		} loadScores(); 
	} catch (Exception e) { e.printStackTrace(); }
}



private void loadScores() { 
	// Records 1 to 10 fill rows 0 to 9. Each record holds three UTF strings (name, stage, score)
	// and then an int with its own record id, which insertScore uses as the write target. If any
	// record is missing, getRecord throws and the remaining rows stay null.
	try { m_topScorerNames = new String[10][4];
		final RecordStore hRECORD_STORE = RecordStore.openRecordStore("CIScore", true);
		for (int recordId = 10; recordId > 0; recordId--) { 
			final ByteArrayInputStream istream = new ByteArrayInputStream(hRECORD_STORE.getRecord(recordId)); final DataInputStream m_istreamArrBuff = new DataInputStream(istream); 
			int iI = 0;
			m_topScorerNames[recordId - 1][iI++] = m_istreamArrBuff.readUTF();        m_topScorerNames[recordId - 1][iI++] = m_istreamArrBuff.readUTF(); 
			m_topScorerNames[recordId - 1][iI++] = m_istreamArrBuff.readUTF();  	  m_topScorerNames[recordId - 1][iI++] = String.valueOf(m_istreamArrBuff.readInt());
		} hRECORD_STORE.closeRecordStore(); 
	} catch (RecordStoreException rse) { rse.printStackTrace(); } catch (Exception e) { e.printStackTrace(); }
}



private void applySoundSetting(int mode) { 
	try { final RecordStore hRECORD_STORE = RecordStore.openRecordStore("CISound", true);
		// Mode 1 loads the setting and seeds the store with "1" (sound on) the first time. Mode 2
		// saves m_soundOn and expects record 1 to exist already.
		if (hRECORD_STORE.getNumRecords() == 0 && mode == 1) { hRECORD_STORE.addRecord("1".getBytes(), 0, "1".getBytes().length); m_soundOn = true; }
		else {
			switch (mode) {
				case 2: if (m_soundOn) hRECORD_STORE.setRecord(1, "1".getBytes(), 0, "1".getBytes().length); else hRECORD_STORE.setRecord(1, "0".getBytes(), 0, "0".getBytes().length); break;
				case 1: final byte sound_setting[] = hRECORD_STORE.getRecord(1); m_language = Integer.parseInt(new String(sound_setting)); m_soundOn = (m_language == 1 ? true : false);  break;
			}
		} hRECORD_STORE.closeRecordStore();
	} catch (RecordStoreException rse) { rse.printStackTrace(); } catch (Exception e) { e.printStackTrace(); }
}


private static boolean rectanglesOverlap(int r1x, int r1y, int r1w, int r1h, int r2x, int r2y, int r2w, int r2h) {
	// The intervals are half-open, so rectangles that only share an edge do not overlap. For
	// example, x 0 width 10 and x 10 width 10 give false.
	boolean overlap = false; if ((r2x >= r1x && r2x < (r1x + r1w)) || (r1x >= r2x && r1x < (r2x + r2w))) { if ((r2y >= r1y && r2y < (r1y + r1h)) || (r1y >= r2y && r1y < (r2y + r2h))) { overlap = true; } } return overlap;
}


public final int randomInRange(int min, int max) {
	// The unsigned shift keeps the value non-negative before the modulo, so the result runs from
	// min up to but not including max. For example, (3, 7) yields 3 to 6.
	if (min == max) return min; return min + ((random.nextInt() >>> 1) % Math.abs(max - min));
}



public static void drawImageRegion(Graphics g, int x, int y, Image srcImg, int x_src, int y_src, int width, int height) {
	try {
		// Transform 0 draws the region unrotated, and anchor 0 places x, y at its top-left corner.
		// A failed draw is logged and skipped so the rest of the frame still renders.
		g.drawRegion(srcImg, x_src, y_src, width, height, 0, x, y, 0);
	} catch (Exception e) {
		System.out.println("exception get_Image : " + e);
		e.printStackTrace();
	}
}


private void drawMenu2(Graphics g) {
	g.drawImage(backgroundImage, 0, 0, 0);
	
	for (menuRow = 0; menuRow < 5; menuRow++) {
		// menuButton holds two stacked states: the bottom half is drawn normally and the top half
		// when the row is selected. Rows are spaced 2 pixels less than a half-height, so the
		// buttons overlap slightly.
		drawImageRegion(g, (SCREEN_WIDTH - menuButton.getWidth()) / 2,  SCREEN_HEIGHT / 4 + (menuRow * (menuButton.getHeight() / 2 - 2)) + maxLives, menuButton, 0, menuButton.getHeight() / 2, menuButton.getWidth(), menuButton.getHeight() / 2);
		// digitSprite is cut into 9 equal horizontal strips. Strips 0 to 4 label the menu rows and
		// strip 6 labels the footer.
		drawImageRegion(g, (SCREEN_WIDTH - digitSprite.getWidth()) / 2, SCREEN_HEIGHT / 4 + (menuRow * (menuButton.getHeight() / 2 - 2)) + maxLives + (menuButton.getHeight() / 2 - digitSprite.getHeight() / 9) / 2, digitSprite, 0, menuRow * digitSprite.getHeight() / 9, digitSprite.getWidth(), digitSprite.getHeight() / 9);
		if (menuRow == pg_index) {
			drawImageRegion(g, (SCREEN_WIDTH - menuButton.getWidth()) / 2, SCREEN_HEIGHT / 4 + (menuRow * (menuButton.getHeight() / 2 - 2)) + maxLives, menuButton, 0, 0, menuButton.getWidth(), menuButton.getHeight() / 2);
			drawImageRegion(g, (SCREEN_WIDTH-digitSprite.getWidth()) / 2, SCREEN_HEIGHT / 4 + (menuRow * (menuButton.getHeight() / 2 - 2)) + maxLives + (menuButton.getHeight() / 2 - digitSprite.getHeight()/9)/2, digitSprite, 0, menuRow * digitSprite.getHeight() / 9, digitSprite.getWidth(), digitSprite.getHeight()/9);
			g.drawImage(cursorImage,  (SCREEN_WIDTH/2) + menuButton.getWidth()/3,  SCREEN_HEIGHT / 4 + (menuRow * (menuButton.getHeight() / 2)) + maxLives + (menuButton.getHeight() / 2 - digitSprite.getHeight()/9)/2, 0);
		}
	} 
	drawImageRegion(g, 0, SCREEN_HEIGHT - footerImage.getHeight() / 2, footerImage, 0, footerImage.getHeight() / 2, footerImage.getWidth(), footerImage.getHeight() / 2);
	drawImageRegion(g, 0, (SCREEN_HEIGHT - footerImage.getHeight() / 2) + (menuButton.getHeight() / 2 - digitSprite.getHeight() / 9) / 2, digitSprite, 0, 6 * digitSprite.getHeight() / 9, digitSprite.getWidth(), digitSprite.getHeight() / 9);
}


private void drawCredits(Graphics g) {
	g.setFont(font2); g.setColor(0x00A9A9A9);
	g.drawImage(backgroundImage, 0, scrollOffsetA, 0);	
	// Two copies of the background move down one pixel per frame. Each copy is placed back a full
	// image height above once it reaches its limit, so the scroll repeats without a gap.
	g.drawImage(backgroundImage, 0, coinCount - backgroundImage.getHeight(), 0);
	scrollOffsetA++; coinCount++;
	if ((coinCount - backgroundImage.getHeight()) == 0) {
		scrollOffsetA = -backgroundImage.getHeight();
	} if (scrollOffsetA - backgroundImage.getHeight() == 0) {
		coinCount = -backgroundImage.getHeight();
	} if (introFrames < menuItemHeight) {
		g.drawImage(bombImage, 0, 0, 0); introFrames++;
	} if (introFrames == menuItemHeight) {
		// Credit lines 0 to 20 move up 3 pixels per frame. Wrapped lines push the lines after them
		// down by their extra rows through extraOffset, which starts from zero again each frame.
		if (creditScroll >=  -(backgroundImage.getHeight() + SCREEN_HEIGHT * 1)) { for (int i = 0; i <= 20; i++) {
			if (font2.stringWidth(m_creditLines[i]) > SCREEN_WIDTH) { 
				drawWrappedText(g, m_creditLines[i], font2, creditScroll + i * font2.getHeight() + extraOffset, SCREEN_WIDTH); extraOffset += (lineCount - 1) * font2.getHeight(); lineCount = 0; 
			} else {  chickenCount = (SCREEN_WIDTH - font2.stringWidth(m_creditLines[i])) / 2; g.drawString(m_creditLines[i], chickenCount, creditScroll + i * font2.getHeight() + extraOffset, 0); } }  extraOffset = 0; creditScroll -= 3;
		} g.drawImage(cornerImage, (SCREEN_WIDTH - cornerImage.getWidth()), SCREEN_HEIGHT - cornerImage.getHeight(), 0);

	// The credits end once the text has moved a full background height plus a screen height
	// upward. The next screen's assets then load, and the splash image and scroll counters are
	// reset for the next visit.
	if (creditScroll <=  -(backgroundImage.getHeight() + SCREEN_HEIGHT * 1)) { 
		loadScreenAssets(4, gameState); next_gameState = 4;
		bombImage = null; introFrames = 0; scrollOffsetA = 0; coinCount = 0;
	}
} 
}

private void drawOptions(Graphics g) {
	g.setFont(font2); g.setColor(0x00A9A9A9);
	g.drawImage(backgroundImage, 0, 0, 0);

	drawAlignedText(m_creditLines[33], g, 3, 0, 10, (byte) 2);

		g.drawImage(continueButton, (4 * maxLives + 3 * buttonImage.getWidth()/2) , SCREEN_HEIGHT / 7, 0);
		g.drawImage(helpImage,  (4 * maxLives + 3 * buttonImage.getWidth()/2) , (SCREEN_HEIGHT / 7 + (buttonImage.getHeight() / 3 + maxLives + font2.getHeight())), 0);
		// buttonImage holds three stacked states. The second and third strips are drawn over the
		// base strip to mark hitCount and optionCursor.
		for (killCount = 0; killCount < 2; killCount++) { drawImageRegion(g, (4 * maxLives) , SCREEN_HEIGHT / 7 + (killCount * (buttonImage.getHeight() / 3 + maxLives + font2.getHeight())), buttonImage, 0, 0, buttonImage.getWidth(), buttonImage.getHeight() / 3);
			if (hitCount == optionCursor) {
				drawImageRegion(g, (4 * maxLives), SCREEN_HEIGHT / 7 + (hitCount * (buttonImage.getHeight() / 3 + maxLives + font2.getHeight())), buttonImage, 0, buttonImage.getHeight() / 3, buttonImage.getWidth(), buttonImage.getHeight() / 3);
				drawImageRegion(g, (4 * maxLives), SCREEN_HEIGHT / 7 + (optionCursor * (buttonImage.getHeight() / 3 + maxLives + font2.getHeight())), buttonImage, 0, 2 * buttonImage.getHeight() / 3, buttonImage.getWidth(), buttonImage.getHeight() / 3);
			} else if(hitCount == 0 && optionCursor == 1) {
				drawImageRegion(g, (4 * maxLives), SCREEN_HEIGHT / 7 + (hitCount * (buttonImage.getHeight() / 3 + maxLives + font2.getHeight())), buttonImage, 0, buttonImage.getHeight() / 3, buttonImage.getWidth(), buttonImage.getHeight() / 3);
				drawImageRegion(g, (4 * maxLives), SCREEN_HEIGHT / 7 + (optionCursor * (buttonImage.getHeight() / 3 + maxLives + font2.getHeight())), buttonImage, 0, 2 * buttonImage.getHeight() / 3, buttonImage.getWidth(), buttonImage.getHeight() / 3);
			}else if(hitCount == 1 && optionCursor == 0){
				drawImageRegion(g, (4 * maxLives), SCREEN_HEIGHT / 7 + (hitCount * (buttonImage.getHeight() / 3 + maxLives + font2.getHeight())), buttonImage, 0, buttonImage.getHeight() / 3, buttonImage.getWidth(), buttonImage.getHeight() / 3);
				drawImageRegion(g, (4 * maxLives), SCREEN_HEIGHT / 7 + (optionCursor * (buttonImage.getHeight() / 3 + maxLives + font2.getHeight())),  buttonImage, 0, 2 * buttonImage.getHeight() / 3, buttonImage.getWidth(), buttonImage.getHeight() / 3);
			}
		} introOffsetY = SCREEN_HEIGHT / 7 + ((buttonImage.getHeight() / 3) + maxLives + font2.getHeight() * 4 + helpImage.getHeight());

		for (int i = 0; i < 2; i++) { g.drawRegion(buttonImage, 0, 0, buttonImage.getWidth(), buttonImage.getHeight() / 3, 0, (4 * maxLives + 3 * buttonImage.getWidth() / 2) , introOffsetY, 0);
			if (i == num_bosses) { g.drawRegion(buttonImage, 0, (buttonImage.getHeight() / 3), buttonImage.getWidth(), buttonImage.getHeight() / 3, 0, (4 * maxLives + 3 * buttonImage.getWidth() / 2), introOffsetY, 0); }
			// indicatorImage has three strips, and row i uses strip i.
			if (i == bonusLifeThreshold) { g.drawRegion(buttonImage, 0, 2 * (buttonImage.getHeight() / 3), buttonImage.getWidth(), buttonImage.getHeight() / 3, 0, (4 * maxLives + 3 * buttonImage.getWidth() / 2), introOffsetY, 0); } g.drawRegion(indicatorImage, 0, i * (indicatorImage.getHeight() / 3), indicatorImage.getWidth(), indicatorImage.getHeight() / 3, 0, (4 * maxLives + 3 * buttonImage.getWidth() / 2) + buttonImage.getWidth() + maxLives, introOffsetY + maxLives, 0); introOffsetY += (buttonImage.getHeight() / 3) + maxLives; } 

	// Strips 7 and 8 of digitSprite label the left and right footer buttons.
	drawImageRegion(g, 0, SCREEN_HEIGHT - footerImage.getHeight() / 2, footerImage, 0, footerImage.getHeight() / 2, footerImage.getWidth(), footerImage.getHeight() / 2); drawImageRegion(g, 0, (SCREEN_HEIGHT - footerImage.getHeight() / 2) + (menuButton.getHeight() / 2 - digitSprite.getHeight() / 9) / 2, digitSprite, 0, 7 * digitSprite.getHeight() / 9, digitSprite.getWidth(), digitSprite.getHeight() / 9);
	drawImageRegion(g, SCREEN_WIDTH - footerImage.getWidth(), SCREEN_HEIGHT - footerImage.getHeight() / 2, footerImage, 0, footerImage.getHeight()/2, footerImage.getWidth(), footerImage.getHeight()/2); drawImageRegion(g, SCREEN_WIDTH - footerImage.getWidth(), (SCREEN_HEIGHT - footerImage.getHeight()/2) + (menuButton.getHeight()/2 - digitSprite.getHeight()/9)/2, digitSprite, 0, 8 * digitSprite.getHeight() / 9, digitSprite.getWidth(), digitSprite.getHeight()/9);
}


/**
 * Greedy word wrap with each line centred on the screen. lineCount is only added to and never
 * cleared here, so the caller must reset it after reading how many lines were drawn.
 */
private void drawWrappedText(Graphics g, String str, Font font, int scr_y, int maxWidth) {
	String str_final = str.trim();
	lineBuffer = new StringBuffer();
	debugText = new String();
	lastScreen = -1;
	
	for (int iI = 0; iI < str_final.length();) {
		lastScreen = str_final.indexOf(" ", lastScreen + 1);
		if (lastScreen == -1) {  
			// Once no space remains, the text after the last space is the final word. If it does
			// not fit after the buffered words, the buffer is drawn first and the word goes on the
			// next line.
			lastScreen = str_final.lastIndexOf(' ');  
			if (font.stringWidth(lineBuffer.toString() + str_final.substring(lastScreen, str_final.length())) <= maxWidth) {
				g.drawString(lineBuffer.toString() + str_final.substring(lastScreen + 1, str_final.length()), (SCREEN_WIDTH / 2) - font.stringWidth(lineBuffer.toString() + str_final.substring(lastScreen + 1, str_final.length())) / 2, scr_y, 0);
				lineCount += 1;
			} else {
				g.drawString(lineBuffer.toString(), (SCREEN_WIDTH / 2) - font.stringWidth(lineBuffer.toString()) / 2, scr_y, 0);
				scr_y += font.getHeight();
				g.drawString(str_final.substring(lastScreen, str_final.length()), (SCREEN_WIDTH - font.stringWidth(str_final.substring(lastScreen, str_final.length()))) / 2, scr_y, 0);
				lineCount += 2;
			} break;
		}
		debugText = str_final.substring(iI, lastScreen + 1);
	 	if (font.stringWidth(lineBuffer.toString() + debugText) < maxWidth) {
			lineBuffer = lineBuffer.append(debugText);
			iI = lastScreen + 1;
		} else {
			chickenCount = (SCREEN_WIDTH - font.stringWidth(lineBuffer.toString())) / 2;
			g.drawString(lineBuffer.toString(), chickenCount, scr_y, 0);
			scr_y += font.getHeight();
			lineBuffer = new StringBuffer();
			lineCount++;
		}
	}
}
}

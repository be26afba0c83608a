import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable,
        GameData {

	public static int screenWidth;
	public static int screenHeight;

	public Font font;
	public Font largeFont;

	public byte gameState = 0;

	// lets the hint screen close by itself once it has been shown long enough
	private boolean autoExit = false;

	public PlayerShip player;

	// position of the explanatory circles
	private int arcX = 0;
	private int arcY = 0;
	private int arcMargin = 0;

	// frames the current hint has been on screen
	private byte frames;

	/**
	 * The initial value of -1 matches no hint, so nothing is drawn until a stage is set.
	 */
	public byte stage = -1;		//store current tutorial stage
	public boolean runThread = true;

	private Font font2;

	private Graphics g;

	private Image img;
	public Image alienImage;

	public Game game;

	private byte lineText;
	private byte lineGap;

	public static String[] creditLines;

	/**
	 * Draws the hint for the current stage with the field g, so g must hold this frame's Graphics
	 * before the call. Each call also advances frames by one.
	 */
	private void paintStage() {
		// All hint text is drawn in white. Only the cases that draw circles change the colour.
		g.setColor(255, 255, 255);
		switch (stage) {
		case 0:
			if (frames < 30) {
				drawWrappedText(creditLines[48], g, 3, 0, screenHeight / 2, (byte) 2);
				break;
			}
			drawWrappedText(creditLines[49], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 1:
			if (frames < 30) {
				drawWrappedText(creditLines[50], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
				drawWrappedText(creditLines[51], g, 3, 0, screenHeight / 2, (byte) 2);
				break;
			}
			drawWrappedText(creditLines[52], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 2:
		case 35:
			// The stage number is appended to the heading text.
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[54], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 3:
		case 55:
		case 85:
		case 108:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[55], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 4:
		case 64:
		case 74:
		case 84:
			drawWrappedText(creditLines[56], g, 3, 0, screenHeight / 2, (byte) 2);
			// The second line is placed lineGap below the screen centre, while headings sit
			// lineText above it.
			drawWrappedText(creditLines[57], g, 3, 0, screenHeight / 2 + lineGap, (byte) 1);
			break;
		case 5:
		case 53:
		case 62:
		case 88:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[58], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 6:
			drawWrappedText(creditLines[59], g, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(creditLines[60], g, 3, 0, screenHeight / 2 + lineGap, (byte) 1);
			break;
		case 7:
		case 67:
			drawWrappedText(creditLines[61], g, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(creditLines[62], g, 3, 0, screenHeight / 2 + lineGap, (byte) 1);
			break;
		case 8:
		case 52:
		case 105:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[63], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 9:
		case 19:
		case 29:
		case 39:
		case 59:
		case 69:
		case 79:
		case 89:
		case 109:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[64], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 10:
			drawWrappedText(creditLines[65], g, 3, 0, screenHeight / 2, (byte) 2);
			// The second line is anchored three text lines above the bottom instead of just below
			// the centre.
			drawWrappedText(creditLines[66], g, 3, 0, screenHeight - lineText * 3, (byte) 1);
			break;
		case 11:
		case 21:
		case 31:
		case 51:
		case 61:
		case 71:
		case 81:
		case 101:
			// For the first 60 frames a heading and a stage-specific line are shown. After that
			// the numbered stage text replaces them.
			if (frames < 60) {
				drawWrappedText(creditLines[50], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
				switch (stage) {
				case 11:
					drawWrappedText(creditLines[69], g, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 21:
					drawWrappedText(creditLines[70], g, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 31:
					drawWrappedText(creditLines[71], g, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 51:
					drawWrappedText(creditLines[72], g, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 61:
					drawWrappedText(creditLines[73], g, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 71:
					drawWrappedText(creditLines[74], g, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 81:
					drawWrappedText(creditLines[75], g, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 101:
					drawWrappedText(creditLines[76], g, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 111:
					drawWrappedText(creditLines[77], g, 3, 0, screenHeight / 2, (byte) 2);
					break;
				default:
					break;
				}
				break;
			}
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[78], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 12:
		case 82:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[79], g, 3, 0, screenHeight / 2, (byte) 2);
			g.setColor(0, 255, 0);
			// The circle has a diameter of a quarter of the screen width and is centred
			// horizontally. It sits just above the band of alienImage's height at the bottom. With
			// a width of 240 it is 60 wide at x 90.
			g.drawArc(screenWidth / 2 - (screenWidth >> 2) / 2, screenHeight - alienImage.getHeight() - (screenWidth >> 2), screenWidth >> 2, screenWidth >> 2, 0, 360);
			g.setFont(largeFont);
			g.drawString(creditLines[80], screenWidth / 2 - largeFont.stringWidth(creditLines[80]) / 2,
					screenHeight - alienImage.getHeight() - (screenWidth >> 2) / 2, 0);
			break;
		case 13:
		case 73:
		case 103:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[81], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 14:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[82], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 15:
		case 25:
		case 72:
			drawWrappedText(creditLines[83], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[84], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 17:
			if (frames < 30) {
				drawWrappedText(creditLines[85], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
				drawWrappedText(creditLines[86], g, 3, 0, screenHeight / 2, (byte) 2);
				drawWrappedText(creditLines[87], g, 3, 0, screenHeight / 2 + lineGap, (byte) 1);
			} else {
				drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
				drawWrappedText(creditLines[88], g, 3, 0, screenHeight / 2, (byte) 2);
			}
			// From frame 16 on, a label is drawn just above the player's position, in addition to
			// the centred text.
			if (frames > 15) {
				drawWrappedText(creditLines[89], g, 2, player.x, player.y - lineText, (byte) 1);
			}
			break;
		case 18:
		case 75:
			if (frames < 30) {
				drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
				drawWrappedText(creditLines[90], g, 3, 0, screenHeight / 2, (byte) 2);
				break;
			}
			g.setColor(0, 255, 0);
			// The circle is centred on the screen with a diameter of a quarter of the width. With
			// a width of 240, x = 120 - 30 = 90 and y = screenHeight / 2 - 30.
			g.drawArc(screenWidth / 2 - (screenWidth >> 3), screenHeight / 2 - (screenWidth >> 3), screenWidth >> 2, screenWidth >> 2, 0, 360);
			g.setFont(largeFont);
			// Halving the string width and the font height centres the label on the circle's
			// centre.
			g.drawString(creditLines[80], (screenWidth >> 1) - (largeFont.stringWidth(creditLines[80]) >> 1),
					(screenHeight >> 1) - (largeFont.getHeight() >> 1), 0);
			break;
		case 20:
			drawWrappedText(creditLines[91], g, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(creditLines[92], g, 3, 0, screenHeight / 2 + lineGap, (byte) 1);
			break;
		case 22:
		case 38:
		case 63:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[93], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 23:
		case 78:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[94], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 24:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[95], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 26:
		case 36:
		case 56:
		case 66:
		case 76:
		case 86:
		case 106:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[59], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 27:
		case 77:
		case 87:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[96], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 28:
		case 58:
		case 102:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[97], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 30:
			drawWrappedText(creditLines[98], g, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(creditLines[99], g, 3, 0, screenHeight / 2 + lineGap, (byte) 1);
			break;
		case 32:
		case 65:
			drawWrappedText(creditLines[100], g, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(creditLines[101], g, 3, 0, screenHeight / 2 + lineGap, (byte) 1);
			arcMargin = 10;
			g.setColor(255, 177, 5);
			// two dotted circles side by side above the bottom bar
			g.setStrokeStyle(Graphics.DOTTED);
			arcX = arcMargin;
			arcY = screenHeight - alienImage.getHeight() - (screenWidth >> 2);
			// Each circle is half the width less two margins wide and half the width tall. With a
			// width of 240 and a margin of 10 that is 100 by 120, with the left one at x 10 and
			// the right one at x 130.
			g.drawArc(arcX, arcY, screenWidth / 2 - arcMargin * 2, screenWidth >> 1, 0, 360);
			// The stroke goes back to solid before the label so that only the circle is dotted.
			g.setStrokeStyle(Graphics.SOLID);
			// The label is centred in the circle horizontally, a third of the way down its height.
			g.drawString(creditLines[102], arcX + (screenWidth / 2 - arcMargin * 2) / 2 - font2.stringWidth(creditLines[102]) / 2,
					arcY + (screenWidth >> 1) / 3, 0);
			g.setStrokeStyle(Graphics.DOTTED);
			arcX = screenWidth / 2 + arcMargin;
			arcY = screenHeight - alienImage.getHeight() - (screenWidth >> 2);
			g.drawArc(arcX, arcY, screenWidth / 2 - arcMargin * 2, screenWidth >> 1, 0, 360);
			g.setStrokeStyle(Graphics.SOLID);
			g.drawString(creditLines[102], arcX + (screenWidth / 2 - arcMargin * 2) / 2 - font2.stringWidth(creditLines[102]) / 2,
					arcY + (screenWidth >> 1) / 3, 0);
			break;
		case 33:
		case 68:
		case 83:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[103], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 34:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[104], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 37:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[105], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 40:
			drawWrappedText(creditLines[106], g, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(creditLines[107], g, 3, 0, screenHeight / 2 + lineGap, (byte) 1);
			break;
		case 41:
			if (frames < 30) {
				drawWrappedText(creditLines[108], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
				drawWrappedText(creditLines[109], g, 3, 0, screenHeight / 2, (byte) 2);
				break;
			}
			// The suffix is "9." plus the stage minus 40, so stage 41 reads "9.1" and stage 49
			// reads "9.9". This numbering only holds while stages 41 to 49 share this text.
			drawWrappedText(creditLines[110] + " 9." + (stage - 40), g, 3, 0, screenHeight / 2, (byte) 2);

			//draw circle
			arcMargin = 20;
			g.setColor(255, 177, 5);
			g.setStrokeStyle(Graphics.DOTTED);
			arcX = screenWidth / 2 + arcMargin;
			arcY = screenHeight / 2 - font.getHeight() / 2;
			// The oval spans the full width less a margin on each side. Its top sits half a line
			// above the screen centre.
			g.drawArc(arcMargin, arcY, screenWidth - arcMargin * 2, screenHeight / 2 + arcMargin * 2, 0, 360);
			g.setStrokeStyle(Graphics.SOLID);
			g.drawString(creditLines[102], screenWidth / 2 - font2.stringWidth(creditLines[102]) / 2, arcY + 60, 0);
			break;
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
			drawWrappedText(creditLines[110] + " 9." + (stage - 40), g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 50:
			drawWrappedText(creditLines[111], g, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(creditLines[112], g, 3, 0, screenHeight / 2 + lineGap, (byte) 1);

			//draw circle
			arcMargin = 45;
			g.setColor(255, 177, 5);
			g.setStrokeStyle(Graphics.DOTTED);
			arcX = screenWidth / 2 - arcMargin;
			// The circle has a diameter of 90 and its bottom edge lies on the bottom of the
			// screen. With a width of 240 its left edge is at 75.
			arcY = screenHeight - arcMargin * 2;
			g.drawArc(arcX, arcY, arcMargin * 2, arcMargin * 2, 0, 360);
			g.setStrokeStyle(Graphics.SOLID);
			// The label starts at the circle's vertical centre and is centred horizontally.
			g.drawString(creditLines[102], arcX + arcMargin - font2.stringWidth(creditLines[102]) / 2, arcY + arcMargin, 0);
			break;
		case 54:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[113], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 57:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[114], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 60:
		case 90:
			drawWrappedText(creditLines[115], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 70:
			drawWrappedText(creditLines[116], g, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(creditLines[117], g, 3, 0, screenHeight / 2 + lineGap, (byte) 1);
			break;
		case 80:
			drawWrappedText(creditLines[118], g, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(creditLines[119], g, 3, 0, screenHeight / 2 + lineGap, (byte) 1);
			break;
		case 91:
			drawWrappedText(creditLines[120], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[121], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 92:
		case 93:
		case 94:
		case 95:
		case 96:
		case 97:
		case 98:
		case 99:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[122], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 100:
			drawWrappedText(creditLines[123], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 104:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[124], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 107:
			drawWrappedText(creditLines[53] + " " + stage, g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[125], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 110:
			drawWrappedText(creditLines[126], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 111:
			if (frames < 60) {
				drawWrappedText(creditLines[50], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
				drawWrappedText(creditLines[77], g, 3, 0, screenHeight / 2, (byte) 2);
				break;
			}
			drawWrappedText(creditLines[127], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[128], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 112:
			drawWrappedText(creditLines[127], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[129], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 113:
			drawWrappedText(creditLines[127], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[130], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 114:
			drawWrappedText(creditLines[127], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[131], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 115:
			drawWrappedText(creditLines[127], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[132], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 116:
			drawWrappedText(creditLines[127], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[133], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 117:
			drawWrappedText(creditLines[134], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[135], g, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(creditLines[136], g, 3, 0, screenHeight / 2 + lineGap, (byte) 1);
			break;
		case 118:
			drawWrappedText(creditLines[127], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[137], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 119:
			drawWrappedText(creditLines[127], g, 3, 0, screenHeight / 2 - lineText, (byte) 1);
			drawWrappedText(creditLines[138], g, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 120:
			drawWrappedText(creditLines[139], g, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(creditLines[140], g, 3, 0, screenHeight / 2 + lineGap, (byte) 1);
			break;
		default:
			break;
		}

		// count the frames the hint has been shown and leave it after a stage-dependent time
		switch (stage) {
		// These stages switch text at 30 frames, and stage 17 adds its label after 15. They close
		// after more than 60 frames, so the second text shows for about 30 frames.
		case 0:
		case 1:
		case 17:
		case 18:
		case 41:
		case 75:
			frames++;
			if (frames > 60 && autoExit) {
				gameState = 2;
				frames = 0;
				return;
			}
			break;
		// These stages switch text at 60 frames and close after more than 90. The limit must stay
		// below 127, because frames is a byte.
		case 11:
		case 21:
		case 31:
		case 51:
		case 61:
		case 71:
		case 81:
		case 101:
		case 111:
			frames++;
			if (frames > 90 && autoExit) {
				gameState = 2;
				frames = 0;
				return;
			}
			break;
		// Every other stage closes after more than 40 frames, including the initial stage of -1,
		// which draws nothing.
		default:
			frames++;
			if (frames > 40 && autoExit) {
				gameState = 2;
				frames = 0;
			}
			break;
		}
	}

	public final void onKey(int keyCode) {
		// Keys are ignored while runThread is false.
		if (!runThread) {
			return;
		}
		// Only key code 100 is acted on, and it is passed to the game's command handler.
		if (keyCode == 100) {
			game.handleCommand();
		}
	}
}

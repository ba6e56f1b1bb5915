/*
 * Static helpers for a phone game screen: wrapping text that carries inline colour tags into
 * lines, drawing outlined text, gradient bars, arrows and panels, a full-screen transition driven
 * by a phase counter, and a falling-particle effect. The transition state is shared by three
 * methods: setPhase starts a phase, updatePhase advances it once per tick, and drawTransition
 * paints whatever the current phase and counter describe. The particle arrays are created by
 * initParticles and must exist before drawParticles runs, which then moves and draws every
 * particle on each call.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class UiUtil {
	public static final Font defaultFont = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int hanCharWidth = defaultFont.stringWidth("测"); // width of a
																	// Chinese
																	// character
	public static int fontHeight = defaultFont.getHeight();
	public static int spacing = 2;
	private static final Random random = new Random();
	/**
	 * Holds the array most recently returned by wrapText.
	 */
	public static String[] lines = null;
	private static byte phase = 0;
	public static byte PHASE_NONE = 0;
	public static byte PHASE_WIPE_IN = 1;
	public static byte PHASE_WIPED = 2;
	public static byte PHASE_WIPE_OUT = 3;
	public static byte PHASE_HOLD = 4;
	public static byte PHASE_BLINK = 5;
	/**
	 * Ticks spent in the current phase; setPhase resets it to zero.
	 */
	private static int phaseCounter = 0;
	private static int particleCount = 60;
	private static int drift = 0;
	private static int driftTimer = 0;
	private static int[] particleX = null;
	private static int[] particleY = null;
	private static byte[] particleFallSpeed = null;
	private static byte[] particleSway = null;
	private static int[] particleSize = null;

	/**
	 * Returns a value from min up to max - 1: the remainder of nextInt() is made non-negative, so
	 * min 3, max 7 gives nextInt() % 4 in -3..3, then 0..3, then 3..6.
	 */
	public static final int randomInRange(int min, int max) {
		// An empty range returns early because the modulo would divide by zero.
		if (max - min == 0)
			return min;
		int r = random.nextInt() % (max - min);

		if (r < 0)
			r = -r;
		return min + r;
	}

	// '|' breaks the line, [C:xxxxxx]...[/C] colours text and is carried
	// over wrapped lines, [N/] is replaced by GameView.text
	public static String[] wrapText(String text, Font font, int width) {
		if (font == null)
			font = defaultFont;
		int lineWidth = 0;
		int lineStart = 0;

		int i = 0;
		Vector vector = new Vector();

		// colorSwitched is true while a colour tag is open, switchColor keeps the whole opening
		// tag, and switchLineNum is the index of the line where it began, or -1.
		boolean colorSwitched = false;
		String switchColor = null;
		int switchLineNum = -1;

		do {
			if (i >= text.length()) {
				String line = text.substring(lineStart, i);
				// A line emitted while the colour is open gets a closing tag; any line after the
				// one where the colour began gets the opening tag again in front, so each line is
				// self-contained.
				if (switchLineNum != -1) {
					int sLen;
					if (colorSwitched) {
						line = line + "[/C]";
						if ((sLen = vector.size()) > switchLineNum)
							line = switchColor + line;
					} else if ((sLen = vector.size()) > switchLineNum)
						line = switchColor + line;
				}
				vector.addElement(line);
				// Empty text reaches this point at once and yields a single empty line.
				String[] result = new String[vector.size()];
				for (int n = 0; n < vector.size(); n++)
					result[n] = (String) vector.elementAt(n);

				vector.removeAllElements();
				System.gc();
				lines = result;
				return result;
			}
			char c;
			if ((c = text.charAt(i)) == '|') {
				String line = text.substring(lineStart, i);
				if (switchLineNum != -1) {
					int sLen;
					if (colorSwitched) {
						line = line + "[/C]";
						if ((sLen = vector.size()) > switchLineNum)
							line = switchColor + line;
					} else {
						if ((sLen = vector.size()) > switchLineNum)
							line = switchColor + line;
						// The colour closed within this line, so later lines stop repeating the
						// tag.
						switchLineNum = -1;
					}
				}
				vector.addElement(line);
				lineWidth = 0;
				lineStart = ++i;
			} else if (c == '[') {
				c = text.charAt(++i);
				if (c == 'C' && text.charAt(i + 1) == ':') {
					// Takes the ten characters from '[' through ']', and i += 9 lands just past
					// ']'; tag characters never add to lineWidth but stay in the emitted text.
					switchColor = text.substring(i - 1, i + 9);
					switchLineNum = vector.size();
					colorSwitched = true;
					i += 9;
				} else if (c == '/' && text.charAt(i + 1) == 'C') {
					// i points at '/', so adding 3 skips "/C]".
					i += 3;
					colorSwitched = false;
				} else if (c == 'N' && text.charAt(i + 1) == '/') {
					String n = GameView.text;
					StringBuffer sb = new StringBuffer();
					// Splices GameView.text in place of the four-character tag and steps i back to
					// the tag's start, so the inserted text is scanned and measured like any
					// other.
					sb.append(text.substring(0, i - 1));
					sb.append(n);
					sb.append(text.substring(i + 3));
					text = sb.toString();
					--i;
				}
			} else if ((lineWidth += font.charWidth(c)) > width) {
				String line = text.substring(lineStart, i);
				if (switchLineNum != -1) {
					int sLen;
					if (colorSwitched) {
						line = line + "[/C]";
						if ((sLen = vector.size()) > switchLineNum)
							line = switchColor + line;
					} else {
						if ((sLen = vector.size()) > switchLineNum)
							line = switchColor + line;
						switchLineNum = -1;
					}
				}
				vector.addElement(line);
				lineWidth = font.charWidth(c);
				lineStart = i++;
			} else
				++i;
		} while (true);
	}

	public static final void drawOutlinedString(Graphics g, String text, int x,
			int y, int anchor, int col1, int col2, int thick) {
		g.setColor(col1);
		// Thickness 0 draws a single copy shifted one pixel down-right as a shadow; otherwise four
		// copies shifted one pixel in each direction form an outline, and col2 is then drawn on
		// top.
		if (thick == 0)
			g.drawString(text, x + 1, y + 1, anchor);
		else {
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
		}
		g.setColor(col2);
		g.drawString(text, x, y, anchor);
	}

	public static void drawGradientBar(Graphics g, int x, int y, int w, int h,
			int color) {
		int r = color >> 16;
		int gr = color >> 8 & 255;
		int b = color & 255;
		for (int i = 0; i < h; ++i) {
			int diff;
			// Brightness follows the square of the distance from the middle row, positive in the
			// top half and negated below it; for h 10, row 0 gets mr 141 and row 9 gets -90, and
			// each channel is clamped to 16..240.
			int trueBright = (diff = h - 2 * i) * diff;
			if (i > h / 2)
				trueBright = -trueBright;
			int mr = trueBright * 512 / (h + 1) / (h + 1) / 3;
			int rr = Math.max(16, Math.min(240, r + mr));
			int rg = Math.max(16, Math.min(240, gr + mr));
			int rb = Math.max(16, Math.min(240, b + mr));
			g.setColor(rr, rg, rb);
			g.fillRect(x, y + i, w, 1);
		}
		// Frames the bar with a one-pixel border just outside it on all four sides.
		g.setColor(986895);
		g.fillRect(x, y - 1, w, 1);
		g.fillRect(x, y + h, w, 1);
		g.fillRect(x - 1, y, 1, h);
		g.fillRect(x + w, y, 1, h);
	}

	public static final void drawArrow(Graphics g, int x, int y, int dir,
			int col1, int col2) {
		g.setColor(col1);
		// Directions 0, 6, 4 and 2 draw six-pixel triangles pointing up, left, down and right from
		// the tip at (x, y); any other value draws nothing. The inner four-pixel triangle, moved
		// one pixel toward the base, is drawn only when col2 differs.
		switch (dir) {
		case 0: {
			for (int i = 0; i < 6; ++i)
				g.drawLine(x - i, y + i, x + i, y + i);
			if (col1 != col2) {
				g.setColor(col2);
				for (int i = 0; i < 4; ++i)
					g.drawLine(x - i, y + 1 + i, x + i, y + 1 + i);
				break;
			}
			break;
		}
		case 6: {
			for (int i = 0; i < 6; ++i)
				g.drawLine(x + i, y - i, x + i, y + i);
			if (col1 != col2) {
				g.setColor(col2);
				for (int i = 0; i < 4; ++i)
					g.drawLine(x + 1 + i, y - i, x + 1 + i, y + i);
				break;
			}
			break;
		}
		case 4: {
			for (int i = 0; i < 6; ++i)
				g.drawLine(x - i, y - 1 - i, x + i, y - 1 - i);
			if (col1 != col2) {
				g.setColor(col2);
				for (int i = 0; i < 4; ++i)
					g.drawLine(x - i, y - 2 - i, x + i, y - 2 - i);
				break;
			}
			break;
		}
		case 2: {
			for (int i = 0; i < 6; ++i)
				g.drawLine(x - 1 - i, y - i, x - 1 - i, y + i);
			if (col1 != col2) {
				g.setColor(col2);
				for (int i = 0; i < 4; ++i)
					g.drawLine(x - 2 - i, y - i, x - 2 - i, y + i);
				break;
			}
			break;
		}
		}
	}

	public static final void drawShadowedPanel(Graphics g, int x, int y, int w,
			int h) {
		// Resets the clip to the full screen so earlier clipping cannot cut the panel.
		g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
		g.setColor(128, 96, 32);
		g.fillRoundRect(x + 2, y + 2, w, h, 3, 3);
		g.setColor(216, 200, 160);
		g.fillRoundRect(x, y, w, h, 3, 3);
	}

	public static final void drawFramedPanel(Graphics g, int x, int y, int w,
			int h) {
		g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
		g.setColor(104, 72, 40);
		g.fillRoundRect(x, y, w, h, 3, 3);
		g.setColor(144, 112, 72);
		g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 3, 3);
		// The two outer round rectangles form a border, and the inner panel sits inset 4 pixels on
		// each side.
		drawShadowedPanel(g, x + 4, y + 4, w - 8, h - 8);
	}

	public static void setPhase(byte newPhase) {
		phase = newPhase;
		phaseCounter = 0;
	}

	public static byte getPhase() {
		return phase;
	}

	/**
	 * Wipe in and wipe out last eleven ticks before moving on; WIPED stays until setPhase is
	 * called again; HOLD ends on its second call; BLINK counts without end.
	 */
	public static void updatePhase() {
		if (phase == PHASE_WIPE_IN) {
			if (++phaseCounter > 10) {
				phaseCounter = 0;
				phase = PHASE_WIPED;
			}
		} else if (phase == PHASE_WIPE_OUT) {
			if (++phaseCounter > 10) {
				phaseCounter = 0;
				phase = PHASE_NONE;
			}
		} else if (phase == PHASE_HOLD) {
			if (phaseCounter == 1)
				phase = PHASE_NONE;
			++phaseCounter;
		} else if (phase == PHASE_BLINK)
			++phaseCounter;
	}

	public static void drawTransition(Graphics g) {
		g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
		if (phase == PHASE_WIPE_IN) {
			g.setColor(0);
			int offset;
			// The black area grows from the left by a tenth of the width per tick, using integer
			// division, followed by two thinner stripes ahead of its edge.
			g.fillRect(0, 0, offset = GameGrid.screenWidth / 10 * phaseCounter,
					GameGrid.screenHeight);
			g.fillRect(offset + 3, 0, 9, GameGrid.screenHeight);
			g.fillRect(offset + 19, 0, 4, GameGrid.screenHeight);
		} else if (phase == PHASE_WIPE_OUT) {
			g.setColor(0);
			int offset;
			g.fillRect(offset = GameGrid.screenWidth / 10 * phaseCounter, 0, 4,
					GameGrid.screenHeight);
			g.fillRect(offset + 11, 0, 9, GameGrid.screenHeight);
			// The black area starts at offset + 23 and retreats to the right as the counter rises.
			g.fillRect(offset + 23, 0, GameGrid.screenWidth - offset,
					GameGrid.screenHeight);
		} else {
			if (phase == PHASE_WIPED) {
				g.setColor(0);
				g.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
			} else {
				if (phase != PHASE_HOLD && phase != PHASE_BLINK)
					return;
				// HOLD fills white on every frame, BLINK only on odd counts.
				if (phase != PHASE_BLINK || (phaseCounter & 1) == 1) {
					g.setColor(16777215);
					g.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
				}
			}
		}
	}

	public static boolean matches(String s, String t) {
		return true;
	}

	public static void initParticles(int num) {
		UiUtil.particleCount = num;
		drift = 0;
		driftTimer = 0;
		particleX = new int[particleCount];
		particleY = new int[particleCount];
		particleFallSpeed = new byte[particleCount];
		particleSway = new byte[particleCount];
		particleSize = new int[particleCount];
		for (int n = 0; n < particleCount; ++n) {
			// Remainders of nextInt() range from -99 to 99, so start positions can lie off the
			// left or top edge; fall speed works out to 1..11, sway to -1..7, size 0 or 1.
			particleX[n] = (random.nextInt() % 100 * GameGrid.mapPixelWidth / 100);
			particleY[n] = (random.nextInt() % 100 * GameGrid.mapPixelHeight / 100);
			particleFallSpeed[n] = (byte) (6 + random.nextInt() % 100 * 6 / 100);
			particleSway[n] = (byte) (3 + random.nextInt() % 100 * 5 / 100);
			particleSize[n] = (byte) (random.nextInt() & 1);
		}
	}
	public static void drawParticles(Graphics g) {
		int chance = 0;
		g.setClip(0, 0, GameGrid.mapPixelWidth, GameGrid.mapPixelHeight);
		g.setColor(255, 255, 255);
		if (driftTimer > 1)
			--driftTimer;
		else {
			// When the timer runs out, a new drift of -9..9 is held for 121..279 frames.
			driftTimer = 200 + random.nextInt() % 100 * 80 / 100;
			drift = random.nextInt() % 100 * 10 / 100;
		}
		for (int n = 0; n < particleCount; ++n) {
			// One random int supplies a decimal digit for each of nine particles before a new one
			// is drawn.
			if (n % 9 == 0)
				chance = random.nextInt();
			particleY[n] += particleFallSpeed[n];
			// Particles leaving the bottom or right edge reappear at the view's top or left edge.
			if (particleY[n] > GameGrid.mapPixelHeight)
				particleY[n] = GameGrid.viewY;
			particleX[n] += particleSway[n] + drift;
			if (particleX[n] > GameGrid.mapPixelWidth)
				particleX[n] = GameGrid.viewX;
			if (particleX[n] < GameGrid.viewX)
				particleX[n] += GameGrid.mapPixelWidth;
			// r lies in -9..9 because chance can be negative; only 9 raises the sway, and any
			// value below 2 lowers it.
			int r = chance % 10;
			chance /= 10;
			if (r > 8)
				++particleSway[n];
			if (r < 2)
				--particleSway[n];
			if (particleSway[n] < 0)
				particleSway[n] = 0;
			// Sway is kept at 0..5, and a value above 5 is reset to 4.
			if (particleSway[n] > 5)
				particleSway[n] = 4;
			g.drawRect(particleX[n], particleY[n] + drift, particleSize[n],
					particleSize[n]);
		}
	}
}

/*
 * Runs a fixed-rate game loop on a canvas and turns key events into per-frame bit masks, with
 * drawing and record-store helpers for the subclass. Each frame calls beginFrame, the subclass's
 * updateFrame and processInput, then repaints and waits for paint, which sets the font and calls
 * render, before sleeping out the frame. Key callbacks on the event thread write static masks that
 * the loop snapshots once per frame, so all input state is shared and read through static methods.
 * The helpers draw transformed image regions with or without Nokia DirectGraphics, color-tagged
 * text, panels and a loading screen, and save or load one byte array per record store.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class GameView extends Canvas implements Runnable {

	public static MIDlet midlet = null;
	/**
	 * When false, isLeftSoftPressed and isRightSoftPressed swap which soft key each one reports.
	 */
	public static boolean leftSoftFirst = true;
	public static String text = "";
		
	public static DirectGraphics directGraphics;
	public static boolean paused = false;
	private static int[] touchState = new int[2];
	
	private static int lastKey;
	/**
	 * Keys pressed since the last beginFrame, which moves them into justPressedKeys and clears
	 * this.
	 */
	private static int pressedKeys;
	/**
	 * Keys for the next latch: all keys held now plus any pressed since, so a tap released before
	 * the latch is still seen once.
	 */
	private static int pendingKeys;
	/**
	 * Keys down right now; keyReleased clears bits only here.
	 */
	private static int heldKeys;
	private static boolean keysLatched;
	private static int currentKeys;
	private static int justPressedKeys;
	
	private static int pointerX = -1;
	private static int pointerY = -1;
	
	public static int frameRate = 10;
	private static long frameDelayMs = 1000/frameRate;
	
	private static boolean running = true;
	private static long frameStartMs = 0L;
	/**
	 * Holds whole seconds (milliseconds divided by 1000), compared with the current frame's
	 * second.
	 */
	private static long lastSecondMs = 0L;
	/**
	 * Counts frames since the current wall-clock second began, not the previous second's total.
	 */
	public static int fps = 1;
	public static int frameCount = 0;

	private static int savedColor = 0;
	private static int textColor = 0;
	
	// Key bit masks; some digit keys also carry a direction or fire bit
	private static final int KEYMASK_UP = 0x1;
	private static final int KEYMASK_DOWN = 0x2;
	private static final int KEYMASK_LEFT = 0x4;
	private static final int KEYMASK_RIGHT = 0x8;
	private static final int KEYMASK_DIGIT0 = 0x10;
	private static final int KEYMASK_DIGIT1 = 0x20;
	/**
	 * For example 0x41 & KEYMASK_UP is 0x1, so a test for UP is true while digit 2 is held.
	 */
	private static final int KEYMASK_DIGIT2 = 0x41;
	private static final int KEYMASK_DIGIT3 = 0x80;
	private static final int KEYMASK_DIGIT4 = 0x104;
	private static final int KEYMASK_DIGIT5 = 0x100200;
	private static final int KEYMASK_DIGIT6 = 0x408;
	private static final int KEYMASK_DIGIT7 = 0x800;
	private static final int KEYMASK_DIGIT8 = 0x1002;
	private static final int KEYMASK_DIGIT9 = 0x2000;
	private static final int KEYMASK_STAR = 0x4000;
	private static final int KEYMASK_HASH = 0x8000;
	private static final int KEYMASK_LEFT_SOFT = 0x10000;
	private static final int KEYMASK_RIGHT_SOFT = 0x20000;
	private static final int KEYMASK_FIRE = 0x100000;
	private static final int KEYMASK_RIGHT_SOFT2 = 0x200000;
	
	public GameView(MIDlet midlet) {
		this.midlet = midlet;
	}
	
	/**
	 * Clearing input on show and hide keeps no key held across the canvas being hidden.
	 */
	public void showNotify()
	{
		paused = false;
		clearInput();
	}
	
	public void hideNotify()
	{
		paused = true;
		clearInput();
	}
	
	/**
	 * Digits, star, hash and -11 map directly, then the configured soft-key codes are tried, and
	 * the game action is used only when neither matches, so no key gets both a soft-key bit and a
	 * direction bit.
	 */
	private int keyToMask(int key) {
		int mask = 0;
		boolean found = true;
		switch (key) {
		case -11:
			mask |= KEYMASK_RIGHT_SOFT2;
			break;
		case '0':
			mask |= KEYMASK_DIGIT0;
			break;
		case '1':
			mask |= KEYMASK_DIGIT1;
			break;
		case '2':
			mask |= KEYMASK_DIGIT2;
			break;
		case '3':
			mask |= KEYMASK_DIGIT3;
			break;
		case '4':
			mask |= KEYMASK_DIGIT4;
			break;
		case '5':
			mask |= KEYMASK_DIGIT5;
			break;
		case '6':
			mask |= KEYMASK_DIGIT6;
			break;
		case '7':
			mask |= KEYMASK_DIGIT7;
			break;
		case '8':
			mask |= KEYMASK_DIGIT8;
			break;
		case '9':
			mask |= KEYMASK_DIGIT9;
			break;
		case '*':
			mask |= KEYMASK_STAR;
			break;
		case '#':
			mask |= KEYMASK_HASH;
			break;
		default:
			// Example: with leftSoftKeyCode 21, a key of 21 or -21 gives KEYMASK_LEFT_SOFT.
			if (key==GameGrid.leftSoftKeyCode || (GameGrid.leftSoftKeyCode==21 || GameGrid.leftSoftKeyCode==-21) && key==-GameGrid.leftSoftKeyCode) {
				mask |= KEYMASK_LEFT_SOFT;
			} else if (key==GameGrid.rightSoftKeyCode || (GameGrid.rightSoftKeyCode==22 || GameGrid.rightSoftKeyCode==-22) && key==-GameGrid.rightSoftKeyCode) {
				mask |= KEYMASK_RIGHT_SOFT;
			} else {
				found = false;
			}
		}
		if (!found) {			
			switch (getGameAction(key)) {
			case Canvas.UP:
				mask |= KEYMASK_UP;
				break;
			case Canvas.DOWN:
				mask |= KEYMASK_DOWN;
				break;
			case Canvas.LEFT:
				mask |= KEYMASK_LEFT;
				break;
			case Canvas.RIGHT:
				mask |= KEYMASK_RIGHT;
				break;
			case Canvas.FIRE:
				// A FIRE action from key code -10 sets no bit.
				if(key==-10) break;
				mask |= KEYMASK_FIRE;
				break;
			default:
				break;
			}
		}
		return mask;
	}
	
	protected void keyPressed(int key) {
		lastKey = key;
		int mask = keyToMask(key);
		// Chained assignment: mask joins heldKeys, then pendingKeys takes every held key,
		// including earlier ones.
		pendingKeys |= heldKeys |= mask;
		pressedKeys |= mask;
    }
	
	/**
	 * Only the held set is cleared, so a key pressed and released within one frame still reaches
	 * the next latched snapshot.
	 */
	protected void keyReleased(int key) {
		heldKeys &= ~keyToMask(key);
	}
	
	protected void keyRepeated(int key) {
	}
	
	/**
	 * Runs before updateFrame: presses gathered since the previous frame become justPressedKeys
	 * and the latch reopens.
	 */
	private static void beginFrame()
	{
		lastKey = 0;
		justPressedKeys = pressedKeys;
		pressedKeys = 0;
		keysLatched = false;
		clearPointer();		
	}
	
	/**
	 * Runs after updateFrame so the latch happens, and pendingKeys is refreshed, even when
	 * updateFrame never read held keys.
	 */
	private static void processInput()
	{
		latchKeys();
	}

	public static final void clearInput()
	{	
		justPressedKeys = 0;
		pendingKeys = 0;
		lastKey = 0;
		pressedKeys = 0;
		heldKeys = 0;
		keysLatched = false;		
		currentKeys = 0;
		
		touchState[0] = 0;
		touchState[1] = 0;
	}
	
	/**
	 * The first call per frame takes the pending set and restarts pending from the keys still
	 * held. Example: digit 2 tapped between frames leaves pending 0x41 and held 0; this frame
	 * reports 0x41, the next reports 0.
	 */
	private final static int latchKeys()
	{
		if (!keysLatched) {			
			currentKeys = pendingKeys;
			pendingKeys = heldKeys;
			keysLatched = true;
		}
		return currentKeys;
	}
	
	public static boolean isAnyKeyPressed()
	{
		return justPressedKeys != 0;
	}
	
	public static boolean isKeyHeld(int mask)
	{
		return (latchKeys() & mask) != 0;
	}

	public static boolean isKeyPressed(int mask)
	{
		return (justPressedKeys & mask) != 0;
	}
		
	/**
	 * Fire, and so digit 5 through its fire bit, also counts here whatever leftSoftFirst is.
	 */
	public static boolean isLeftSoftPressed()
	{
		if(leftSoftFirst && isKeyPressed(KEYMASK_LEFT_SOFT) || !leftSoftFirst && isKeyPressed(KEYMASK_RIGHT_SOFT) || isKeyPressed(KEYMASK_FIRE))
			return true;
		else
			return false;
	}
	
	public static boolean isRightSoftPressed()
	{
		if(leftSoftFirst && isKeyPressed(KEYMASK_RIGHT_SOFT) || !leftSoftFirst && isKeyPressed(KEYMASK_LEFT_SOFT) || isKeyPressed(KEYMASK_RIGHT_SOFT2))
			return true;
		else
			return false;
	}
	
	/**
	 * beginFrame resets both coordinates to -1 at the start of each frame.
	 */
	protected void pointerPressed(int x, int y)
	{
		System.out.println("Pressedx = " + x + ", y = " + y);
		pointerX = x;
		pointerY = y;
	}
	
	protected void pointerReleased(int x, int y)
	{
		System.out.println("Releasedx = " + x + ", y = " + y);
	}
	
	protected void pointerDragged(int x, int y)
	{
		System.out.println("Draggedx = " + x + ", y = " + y);
	}
		
	private final static void clearPointer()
	{
		pointerX = -1;
		pointerY = -1;
	}
			
	/**
	 * The loop finishes its current frame, then run calls onExit and destroys the MIDlet.
	 */
	public static void stop2()
	{
		running = false;
	}
	
	/**
	 * Integer division: 30 gives 33 ms; zero throws ArithmeticException; above 1000 gives 0,
	 * leaving one 1 ms sleep per frame.
	 */
	public static void setFrameRate(int fps)
	{
		frameRate = fps;
		frameDelayMs = 1000/fps;
	}
	
	public void run() {
		
		while (running)
		{
			frameStartMs = System.currentTimeMillis();	
			frameCount++;
			
			beginFrame();
			updateFrame();
			processInput();
    		// serviceRepaints waits for paint to finish, so render sees this frame's state before
    		// the next beginFrame changes it.
    		repaint();
			serviceRepaints();
			
			// FPS counter
			if (lastSecondMs < frameStartMs/1000L) {
				lastSecondMs = frameStartMs/1000L;
				fps = 1;
			} else {
				fps++;
			}
			
			// Sleeps at least once even after an overrun, then in 1 ms steps until frameDelayMs
			// has passed since this frame's start, so an overrun is not made up later.
			do {
				try {
					Thread.currentThread().sleep(1);
				} catch (Exception e) {
				}
			} while ((System.currentTimeMillis()-frameStartMs) < frameDelayMs);
		}
		
		onExit();
		midlet.notifyDestroyed();
	}

	public abstract void onExit();
	
	public abstract void updateFrame();
	
	public abstract void render(Graphics g);

	public boolean canDraw()
	{
		return true;
	}
	
	public void paint(Graphics g) {
					
        g.setFont(UiUtil.defaultFont);
        render(g);
    }
	
	/**
	 * Without DirectGraphics this is a plain drawRegion. Otherwise the whole image is drawn
	 * flipped or rotated and offset so the region lands at the destination, with a clip limiting
	 * output to it; the clip stays set afterwards.
	 */
	public static void drawTransformedRegion(Graphics g, Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
	{	
		if (!GameGrid.hasDirectGraphics) {
			g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
			return;
		}
		
		int cur_transform = 0;		
		directGraphics = DirectUtils.getDirectGraphics(g);
		
		// Map the transform to a DirectGraphics manipulation and adjust the source region
		switch (transform) {
			case Sprite.TRANS_MIRROR_ROT180:
				cur_transform = DirectGraphics.FLIP_VERTICAL;
				y_src = src.getHeight() - (y_src + height);
				break;
			// Example on a 64-wide image, region x 10 width 16: the mirrored region starts at
			// 64-26 = 38, so the image is drawn at x_dest-38.
			case Sprite.TRANS_MIRROR:
				cur_transform = DirectGraphics.FLIP_HORIZONTAL;
				x_src = src.getWidth() - (x_src + width);
				break;
			case Sprite.TRANS_ROT180:
				cur_transform = DirectGraphics.ROTATE_180;
				x_src = src.getWidth() - (x_src + width);
				y_src = src.getHeight() - (y_src + height);
				break;
			case Sprite.TRANS_MIRROR_ROT270:
				// Quarter turns swap width and height because the region's sides swap on screen.
				cur_transform = DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90;
				int x_src0 = x_src;
				x_src = y_src;
				y_src = x_src0;
				int w0 = width;
				width = height;
				height = w0;
				break;
			case Sprite.TRANS_ROT90:
				cur_transform = DirectGraphics.ROTATE_270;
				int y_src0 = y_src;
				y_src = x_src;
				x_src = src.getHeight() - (y_src0 + height);
				w0 = width;
				width = height;
				height = w0;			
				break;
			case Sprite.TRANS_ROT270:
				cur_transform = DirectGraphics.ROTATE_90;
				x_src0 = x_src;
				x_src = y_src;
				y_src = src.getWidth() - (x_src0 + width);
				w0 = width;
				width = height;
				height = w0;
				break;
			case Sprite.TRANS_MIRROR_ROT90:
				cur_transform = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
				x_src0 = x_src;
				x_src = src.getHeight() - (y_src + height);
				y_src = src.getWidth() - (x_src0 + width);
				w0 = width;
				width = height;
				height = w0;	
				break;				
		}

		g.setClip(x_dest, y_dest, width, height);
    	directGraphics.drawImage(src, x_dest-x_src, y_dest-y_src, anchor, cur_transform);				
	}
	
	/**
	 * Draw a rectangular frame with color.
	 */
	public void drawPanel(Graphics g, int x, int y, int width, int height)
	{    	
		// Resets the clip to the full screen, undoing any region clip left by
		// drawTransformedRegion.
		g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
		
		// Outer border	
		g.setColor(0x907048);
		g.fillRect(x, y, width, height);
		
		// Inner	
		g.setColor(0xd8c8a0);
		// Inset 3 px left and right, 5 px at top and 3 px at bottom.
		g.fillRect(x+3, y+5, width-6, height-8);
	}
	
	/**
	 * The shadow pass uses isDrawText false so tags never change its color; the main pass applies
	 * them.
	 */
	public void drawOutlinedText(Graphics g, String text, int x, int y, int anchor)
	{
		int outlineColor = 0xb89868;
		int fillColor = 0x583808;	
		g.setColor(outlineColor);
		drawMarkupText(g, text, x+1, y+1, anchor, false);
		g.setColor(fillColor);
		drawMarkupText(g, text, x, y, anchor, true);
	}

	public void drawBlinkCursor(Graphics g)
	{
		UiUtil.drawArrow(g, GameGrid.screenWidth-6, GameGrid.screenHeight-3+(frameCount&1), 2, 0, 0xffffff);	
	}
	
	public void drawPlaceholder(Graphics g, byte pos, int tw, byte FMODE_HEIGHT)
	{
	}

	/**
	 * [C:RRGGBB] switches to that hex color and [/C] restores the color set on entry, only when
	 * isDrawText is true; each segment is drawn separately and x moves by its width plus 1. Trace
	 * "a[C:ff0000]b[/C]c": "a" drawn, the tag parsed to index 10, posLast 11 skips ']', "b" drawn
	 * in red, the closing tag restores the color, and "c" is drawn after the loop.
	 */
	public static void drawMarkupText(Graphics g, String text, int x, int y, int anchor, boolean isDrawText)
	{
		int posLast = 0;
		String textPart = null;
		savedColor = g.getColor();
		
		for (int i=0; i<text.length(); i++) {
			char c;
			if ((c=text.charAt(i)) == '[') {
				textPart = text.substring(posLast, i);
				g.drawString(textPart, x, y, anchor);
				posLast = i+1;
				x += g.getFont().stringWidth(textPart)+1;

				i++;
				
				if ((c=text.charAt(i)) == 'C' && text.charAt(i+1) == ':') {
					i+=2;
					int color = 0;
					try {
						// If six hex digits fail to parse, color stays 0 and i is not advanced.
						color = Integer.valueOf(text.substring(i, i+6), 16).intValue();
						i += 6;
					} catch (Exception e) {						
					}	
					if (isDrawText) {
						textColor = color;		
						g.setColor(textColor);						
					}
					posLast = i+1;
				} else if (c=='/' && text.charAt(i+1) == 'C') {
					i+=2;					
					if (isDrawText) {
						g.setColor(savedColor);
					}
					posLast = i+1;
				}
		    }
		}
		
		if (posLast < text.length()) {
			g.drawString(text.substring(posLast), x, y, anchor);
		}
	}
	
	public static byte[][] stageMapVariants = null;
	public static int storyStage = 0;
	
	/**
	 * Each stage row holds (map, variant) pairs; row {3,1,7,2} returns 2 for map 7 and -1 for map
	 * 5.
	 */
	public static byte mapVariantForStage(int mapNumber)
	{
		byte[] table = stageMapVariants[storyStage];
		for (int i=0; i<table.length; i+=2) {
			if (mapNumber == table[i]) {
				return table[i+1];
			}
		}
		return -1;
	}
	
	public abstract void loadResources();
	
	public abstract void unloadResources();
		
	public void drawLoading(Graphics g)
	{		
		g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
		// The text is centered horizontally one font height plus spacing above the middle.
		if(UiUtil.getPhase()==UiUtil.PHASE_WIPED)
		{
			g.setColor(0xffffff);
			g.drawString("\u8f7d\u5165\u4e2d...", GameGrid.screenWidth>>1, (GameGrid.screenHeight>>1)-(UiUtil.spacing+UiUtil.fontHeight), Graphics.HCENTER|Graphics.TOP);
		}
	}
	
	/**
	 * Each store keeps one record, id 1, added when empty and overwritten otherwise; returns false
	 * for null data or any record-store exception.
	 */
	public static boolean saveRecord(byte[] data, String recordName)
	{
		if (data==null) return false;
		RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
            if(rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(1, data, 0, data.length);            
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		return true;
	}
	
	public static byte[] loadRecord(String recordName)
	{		
		byte[] data = null;
	    RecordStore rs = null;
        try {
            // Not creating the store means a missing store throws and null is returned, as with
            // any read failure.
            rs = RecordStore.openRecordStore(recordName, false);
            data = rs.getRecord(1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }        
		}
        return data;
	}
}

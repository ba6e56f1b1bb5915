/*
 * Runs the whole game on one full-screen canvas through a small state machine. updateFrame and
 * render each switch on pendingAction: splash, first load, title menu, game load, play, game over
 * and a text screen. setNextState only records nextScreenState, so the switch happens at the top
 * of the next update through exitState, a garbage collection and enterState. During play (state
 * 8), dragState picks an overlay menu screen whose sub-steps live in focus, and whose pop-up
 * dialogs run through the setMessage family, updateState and paintMenu; with no overlay the frame
 * runs the map scene, handleInput, combat and the HUD. Player stats, the consumable table buffer,
 * carried equipment in items, equipped ids in byteBuffer and skill levels in GameData.tempBuffer
 * are static fields shared by all of these, written to one record store entry by saveGameState and
 * read back by loadGameState, with options kept in a second entry.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Acts as CommandListener only for the name TextBox opened by showTextInput, and as PlayerListener
 * for every Player built in createPlayer.
 */
public final class GameCanvas extends GameView implements CommandListener, PlayerListener {
    /**
     * Set once the title-menu key sequence is completed; while it is true deductUnitCost returns
     * before computing any damage, so monster hits never lower the hero's HP. It is not written to
     * either record, so it lasts only for the current run.
     */
    public static boolean cheatEnabled = false;
    /**
     * Screen state now running; updateFrame, render, enterState and exitState all switch on it (0
     * splash, 1 first load, 2 title menu, 7 game load, 8 play, 9 game over, 10 text screen).
     * Starting at -1 makes the first update see a difference from nextScreenState 0, so the splash
     * is entered through enterState like any other state.
     */
    public static byte pendingAction = -1;
    /**
     * Screen state requested through setNextState; it only takes effect at the start of the next
     * updateFrame, so code that asks for a switch still finishes the current state's frame.
     */
    public static byte nextScreenState = 0;
    /**
     * Frames spent in the current screen state: enterState zeroes it and every updateFrame adds
     * one. The title menu uses its low two bits to make the side arrows wobble.
     */
    public static int counter = 0;
    /**
     * True while a state switch is in progress, and before the first one; render returns without
     * painting then, so a repaint never draws a state whose images are half loaded or already
     * released.
     */
    public static boolean switching = true;
    /**
     * Shared image slots filled by index in loadSplash, loadMenu and loadNextStep: slot 0 holds
     * the splash logo, 1 the hand cursor, 14 the soft-key icons, and slots 2 to 13 and 15 the
     * in-game strips that the digit, letter, icon and HUD painters below cut cells from.
     */
    public static Image[] images = new Image[16];
    /**
     * Background images; in this class only slot 0 is loaded (the title background), and every
     * slot is nulled when the first-load state starts and when the title menu is left.
     */
    public static Image[] backgroundImages = new Image[10];
    /**
     * Image shown in the game-over state, loaded by loadGameOver and dropped by
     * clearGameOverImage.
     */
    public static Image gameOverImage = null;
    /**
     * Multi-use frame counter: a countdown of logo frames in the splash, and the step counter
     * running from 8 up to 50 in both loading states, where it also gives the progress bar length.
     */
    public static int tick = 0;
    /**
     * The single canvas, set by the constructor; createPlayer registers it as listener on every
     * Player it builds.
     */
    public static GameCanvas instance = null;
    // Key masks of the cheat sequence: up up down down left right left right * #
    public static final int[] cheatKeySequence = {1, 1, 2, 2, 4, 8, 4, 8, 16384, 32768};
    /**
     * Position reached in cheatKeySequence; a matching key moves it on, any other key sends it
     * back to 0, and completing the sequence also resets it.
     */
    public static int cheatIndex = 0;
    /**
     * Set back to 0 on each level-up, so it holds only the experience earned within the current
     * level and is compared against getXpForNextLevel.
     */
    public static int experience = 0; // current xp
    /**
     * Unspent skill points: one per level-up and five more from purchase reward 0; the skill
     * screen spends one per skill level raised.
     */
    public static short skillPoints = 0;
    /**
     * Unspent attribute points: one per level-up and ten more from purchase reward 2; the
     * attribute screen turns each into one point of baseStrength, baseVitality or baseAgility.
     */
    public static short attributePoints = 0;
    /**
     * Gold; shop purchases subtract from it and then clamp at 0, while sales and monster loot add
     * to it.
     */
    public static int money = 0;
    /**
     * Current mana; every path that adds to it clamps it to maxMana, and skills subtract their
     * cost from it.
     */
    public static short currentMana = 0;
    /**
     * Mana cap, recomputed by getMaxMana on a new game, on level-up, after loading, by purchase
     * reward 9 and when skill 7 is raised.
     */
    public static short maxMana = 0;
    /**
     * Base attributes before equipment; getTotalStat reads them by index, 0 for baseStrength, 1
     * for baseVitality, 2 for baseAgility and 3 for attackValue, and the menus label the first
     * three ATK, DEF and AGL.
     */
    public static short baseStrength = 0;
    public static short baseVitality = 0;
    public static short baseAgility = 0;
    /**
     * Starts at 9 on a new game and is saved; getAttackPower(3) adds equipment and skill 15 to it,
     * and resolveAttack uses the result as the critical-hit chance out of randomInRange(0, 100).
     */
    public static short attackValue = 0;
    /**
     * Hero level, starting at 1; it drives max HP, max MP and the experience target.
     */
    public static short level = 1;
    /**
     * Equipped item ids for slots 0 to 3, -1 for an empty slot; an item's slot is column 5 of its
     * rewardTable row. getTotalStat sums their stat columns, and slot 0 also chooses the sword
     * animation image.
     */
    public static byte[] byteBuffer = new byte[4];
    /**
     * Experience multiplier applied in gainExperience; it starts at 1, purchase reward 1 raises it
     * to 3, and it is kept in the options record.
     */
    public static byte difficulty = 1;
    /**
     * Consumable item table of ids with counts, constructed with 10; list screens address it by
     * row index through getId, getCount and remove, and quick slots remember those row indexes in
     * endPos.
     */
    public static IdCountTable buffer = new IdCountTable(10);
    /**
     * Carried (not equipped) equipment ids as Byte objects, kept in ascending order by
     * addEquipment; normally at most 20, though forced inserts can go beyond that.
     */
    public static Vector items = new Vector();
    /**
     * Skill ids assigned to the four skill keys, -1 for an empty key; setEffect keeps any skill on
     * at most one key.
     */
    public static int[] effectIds = new int[4]; // 技能ID
    /**
     * Per-key cooldown progress: -1 when ready, otherwise frames counted since the skill was used
     * or assigned; drawSkillSlot advances it while painting and sets it back to -1 once it passes
     * the skill's cooldown column.
     */
    public static int[] cooldowns = new int[4]; // -1是可使用 other是冷却计数
    /**
     * Id of the last area skill (16 to 20) started by tickEffect; handleInput and resolveAttack
     * read it while action 36 plays to choose visuals, targets and damage.
     */
    public static int lastEffect = -1;
    /**
     * Item ids placed on the two quick-use slots, -1 for empty; setQuickSlot keeps an id on at
     * most one of them.
     */
    public static int[] counters = new int[2];
    /**
     * refreshQuickItems recomputes both entries, and it must run after any change to buffer,
     * because removing a row shifts the rows after it.
     */
    public static int[] endPos = new int[2]; // index in buffer
    /**
     * Overlay screen shown during play state 8: 0 means none and the map runs; 1 is the opening
     * animation, 2 the pause menu, 3 to 7 its attribute, equipment, item, skill and system
     * screens, 8 to 12 and 16 the shop screens, 13 the notice shown after the canvas was hidden,
     * 14 the purchase list and 15 the objective text.
     */
    public static byte dragState = 0;
    /**
     * Frames since the overlay screen was set: setScreenState zeroes it and updateMenu adds one
     * each frame. It sizes the opening box and times the five-frame wait before a save.
     */
    public static int dragOffset = 0;
    /**
     * Highlighted row of the pause menu, 0 to 6; set back to 0 after each choice so the menu
     * reopens on its first row.
     */
    public static byte menuSelection = 0;
    /**
     * Highlighted row within the visible part of a list; in the skill grid it is the grid row, 0
     * to 3.
     */
    public static byte cursorRow = 0;
    /**
     * Index of the first visible list entry, so the selected entry is scrollOffset + cursorRow; in
     * the skill grid it is the grid column, 0 to 8, instead.
     */
    public static byte scrollOffset = 0;
    /**
     * Sub-step inside the current overlay screen, usually 0 for browsing and higher numbers for
     * the dialog that is open; each case of updateMenu and paintSubScreen gives the values its own
     * meaning.
     */
    public static byte focus = 0;
    /**
     * Rows that fit in the item and consumable-shop lists; computeLayout sets it one row taller
     * than maxVisible, since those screens reserve one footer line less.
     */
    public static byte rowCount = 1;
    /**
     * Rows that fit in the equipment lists, which reserve three footer lines; set by
     * computeLayout.
     */
    public static byte maxVisible = 1;
    /**
     * Skill-grid camera offset in pixels, eased toward the selected cell on every paint and reset
     * to 0 by setScreenState.
     */
    public static int camX = 0;
    public static int camY = 0;
    /**
     * Button chosen on the skill detail view: 0 raises the skill's level, 1 assigns it to a skill
     * key.
     */
    public static byte choice = 0;
    /**
     * Requests one full-screen white frame: set on level-up and by purchase reward 9, then cleared
     * by paintSubScreen right after drawing it.
     */
    public static boolean dialogVisible = false;
    /**
     * Last direction applied while walking, so handleInput only re-aims the hero when the held
     * direction changes.
     */
    public byte direction = -1;
    /**
     * Frames the top notification has been shown, or -1 when none; showMessage sets 0 and
     * drawMessage hides it again after 50 paints.
     */
    public static int hoverIndex = -1;
    /**
     * Notification kind for drawMessage: 0 a gold amount, 1 an item, 2 a weapon, 3 to 6 fixed
     * texts.
     */
    public static byte flag = 0;
    /**
     * Amount or id the notification shows, read according to flag.
     */
    public static int messageArg = 0;
    /**
     * HUD slide mode: 0 hidden, 1 shown, 2 sliding in, 3 sliding out; paintHud turns 2 into 1 and
     * 3 into 0 after eight frames.
     */
    public static int animMode = 0;
    /**
     * HUD slide frame, 0 to 7 while a slide runs and -1 otherwise.
     */
    public static byte animFrame = 0;
    /**
     * Dialog kind: 0 single notice, 1 notice with the two fixed options (labels 16 and 17), 2
     * item-use preview with those options, 3 option list, 4 buy quantity, 5 sell quantity, 6 a
     * third quantity kind. updateState and paintMenu branch on it.
     */
    public static byte lastKey2 = 0;
    /**
     * Dialog phase: 0 closed, 1 opening, 2 waiting for keys, 3 confirmed and blinking, 4 closing.
     * Callers run updateState every frame and act when it reads 0, or 3 when they want to switch
     * dialogs early.
     */
    public static byte animating = 0;
    /**
     * Frames spent in the current dialog phase; it times the opening, blinking and closing
     * animations.
     */
    public static int animFrame2 = 0;
    /**
     * Dialog body: wrapped lines for notices, or the raw option strings for kind 3.
     */
    public static String[] itemNames = null;
    /**
     * Second dialog block, drawn under the body and followed by the two fixed options from labels
     * 16 and 17; null when the dialog has no such options.
     */
    public static String[] menuLabels = null;
    /**
     * Current dialog selection: an option index for kinds 0 to 3, the chosen quantity for kinds 4
     * to 6, which starts at 1.
     */
    public static byte fontSize = 0;
    /**
     * Dialog outcome, final once animating is back to 0: -1 for cancel or a plain notice,
     * otherwise the selection at the moment of confirming.
     */
    public static byte choiceResult = -1;
    /**
     * Extra dialog argument: a buffer row for kind 2, an item id for kinds 4 to 6.
     */
    public static int menuArg = 0;
    /**
     * Wrapped lines of the scrolling text area, filled by setText and drawn by paintTextArea.
     */
    public static String[] hints = null;
    /**
     * Index of the first line of hints drawn in the text area; the scroll keys move it by one.
     */
    public static short flashTimer = 0;
    /**
     * Set by paintTextArea when lines remain below the visible area; scrollTextByKeys and
     * nextTextPage only scroll down while it is true.
     */
    public static boolean hasMoreBelow = false;
    /**
     * Set by paintTextArea when lines are scrolled off the top; scrollTextByKeys only scrolls up
     * while it is true.
     */
    public static boolean canScrollUp = false;
    /**
     * Chooses the volume control style: true gives ten steps of 10 with a bar display, false a
     * single toggle between 0 and 80 with an on/off label.
     */
    public static boolean sfxEnabled = true;
    /**
     * Whether the sound last started should restart when it reaches its end; playerUpdate checks
     * it.
     */
    public static boolean looping = false;
    /**
     * Volume control of the player last switched to in playSound; setVolume applies new levels
     * through it.
     */
    public static VolumeControl volumeControl = null;
    /**
     * Sound volume 0 to 100; 0 means muted, and playSound then only remembers looping requests.
     */
    public static int volume = 50;
    /**
     * Sound file names from loadSounds, kept so playSound can rebuild a player whose slot is
     * empty.
     */
    public static String[] soundFiles;
    /**
     * Index of the sound last started, or -1.
     */
    public static int currentSound = -1;
    /**
     * Looping sound to resume once volume rises above 0 again, or -1.
     */
    public static int pausedSound = -1;
    /**
     * One Player per sound file, indexed like soundFiles.
     */
    public static Player[] players;
    /**
     * Text returned from the name TextBox; null while the box is still open, so the title menu
     * waits until commandAction sets it.
     */
    String inputResult;
    /**
     * TextBox made by showTextInput and read back in commandAction.
     */
    TextBox inputBox;
    /**
     * Option flag kept in the options record and set by purchase reward 10.
     */
    public static boolean inputOpen;
    /**
     * Option flag kept in the options record and set by purchase reward 8; when true, entry 8 of
     * screen 14 starts scene 0 directly instead of opening the purchase prompt.
     */
    public static boolean exitRequested = false;

    /**
     * Registers the canvas as the shared instance before initGame runs, then switches to
     * full-screen mode.
     */
    public GameCanvas(XMessage xm) {
        super(xm);
        instance = this;
        setFullScreenMode(true);
        initGame();
    }

    /**
     * Fixes the layout for a 240 by 320 screen with soft-key codes -6 and -7, an 8-pixel tile
     * grid, 12 frames per second and .png images, and tells MapScene to use image resources rather
     * than data.
     */
    private void initGame() {
        GameGrid.screenWidth = 240;
        GameGrid.screenHeight = 320;
        GameGrid.leftSoftKeyCode = -6;
        GameGrid.rightSoftKeyCode = -7;
        leftSoftFirst = true;
        MapScene.setCanvas(this);
        GameGrid.setTileSize(8);
        GameGrid.viewY = 0;
        // The map viewport starts at viewY, which is 0, so it covers the whole screen.
        GameGrid.setMapSize(GameGrid.screenWidth, GameGrid.screenHeight - GameGrid.viewY);
        GameGrid.redraw = true;
        setFrameRate(12);
        GameGrid.imageExtension = ".png";
        GameGrid.loaded = true;
        MapScene.useDataFlag = false;
        MapScene.useImageFlag = true;
        GameGrid.showHitBoxes = false;

        // Hands MapScene eight records of eight bytes each for its scene entries; MapScene
        // interprets the fields.
        MapScene.setSceneEntryData(new byte[]{
                -1, -1, 1, 0, 0, 0, 0, 0,
                -1, -1, 1, 1, 0, 0, 0, 0,
                -1, -1, 1, 2, 0, 0, 0, 0,
                -1, -1, 1, 3, 0, 0, 0, 0,
                -1, -1, 1, 4, 0, 0, 0, 0,
                -1, -1, 1, 5, 0, 0, 0, 0,
                -1, -1, 1, 6, 0, 0, 0, 0,
                -1, -1, 1, 7, 0, 0, 0, 0});

        // Detect the Nokia UI API
        try {
            // Probes for an optional device graphics class by name; when it is absent,
            // Class.forName throws, the exception is swallowed and hasDirectGraphics stays false,
            // so the probe never stops start-up.
            Class cls = Class.forName("com.nokia.mid.ui.DirectGraphics");
            if (cls != null) {
                GameGrid.hasDirectGraphics = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * When the canvas is hidden, stops every sound and, if play is running with no overlay, opens
     * overlay 13, a notice that any key dismisses, so the game stays paused on return. The forced
     * repaint draws that notice at once.
     */
    public final void hideNotify() {
        super.hideNotify();
        stopAllSounds();
        if (pendingAction == 8 && dragState == 0) {
            setScreenState((byte) 13);
            menuSelection = 0;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Resumes the title music only when the title menu is showing and the last sound was a loop;
     * in-game sounds are not restarted here.
     */
    public final void showNotify() {
        super.showNotify();
        if (pendingAction == 2 && looping) {
            playSound(0, true);
        }
    }

    /**
     * Closes and drops every Player when the application exits.
     */
    public final void onExit() {
        releasePlayers();
    }

    /**
     * Per-frame update in a fixed order: nothing while paused; an open purchase prompt takes the
     * whole frame; any requested state switch is applied; only then does the current state run.
     */
    public final void updateFrame() {
        if (paused) {
            return;
        }
        // A SmsPurchasePrompt.state other than -1 means its prompt is open, and it gets the frame
        // instead of the game.
        if (SmsPurchasePrompt.state != -1) {
            SmsPurchasePrompt.update();
            return;
        }
        // Applies a deferred switch: leave the old state, collect garbage so released images are
        // freed before new ones load, enter the new state and clear input so the key that caused
        // the switch is not seen twice. switching keeps render idle throughout.
        if (nextScreenState != pendingAction) {
            switching = true;
            exitState();
            System.gc();
            pendingAction = nextScreenState;
            enterState();
            clearInput();
            switching = false;
        }
        counter++;
        // Dispatch on the current state; states 9 and 10 only wait for a key.
        switch (pendingAction) {
            case 0:
                updateSplash();
                return;
            case 1:
                updateIntro();
                return;
            case 2:
                updateState2();
                return;
            case 7:
                loadNextStep();
                return;
            case 8:
                updateMenu();
                return;
            case 9:
                onSoftKey();
                return;
            case 10:
                onSelectKey();
                return;
            default:
                return;
        }
    }

    /**
     * Paints the current state, or nothing during a switch; an open purchase prompt is painted
     * instead of the game, matching updateFrame.
     */
    public final void render(Graphics g) {
        if (switching) {
            return;
        }
        if (SmsPurchasePrompt.state != -1) {
            SmsPurchasePrompt.paint(g);
            return;
        }
        switch (pendingAction) {
            case 0:
                paintSplash(g);
                return;
            case 1:
                paintIntro(g);
                return;
            case 2:
                drawScreen(g);
                return;
            case 7:
                drawLoadingProgress(g);
                return;
            case 8:
                paintSubScreen(g);
                return;
            case 9:
                drawGameOver(g);
                return;
            case 10:
                drawTextScreen(g);
            default:
                return;
        }
    }

    /**
     * Clears the hero's hit flash, hides the notification and the HUD, then forces an immediate
     * repaint.
     */
    public final void loadResources() {
        ((BossEnemy) MapScene.hero).flashTimer = -1;
        hoverIndex = -1;
        animMode = 0;
        repaint();
        serviceRepaints();
    }

    /**
     * Puts the hero into the action its map needs. From map 7 up it is action 9, the stance in
     * which handleInput allows attacks, skills and quick items; below map 7, and on map 9 variants
     * 1 to 3, map 10 and map 20 variants 3 and 4, it is action 0, which only allows walking. For
     * example map 9 variant 2 first gets 9 and then 0.
     */
    public final void unloadResources() {
        Sprite sprite;
        if (MapScene.mapNumber >= 7) {
            sprite = MapScene.hero;
            sprite.setAction(9, false);
            if (MapScene.mapNumber == 9) {
                if (MapScene.mapVariant == 1 || MapScene.mapVariant == 2
                        || MapScene.mapVariant == 3) {
                    sprite = MapScene.hero;
                    sprite.setAction(0, false);
                }
            } else if (MapScene.mapNumber != 10) {
                if (MapScene.mapNumber == 20 && (MapScene.mapVariant == 3
                        || MapScene.mapVariant == 4)) {
                    sprite = MapScene.hero;
                    sprite.setAction(0, false);
                }
            } else {
                sprite = MapScene.hero;
                sprite.setAction(0, false);
            }
        } else {
            sprite = MapScene.hero;
            sprite.setAction(0, false);
        }
        // On maps from 7 up the HUD slides in unless it is already shown; below 7 it slides out
        // unless it is already hidden, and the hero's buff timer is set to -1 so getAttackPower
        // stops adding the buff.
        if (MapScene.mapNumber >= 7) {
            if (animMode != 1) {
                animFrame = 0;
                animMode = 2;
            }
        } else {
            if (animMode != 0) {
                animFrame = 0;
                animMode = 3;
            }
            ((BossEnemy) MapScene.hero).effectTimer = -1;
        }
        // Runs one scene update and repaints at once, so the new action and HUD state show without
        // waiting for the next frame.
        MapScene.updateScene();
        repaint();
        serviceRepaints();
    }

    public final void drawPanel(Graphics g, int x, int y, int w, int h) {
        super.drawPanel(g, x, y, w, h);
    }

    public final void drawOutlinedText(Graphics g, String s, int x, int y, int anchor) {
        super.drawOutlinedText(g, s, x, y, anchor);
    }

    /**
     * Draws the 15 by 16 cursor from images[8], stepping through three frames with frameCount mod
     * 3.
     */
    public final void drawBlinkCursor(Graphics g) {
        drawImageClipped(g, images[8], GameGrid.screenWidth - 15, GameGrid.screenHeight - 16,
                (frameCount % 3) * 15, 0, 15, 16);
    }

    /**
     * Draws a speaker name above a dialog line: charId 0 uses the player's own name in text, other
     * ids come from GameData.characterNames. Column 0 places it 5 pixels from the left edge; any
     * other column right-aligns it 5 pixels from the right edge. The parameter named x is used as
     * the line's y position.
     */
    public final void drawPlaceholder(Graphics g, byte columnIndex, int x, byte charId) {
        g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        int drawY = x - UiUtil.fontHeight + 6;
        String name = GameData.characterNames[charId];
        if (charId == 0) {
            name = text;
        }
        if (columnIndex == 0) {
            UiUtil.drawOutlinedString(g, name, 5, drawY, Graphics.TOP | Graphics.LEFT,
                    0x505050, 0xFFFFFF, 1);
        } else {
            UiUtil.drawOutlinedString(g, name,
                    GameGrid.screenWidth - 5 - UiUtil.defaultFont.stringWidth(name), drawY,
                    Graphics.TOP | Graphics.LEFT, 0x505050, 0xFFFFFF, 1);
        }
    }

    /**
     * Shows the loading text centered just above the middle, but only while the screen wipe has
     * fully covered the screen.
     */
    public final void drawLoading(Graphics g) {
        g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        g.setColor(0xFFFFFF);
        if (UiUtil.getPhase() == UiUtil.PHASE_WIPED) {
            g.drawString("\u8f7d\u5165\u4e2d...", GameGrid.screenWidth >> 1,
                    (GameGrid.screenHeight >> 1) - (UiUtil.spacing + UiUtil.fontHeight),
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final boolean canDraw() {
        return true;
    }

    /**
     * Draws one region of a sprite sheet: the clip is the destination rectangle, and the whole
     * sheet is drawn shifted so that (srcX, srcY) lands on (x, y). For example srcX 30 draws the
     * sheet at x - 30, so only its columns 30 to 30 + w - 1 show.
     */
    public static void drawImageClipped(Graphics g, Image img, int x, int y,
                                        int srcX, int srcY, int w, int h) {
        g.setClip(x, y, w, h);
        g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws soft-key hints in the bottom corners. With useText false it draws icons from
     * images[14]: leftIndex 2 gives a fixed icon at the lower left, and rightIndex 3 a bobbing
     * icon at the lower right that ends the call; otherwise indexes 0 and 1 draw their icons, on
     * swapped sides when leftSoftFirst is false. With useText true the indexes select
     * GameData.buttonLabels and -1 leaves a side empty.
     */
    public static void drawSoftKeys(Graphics g, int leftIndex, int rightIndex, boolean useText) {
        if (!useText) {
            if (leftIndex == 2) {
                drawImageClipped(g, images[14], 0, GameGrid.screenHeight - 11, 0, 17, 10, 11);
            }
            if (rightIndex == 3) {
                int offset = 0;
                // The icon rises one pixel on frames 0 and 2 of every eight.
                if ((frameCount & 7) == 0 || (frameCount & 7) == 2) {
                    offset = 1;
                }
                drawImageClipped(g, images[14], GameGrid.screenWidth - 6,
                        GameGrid.screenHeight - 10 - offset, 0, 28, 6, 10);
                return;
            }
            if (leftSoftFirst) {
                if (leftIndex == 0) {
                    drawImageClipped(g, images[14], 0, GameGrid.screenHeight - 10, 0, 0, 10, 8);
                }
                if (rightIndex == 1) {
                    drawImageClipped(g, images[14], GameGrid.screenWidth - 9,
                            GameGrid.screenHeight - 10, 0, 8, 9, 9);
                    return;
                }
                return;
            }
            if (leftIndex == 0) {
                drawImageClipped(g, images[14], GameGrid.screenWidth - 10,
                        GameGrid.screenHeight - 10, 0, 0, 10, 8);
            }
            if (rightIndex == 1) {
                drawImageClipped(g, images[14], 0, GameGrid.screenHeight - 10, 0, 8, 9, 9);
                return;
            }
            return;
        }

        // Text labels sit 2 pixels from the edges; the right-hand one is right-aligned by
        // measuring its width in the current font, and leftSoftFirst decides which corner each
        // index goes to.
        g.setColor(0xFFFFFF);
        if (leftSoftFirst) {
            if (leftIndex != -1) {
                g.drawString(GameData.buttonLabels[leftIndex], 2,
                        GameGrid.screenHeight - UiUtil.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
            }
            if (rightIndex == -1) {
                return;
            }
            g.drawString(GameData.buttonLabels[rightIndex],
                    GameGrid.screenWidth - g.getFont().stringWidth(GameData.buttonLabels[rightIndex]) - 2,
                    GameGrid.screenHeight - UiUtil.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (rightIndex != -1) {
            g.drawString(GameData.buttonLabels[rightIndex], 2,
                    GameGrid.screenHeight - UiUtil.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
        }
        if (leftIndex == -1) {
            return;
        }
        g.drawString(GameData.buttonLabels[leftIndex],
                GameGrid.screenWidth - g.getFont().stringWidth(GameData.buttonLabels[leftIndex]) - 2,
                GameGrid.screenHeight - UiUtil.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Only records the request; updateFrame applies it at the start of the next frame.
     */
    public static final void setNextState(byte state) {
        nextScreenState = state;
    }

    /**
     * Per-state setup, run after exitState; counter restarts so each state can time itself from 0.
     */
    private void enterState() {
        counter = 0;
        switch (pendingAction) {
            case 0:
                loadSplash();
                return;
            case 1:
                clearMenuImages();
                return;
            case 2:
                loadMenu();
                return;
            case 7:
                resetLoadStep();
                return;
            case 8:
                computeLayout();
                return;
            case 9:
                loadGameOver();
                return;
            case 10:
                showStatusMessage();
                return;
            default:
                return;
        }
    }

    /**
     * Per-state teardown: releases what the matching enterState loaded, so one state's images and
     * sounds do not stay in memory during the next.
     */
    private void exitState() {
        switch (pendingAction) {
            case 0:
                unloadSplash();
                return;
            case 1:
                return;
            case 2:
                unloadMenu();
                return;
            case 7:
                return;
            case 8:
                releaseResources();
                return;
            case 9:
                clearGameOverImage();
            default:
        }
    }

    /**
     * Splash phase: 0 while logos are shown, 1 while waiting on the sound prompt.
     */
    public static byte loadStatus = 0;

    /**
     * Prepares the splash: sets the default player name, builds the stage table, loads the options
     * record and shows the first of three logos that exists. The countdown depends on which one
     * loaded; with frameRate 12, the first gives 60 frames, the second 36 and the third 12,
     * matching the points where updateSplash swaps to the next logo. If none loads, the splash
     * goes straight to the sound prompt.
     */
    private static void loadSplash() {
        loadStatus = 0;
        text = "\u4e9a\u62c9\u521a";
        initStageTable();
        tick = frameRate * 2;
        boolean loaded = true;
        try {
            images[0] = Image.createImage("/cmcc.png");
            tick = frameRate * 5;
        } catch (Exception e) {
            loaded = false;
        }
        if (!loaded) {
            try {
                images[0] = Image.createImage("/sp.png");
                tick = frameRate * 3;
            } catch (Exception e) {
                try {
                    images[0] = Image.createImage("/cp.png");
                    tick = frameRate * 1;
                } catch (Exception e2) {
                    loadStatus = 1;
                }
            }
        }
        // Options are read last, so a saved volume is already in place when the prompt offers to
        // change it.
        loadOptions();
    }

    private static void unloadSplash() {
        images[0] = null;
    }

    /**
     * Counts the logo time down, swapping the image when frameRate*3 and frameRate*1 frames
     * remain, then waits on the sound prompt: the left soft key keeps the saved volume or restores
     * 50 if it was 0, the right soft key mutes, and both go on to the first load. With frameRate
     * 12 and the first logo, each of the first two logos shows for 24 frames and the last for 12.
     */
    private static void updateSplash() {
        if (loadStatus == 0) {
            if (tick <= 0) {
                loadStatus = 1;
                return;
            }
            tick--;
            // tick is decremented before this test, so a countdown that starts at exactly
            // frameRate*3 skips it and keeps the logo already loaded.
            if (tick == frameRate * 3) {
                try {
                    images[0] = null;
                    images[0] = Image.createImage("/sp.png");
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            // Last logo; if it cannot load, the logos end early and the prompt shows.
            if (tick == frameRate * 1) {
                try {
                    images[0] = null;
                    images[0] = Image.createImage("/cp.png");
                    return;
                } catch (Exception e2) {
                    loadStatus = 1;
                    return;
                }
            }
            return;
        }
        if (loadStatus != 1) {
            return;
        }
        if (isLeftSoftPressed()) {
            if (volume == 0) {
                volume = 50;
            }
            setNextState((byte) 1);
            return;
        }
        if (isRightSoftPressed()) {
            volume = 0;
            setNextState((byte) 1);
        }
    }

    /**
     * While logos run, the backdrop is orange until only frameRate frames remain, then white
     * behind the last logo; each logo is centered. In the prompt phase label 78 is drawn on black
     * with button labels 4 and 5 on the soft keys.
     */
    private static void paintSplash(Graphics g) {
        g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        if (loadStatus == 0) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            if (tick > frameRate * 1) {
                g.setColor(255, 144, 0);
                g.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            }
            if (images[0] != null) {
                g.drawImage(images[0], (GameGrid.screenWidth - images[0].getWidth()) >> 1,
                        (GameGrid.screenHeight - images[0].getHeight()) >> 1,
                        Graphics.TOP | Graphics.LEFT);
                return;
            }
            return;
        }
        if (loadStatus == 1) {
            g.setColor(0);
            g.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            g.setColor(0xFFFFFF);
            g.drawString(GameData.menuLabels[78], GameGrid.screenWidth >> 1,
                    (GameGrid.screenHeight - UiUtil.fontHeight) >> 1,
                    Graphics.HCENTER | Graphics.TOP);
            drawSoftKeys(g, 4, 5, true);
        }
    }

    /**
     * Entering the first-load state: tick starts at 8 so the first step fires on the second frame,
     * and every background slot is emptied.
     */
    private static void clearMenuImages() {
        tick = 8;
        for (int i = 0; i < backgroundImages.length; i++) {
            backgroundImages[i] = null;
        }
    }

    /**
     * Runs one loading step per frame: tick rises by one, a step runs at 10, 20, 30 and 40, and
     * each step adds 9 so the next frame lands exactly on the next step. From 8 the sequence is 9,
     * 10, 20, 30, 40, 50, and 50 moves on to the title menu. tick also drives the progress bar out
     * of 50.
     */
    private static void updateIntro() {
        tick++;
        switch (tick) {
            case 10:
                ImageResources.loadIndex();
                tick += 9;
                return;
            case 20:
                // Creates the pool of 48 scene objects handed to MapScene; the combat loops below
                // scan indexes 1 to 47 of MapScene.objects.
                BossEnemy[] group = new BossEnemy[48];
                for (int i = 0; i < group.length; i++) {
                    group[i] = new BossEnemy();
                }
                MapScene.initialize(GameData.animFileNames, group);
                // Sets up the hero, empties the skill keys and quick slots, and points the scene
                // focus at the hero.
                initPlayerTurn();
                clearEffects();
                clearQuickSlots();
                MapScene.setFocus(MapScene.hero, -1, -1, true);
                tick += 9;
                return;
            case 30:
                tick += 9;
                return;
            case 40:
                // Creates one Player per sound file.
                loadSounds(GameData.soundFileNames);
                tick += 9;
                return;
            case 50:
                setNextState((byte) 2);
                return;
            default:
                return;
        }
    }

    /**
     * Progress bar: the track is 50 whole units of (screenWidth - 20)/50 pixels, with the leftover
     * pixels halved into the left margin. On a 240-pixel screen a unit is 4 pixels, the track 200
     * pixels starting at x 20, and tick 30 fills 120 of them.
     */
    private static void paintIntro(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        g.setColor(0xFFFFFF);
        g.drawString(GameData.menuLabels[79], GameGrid.screenWidth >> 1,
                (GameGrid.screenHeight >> 1) - (UiUtil.spacing + UiUtil.fontHeight),
                Graphics.HCENTER | Graphics.TOP);
        int barWidth = (GameGrid.screenWidth - 20) / 50;
        int progress = tick * barWidth;
        int offset = ((GameGrid.screenWidth - 20) % 50) >> 1;
        UiUtil.drawGradientBar(g, ((GameGrid.screenWidth - (GameGrid.screenWidth - 20)) >> 1) + offset,
                GameGrid.screenHeight >> 1, barWidth * 50, 10, 0x808080);
        UiUtil.drawGradientBar(g, ((GameGrid.screenWidth - (GameGrid.screenWidth - 20)) >> 1) + offset,
                GameGrid.screenHeight >> 1, progress, 10, 0x80);
        drawSoftKeys(g, -1, -1, GameData.soundEnabled);
    }

    /**
     * Title-menu mode: 0 the entry carousel, 1 help text, 2 volume, 3 an information text, 4 the
     * new-game name dialog, 5 a notice over the carousel, 6 a prompt leading to purchase prompt
     * 11, 9 plain text. updateState2 and drawScreen switch on it.
     */
    public static byte cursorX = 0;
    /**
     * Carousel entry 0 to 6, wrapping at both ends.
     */
    public static byte cursorY = 0;
    /**
     * Step of the new-game flow: 0 the name dialog, 1 waiting for the TextBox.
     */
    public static byte focusIndex = 0;
    /**
     * True when entry 1 loaded a save, so the game-load state restarts the saved scene instead of
     * building a new character.
     */
    public static boolean hasSave = false;

    /**
     * Enters the title menu: resets its cursors, loads the background, cursor and soft-key images,
     * starts 60 particles and loops sound 0. An image error is printed and the menu runs without
     * that image.
     */
    private static void loadMenu() {
        cursorX = 0;
        cursorY = 0;
        focusIndex = 0;
        hasSave = false;
        try {
            backgroundImages[0] = ImageResources.loadImage(
                    "menu_bg" + GameGrid.imageExtension, GameGrid.loaded, 0, 0);
            images[1] = ImageResources.loadImage("hand" + GameGrid.imageExtension,
                    GameGrid.loaded, 0, 0);
            images[14] = ImageResources.loadImage("softkey" + GameGrid.imageExtension,
                    GameGrid.loaded, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UiUtil.initParticles(60);
        playSound(0, true);
    }

    /**
     * Leaving the title menu stops its music and frees the background images.
     */
    private static void unloadMenu() {
        stopSound(0);
        for (int i = 0; i < backgroundImages.length; i++) {
            backgroundImages[i] = null;
        }
        System.gc();
    }

    /**
     * Title-menu update, branching on the mode in cursorX. Mode 0 turns the carousel with left and
     * right (key masks 4 and 8) and acts on the left soft key; the other modes run their text,
     * slider or dialog until the right soft key or the dialog's end returns to mode 0.
     */
    private void updateState2() {
        switch (this.cursorX) {
            case 0:
                if (GameCanvas.isKeyPressed(4)) {
                    if (--GameCanvas.cursorY < 0) {
                        GameCanvas.cursorY = 6;
                    }
                } else if (GameCanvas.isKeyPressed(8) && ++GameCanvas.cursorY > 6) {
                    GameCanvas.cursorY = 0;
                }
                if (GameCanvas.isLeftSoftPressed()) {
                    // Entry 0 starts a new game: the default name is restored and a two-option
                    // dialog shows it above label 66.
                    if (GameCanvas.cursorY == 0) {
                        text = "亚拉刚";
                        this.setMessage(text, GameData.menuLabels[66]);
                        this.cursorX = 4;
                    } else if (GameCanvas.cursorY == 1) {
                        // Entry 1 loads the save; on success the game-load state restarts it,
                        // otherwise label 77 is shown as a notice in mode 5.
                        boolean bl = GameCanvas.loadGameState();
                        if (bl) {
                            GameCanvas.hasSave = true;
                            GameCanvas.setNextState((byte) 7);
                        } else {
                            this.setSingleMessage(GameData.menuLabels[77]);
                            this.cursorX = 5;
                        }
                    } else if (GameCanvas.cursorY == 2) {
                        this.cursorX = 2;
                    } else if (GameCanvas.cursorY == 3) {
                        // Entry 3 shows label 41 in the scrolling panel; entry 4 shows a fixed
                        // information text in mode 3.
                        this.setText(GameData.menuLabels[41], GameGrid.screenWidth - 8);
                        this.cursorX = 1;
                    } else if (GameCanvas.cursorY == 4) {
                        this.setText("开发商:示例工作室|客服电话:|000-00000000|客服Email:|support@studio.example", GameGrid.screenWidth - 8);
                        this.cursorX = 3;
                    } else if (GameCanvas.cursorY == 5) {
                        try {
                            // Entry 5 calls stop2 and then asks the platform to open
                            // SmsPurchasePrompt.gameUrl; any failure is ignored. Entry 6 only
                            // calls stop2.
                            this.stop2();
                            midlet.platformRequest(SmsPurchasePrompt.gameUrl);
                        }
                        catch (Exception exception) {
                        }
                    } else if (GameCanvas.cursorY == 6) {
                        this.stop2();
                    }
                }
                // entering cheatKeySequence enables the cheat
                if (GameCanvas.isKeyPressed(cheatKeySequence[cheatIndex])) {
                    // A key matching the next step advances; completing all ten sets cheatEnabled,
                    // changes the player name and starts over. Any other key resets progress
                    // without counting itself as a first step, so up, up, up leaves the index at
                    // 0, not 1. Left and right also still turn the carousel.
                    if (++cheatIndex == cheatKeySequence.length) {
                        System.out.println("cheat");
                        GameCanvas.cheatEnabled = true;
                        if (GameCanvas.cheatEnabled) {
                            text = "阿福";
                        }
                        cheatIndex = 0;
                    }
                } else if (GameCanvas.isAnyKeyPressed()) {
                    cheatIndex = 0;
                }
                return;
            case 1:
                // Modes 1, 3 and 9 scroll their text, and the right soft key goes back to the
                // carousel; mode 2 adjusts the volume the same way.
                GameCanvas.scrollTextByKeys();
                if (!GameCanvas.isRightSoftPressed()) return;
                this.cursorX = 0;
                return;
            case 2:
                GameCanvas.adjustSlider();
                if (!GameCanvas.isRightSoftPressed()) return;
                this.cursorX = 0;
                return;
            case 3:
                GameCanvas.scrollTextByKeys();
                if (!GameCanvas.isRightSoftPressed()) return;
                this.cursorX = 0;
                return;
            case 4:
                // New-game flow: focusIndex 0 runs the dialog until it closes. Choice 0 starts a
                // new game, choice 1 opens a TextBox of at most 3 characters prefilled with the
                // current name, and cancel returns to the carousel.
                if (focusIndex == 0) {
                    updateState();
                    if (animating != 0) return;
                    if (choiceResult == 0) {
                        GameCanvas.hasSave = false;
                        GameCanvas.setNextState((byte) 7);
                    } else if (choiceResult == 1) {
                        this.showTextInput(GameData.menuLabels[65], text, 3, 0);
                        focusIndex = 1;
                    } else {
                        this.cursorX = 0;
                    }
                } else {
                    // Waits until commandAction has filled inputResult; a blank entry keeps the
                    // old name, then the confirm dialog opens again with the result.
                    if (focusIndex != 1 || this.inputResult == null) return;
                    if (this.inputResult.trim().length() > 0) {
                        text = this.inputResult;
                    }
                    this.setMessage(text, GameData.menuLabels[66]);
                    focusIndex = 0;
                }
                return;
            case 5:
                // Mode 5: a notice over the carousel that returns to it once closed.
                updateState();
                if (animating != 0) return;
                this.cursorX = 0;
                return;
            case 6:
                // Mode 6: any confirmed choice opens purchase prompt 11; cancel only returns to
                // the carousel.
                updateState();
                if (animating != 0) return;
                if (choiceResult != -1) {
                    SmsPurchasePrompt.showPurchasePrompt(11);
                }
                this.cursorX = 0;
                return;
            case 9:
                GameCanvas.scrollTextByKeys();
                if (!GameCanvas.isRightSoftPressed()) return;
                this.cursorX = 0;
                return;
        }
    }

    /**
     * Paints the title menu for each cursorX mode. Modes 0 and 5 draw the centered background,
     * particles and the current entry name between wobbling arrows, mode 5 adding its notice
     * dialog; the panel modes draw a brown backdrop with a shadowed frame, a title and their
     * scrolling text or volume bar. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
     */
    private void drawScreen(Graphics graphics) {
        switch (this.cursorX) {
            case 0: 
            case 5: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                if (GameCanvas.backgroundImages[0] != null) {
                    graphics.drawImage(GameCanvas.backgroundImages[0], GameGrid.screenWidth - GameCanvas.backgroundImages[0].getWidth() >> 1, GameGrid.screenHeight - GameCanvas.backgroundImages[0].getHeight() >> 1, 20);
                }
                UiUtil.drawParticles(graphics);
                graphics.setColor(0xFFFFFF);
                int n3 = GameGrid.screenWidth >> 1;
                int n4 = GameGrid.screenHeight - UiUtil.fontHeight - 5;
                // Entries 0 to 4 use labels 67 to 71; entries 5 and 6 have their own texts.
                if (GameCanvas.cursorY < 5) {
                    UiUtil.drawOutlinedString(graphics, GameData.menuLabels[67 + GameCanvas.cursorY], n3, n4, 17, 0, 0xFFFFFF, 1);
                } else if (GameCanvas.cursorY == 5) {
                    UiUtil.drawOutlinedString(graphics, "QQ\u6e38\u620f\u4e2d\u5fc3", n3, n4, 17, 0, 0xFFFFFF, 1);
                } else if (GameCanvas.cursorY == 6) {
                    UiUtil.drawOutlinedString(graphics, GameData.menuLabels[72], n3, n4, 17, 0, 0xFFFFFF, 1);
                }
                // The arrows sit 55 pixels either side of center and move outward by 0 to 3 pixels
                // with counter.
                UiUtil.drawArrow(graphics, n3 - 55 - (counter & 3), n4 + (UiUtil.fontHeight >> 1) - 1, 6, 0, 0xFFFFFF);
                UiUtil.drawArrow(graphics, n3 + 55 + (counter & 3), n4 + (UiUtil.fontHeight >> 1) - 1, 2, 0, 0xFFFFFF);
                // GameData.soundEnabled is passed as useText, so it decides between text labels
                // and icons for the soft keys.
                drawSoftKeys(graphics, 0, -1, GameData.soundEnabled);
                if (this.cursorX != 5) return;
                GameCanvas.paintMenu(graphics);
                return;
            }
            case 1: {
                graphics.setColor(168, 136, 64);
                graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                int n = 4;
                int n5 = 4 + UiUtil.spacing;
                int n6 = GameGrid.screenWidth - 8;
                int n7 = 4;
                // The text area starts below one title line plus two spacings and ends the same
                // distance above the panel's bottom.
                int n8 = 4 + UiUtil.fontHeight + (UiUtil.spacing << 1);
                int n9 = GameGrid.screenHeight - 8;
                int n10 = n9 - (UiUtil.fontHeight + (UiUtil.spacing << 1));
                UiUtil.drawShadowedPanel(graphics, n, n7, n6, n9);
                GameCanvas.drawCenteredText(graphics, GameData.menuLabels[20], n + (n6 >> 1), n5, 17, false);
                GameCanvas.paintTextArea(graphics, n, n8, n6, n10);
                GameCanvas.drawSoftKeys(graphics, -1, 1, GameData.soundEnabled);
                return;
            }
            case 2: {
                graphics.setColor(168, 136, 64);
                graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                int n = 4;
                int n11 = 4 + UiUtil.spacing;
                int n12 = GameGrid.screenWidth - 8;
                int n13 = GameGrid.screenHeight - 8;
                UiUtil.drawShadowedPanel(graphics, n, n = 4, n12, n13);
                GameCanvas.drawCenteredText(graphics, GameData.menuLabels[19], n + (n12 >> 1), n11, 17, false);
                GameCanvas.drawVolumeBar(graphics, GameGrid.screenWidth >> 1, GameGrid.screenHeight >> 1);
                GameCanvas.drawSoftKeys(graphics, -1, 1, GameData.soundEnabled);
                return;
            }
            case 3: {
                graphics.setColor(168, 136, 64);
                graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                int n = 4;
                int n14 = 4 + UiUtil.spacing;
                int n15 = GameGrid.screenWidth - 8;
                int n16 = 4;
                int n17 = 4 + UiUtil.fontHeight + (UiUtil.spacing << 1);
                int n18 = GameGrid.screenHeight - 8;
                int n19 = n18 - (UiUtil.fontHeight + (UiUtil.spacing << 1));
                UiUtil.drawShadowedPanel(graphics, n, n16, n15, n18);
                GameCanvas.drawCenteredText(graphics, GameData.menuLabels[71], n + (n15 >> 1), n14, 17, false);
                GameCanvas.paintTextArea(graphics, n, n17, n15, n19);
                GameCanvas.drawSoftKeys(graphics, -1, 1, GameData.soundEnabled);
                return;
            }
            case 4: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                GameCanvas.paintMenu(graphics);
                GameCanvas.drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                return;
            }
            case 6: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("\u514d\u8d39\u6295\u7968", GameGrid.screenWidth >> 1, 5, 17);
                GameCanvas.paintMenu(graphics);
                GameCanvas.drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                return;
            }
            case 7: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                GameCanvas.paintMenu(graphics);
                GameCanvas.drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                return;
            }
            case 9: {
                graphics.setColor(168, 136, 64);
                graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                int n = 4;
                int n20 = n + (UiUtil.fontHeight + (UiUtil.spacing << 1));
                int n21 = GameGrid.screenWidth - 8;
                int n22 = GameGrid.screenHeight - 8;
                UiUtil.drawShadowedPanel(graphics, n, n = 4, n21, n22);
                graphics.setColor(0xFFFFFF);
                GameCanvas.paintTextArea(graphics, n, n20, n21, n22 - (UiUtil.fontHeight + (UiUtil.spacing << 1)));
                GameCanvas.drawSoftKeys(graphics, -1, 1, false);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Loading
    // -----------------------------------------------------------------------

    private static void resetLoadStep() {
        // Entering the game-load state: as in the first load, starting at 8 puts the first step on
        // the second frame.
        GameCanvas.tick = 8;
    }

    /**
     * Advance the loading sequence by one step; each stage loads part of the
     * resources and the last one switches to state 8.
     */
    private static void loadNextStep() {
        // Same pacing as updateIntro: one step per frame at 10, 20, 30 and 40, then the switch to
        // play state 8 at 50.
        ++GameCanvas.tick;
        switch (GameCanvas.tick) {
            case 10:
                // With a loaded save the scene restarts at the saved map and tile; otherwise
                // resetGame builds a fresh character and places it.
                if (GameCanvas.hasSave) GameCanvas.repaintStatus();
                else GameCanvas.resetGame();
                GameCanvas.tick += 9;
                break;
            case 20:
                // Loads images for every animation MapScene holds, then the equipped weapon's
                // sword image.
                for (int i = 0; i < GameData.animFileNames.length; ++i) {
                    if (MapScene.animations[i] != null) MapScene.animations[i].loadImages();
                }
                GameCanvas.loadSwordImage();
                GameCanvas.tick += 9;
                break;
            case 30:
                try {
                    // Loads the in-game strips into their fixed slots, which the painters below
                    // index by number. An exception is printed and leaves the slots after the
                    // failing one unloaded.
                    GameCanvas.images[1] = ImageResources.loadImage("hand".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[2] = ImageResources.loadImage("num".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[3] = ImageResources.loadImage("english".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[4] = ImageResources.loadImage("ingamemenu_0".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[5] = ImageResources.loadImage("skillmenu".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[6] = ImageResources.loadImage("skillnum".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[7] = ImageResources.loadImage("statusbar".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[8] = ImageResources.loadImage("press".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[9] = ImageResources.loadImage("status_num".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[10] = ImageResources.loadImage("hitnum".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[11] = ImageResources.loadImage("hitnumeffect".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[12] = ImageResources.loadImage("equip".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[13] = ImageResources.loadImage("skill".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[15] = ImageResources.loadImage("dropshadow".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                GameCanvas.tick += 9;
                break;
            case 40:
                GameCanvas.tick += 9;
                break;
            case 50:
                GameCanvas.setNextState((byte) 8);
        }
    }

    /**
     * Render the loading screen and progress bar.
     */
    private static void drawLoadingProgress(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(GameData.menuLabels[79], GameGrid.screenWidth >> 1, (GameGrid.screenHeight >> 1) - (UiUtil.spacing + UiUtil.fontHeight), 17);
        // Same bar geometry as paintIntro: 50 units of (screenWidth - 20)/50 pixels, with the
        // leftover pixels halved into the left margin.
        int n = GameGrid.screenWidth - 20;
        int n2 = n / 50;
        int n3 = GameCanvas.tick * n2;
        int n4 = (GameGrid.screenWidth - n >> 1) + (n % 50 >> 1);
        int n5 = GameGrid.screenHeight >> 1;
        UiUtil.drawGradientBar(graphics, n4, n5, n2 * 50, 10, 8421504);
        UiUtil.drawGradientBar(graphics, n4, n5, n3, 10, 128);
        GameCanvas.drawSoftKeys(graphics, -1, -1, GameData.soundEnabled);
    }

    // -----------------------------------------------------------------------
    // Stage Table
    // -----------------------------------------------------------------------

    private static void initStageTable() {
        // Builds one byte row per story stage, fifteen rows of even length, and stores the table
        // on GameView.
        GameView.stageMapVariants = new byte[][]{
                {0, 1, 1, 0, 2, 1, 3, 0, 4, 1, 5, 1, 6, 0, 7, 1},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 1, 6, 0, 7, 0, 8, 1},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 1, 6, 0, 7, 0, 8, 0, 9, 1},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 2, 6, 0, 7, 0, 8, 0, 9, 2},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 3, 6, 0, 7, 0, 8, 0, 9, 3},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 3, 6, 0, 7, 0, 8, 0, 9, 4, 10, 1},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 3, 6, 0, 7, 0, 8, 0, 9, 4, 10, 2, 26, 1, 20, 1},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 3, 6, 0, 7, 0, 8, 0, 9, 4, 10, 2, 26, 1, 20, 2},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 0, 6, 1, 7, 0, 8, 0, 9, 4, 10, 0, 26, 1, 20, 3},
                {0, 2, 1, 0, 2, 1, 3, 0, 4, 1, 5, 0, 6, 2, 7, 0, 8, 0, 9, 4, 10, 0, 26, 1, 20, 3, 126, 1},
                {0, 3, 1, 0, 2, 1, 3, 0, 4, 1, 5, 4, 7, 0, 8, 0, 9, 4, 10, 0, 26, 1, 20, 3, 34, 3, 126, 1},
                {0, 0, 1, 0, 2, 1, 3, 0, 4, 1, 5, 0, 7, 0, 8, 0, 9, 5, 10, 0, 26, 1, 20, 3, 34, 3, 126, 1},
                {0, 0, 1, 0, 2, 1, 3, 0, 4, 1, 5, 0, 7, 0, 8, 0, 9, 6, 10, 1, 26, 1, 20, 3, 34, 3, 126, 1},
                {0, 0, 1, 0, 2, 1, 3, 0, 4, 1, 5, 0, 6, 2, 7, 0, 8, 0, 9, 4, 10, 0, 26, 1, 20, 4, 34, 3, 126, 1, 127, 1},
                {0, 0, 1, 2, 2, 1, 3, 0, 4, 1, 5, 0, 6, 2, 7, 0, 8, 0, 9, 4, 10, 0, 26, 1, 20, 4, 34, 3, 126, 1, 127, 1},
        };
    }

    /**
     * Return the quest objective text for the given story stage.
     * @param n Stage index (0-based)
     * @return The Chinese objective string, or "打败修罗" as fallback
     */
    private static String getStoryText(int n) {
        // Several stages share one objective: 0 to 2, 4 and 5, and 8 and 9. Any stage from 15 up,
        // or a negative one, gets the fallback text.
        switch (n) {
            case 0:
            case 1:
            case 2:
                return "去村北的山上寻找山洞入口";
            case 3:
                return "回村找村长索要进入山洞的暗号";
            case 4:
            case 5:
                return "去山洞入口寻找守卫";
            case 6:
                return "进入洞穴并寻找黑衣人";
            case 7:
                return "打败黑衣人召唤的怪鸟";
            case 8:
            case 9:
                return "前往南边的火龙巢穴泡龙血浴";
            case 10:
                return "回去村长家里报告加过龙血浴";
            case 11:
                return "再次去村北洞穴深处寻找真相";
            case 12:
                return "前往村子南边的野外，找到神奇的门，进去收集4个水之魔石、4个火之魔石、4个土之魔石、4个电之魔石";
            case 13:
                return "可以前往北洞穴深处寻找真相";
            case 14:
                return "进入更深层的洞穴寻找封印圣剑";
            default:
                return "打败修罗";
        }
    }

    /**
     * Inserts an equipment id into items in ascending order, before the first entry that is
     * greater or equal, so duplicates are allowed. Without force it refuses once 20 are carried;
     * swaps, shop purchases and rewards pass force and can push the list past 20. For example [3,
     * 7, 9] plus 7 gives [3, 7, 7, 9], and plus 10 appends. Returns whether the id was added.
     */
    public static boolean addEquipment(byte value, boolean force) {
        short limit = 20;
        boolean inserted = false;

        // Only the unforced path enforces the 20-item limit.
        if (!force && items.size() >= limit)
            return false;

        // keep the equipment sorted by id
        for (int i = 0; i < items.size(); i++) {
            Byte existing = (Byte) items.elementAt(i);

            // Inserting before the first entry that is not smaller keeps the vector sorted.
            if (value <= existing.byteValue()) {
                inserted = true;

                items.insertElementAt(new Byte(value), i);
                break;
            }
        }

        // Larger than every entry, or an empty vector: append at the end.
        if (!inserted)
            items.addElement(new Byte(value));

        return true;
    }



    /**
     * Restarts the scene from the saved map, variant, start tile, direction and flags that
     * loadGameState put into MapScene.
     */
    private static void repaintStatus() {
        MapScene.startScene(MapScene.mapNumber, MapScene.mapVariant, MapScene.startTileX, MapScene.startTileY, MapScene.startDirection, MapScene.startFlags, true, (byte) -1);
    }

    /**
     * Builds a new character: level 1 with base attributes 5, 4 and 2 and attack value 9, no
     * money, experience or points; consumables 0 (added twice), 1 and 3; equipment 0, 14, 26 and
     * 36 in slots 0 to 3; every skill level 0 except skills 4 and 5 at level 1, which go on skill
     * keys 0 and 1.
     */
    private static void resetGame() {
        level = 1;
        baseStrength = 5;
        baseVitality = 4;
        baseAgility = 2;
        attackValue = 9;
        money = 0;

        experience = 0;
        skillPoints = 0;
        attributePoints = 0;
        buffer.clear();
        buffer.add(0);
        buffer.add(0);
        buffer.add(1);
        buffer.add(3);
        byteBuffer[0] = 0;
        byteBuffer[1] = 14;
        byteBuffer[2] = 26;
        byteBuffer[3] = 36;
        items.removeAllElements();
        for (int i = 0; i < GameData.tempBuffer.length; i++)
            GameData.tempBuffer[i] = 0;
        GameData.tempBuffer[4] = 1;
        GameData.tempBuffer[5] = 1;
        // Skill levels are cleared before this because max HP and MP read skill levels 6 and 7; a
        // fresh game gets 100 + 20 = 120 HP and 20 + 10 = 30 MP.
        MapScene.hero.maxHealth = (short) getMaxHealth();
        MapScene.hero.health = MapScene.hero.maxHealth;
        maxMana = (short) getMaxMana();
        currentMana = maxMana;
        clearEffects();
        effectIds[0] = 4;
        effectIds[1] = 5;
        // Quick slots get items 0 and 3; setQuickSlot already refreshes endPos for each.
        setQuickSlot(0, 0);
        setQuickSlot(1, 3);


        refreshQuickItems();

        GameView.storyStage = 0;
        MapScene.mapNumber = 1;
        MapScene.mapVariant = 1;
        MapScene.startTileX = 7;
        MapScene.startTileY = 17;
        MapScene.startDirection = 0;
        MapScene.startFlags = 0;
        // Places the hero on map 1 variant 1 at tile (7, 17) facing 0, runs scene script 0 and
        // starts the wipe that reveals the scene.
        MapScene.loadMap(MapScene.mapNumber, MapScene.mapVariant);
        MapScene.startSceneScript(0, true);
        UiUtil.setPhase(UiUtil.PHASE_WIPE_OUT);
    }

    /**
     * Reloads the sword animation image for the weapon in slot 0, passing that id to
     * ImageResources.loadImage; with slot 0 empty, or a null result, the current image stays.
     */
    private static void loadSwordImage() {
        if (byteBuffer[0] < 0)
            return;

        Image image = ImageResources.loadImage("sword_0.pnp", false, byteBuffer[0], 0);

        if (image != null)
            Animation.setImage("sword_0", image);
    }



    /**
     * Adds an attribute's base value to the matching column of each equipped item's rewardTable
     * row, seven columns per item: stat 0 reads column 1, stat 1 column 2, stat 2 column 3 and
     * stat 3 column 4. For example base strength 5 with equipped column-1 values 6, 0, 2 and 0
     * gives 13. Any other stat starts from 0 and sums column 0.
     */
    private static int getTotalStat(int stat) {
        boolean isStrength = false;
        boolean isVitality = false;
        boolean isAgility = false;
        boolean isAttack = false;

        int total = 0;

        if (stat == 0) {
            isStrength = true;
            total = baseStrength;
        } else if (stat == 1) {
            isVitality = true;
            total = baseVitality;
        } else if (stat == 2) {
            isAgility = true;
            total = baseAgility;
        } else if (stat == 3) {
            isAttack = true;
            total = attackValue;
        }

        int slot = 0;

        // Empty slots hold -1 and are skipped.
        while (slot < byteBuffer.length) {
            if (byteBuffer[slot] != -1) {
                if (isStrength)
                    total += GameData.rewardTable[byteBuffer[slot] * 7 + 1];
                else if (isVitality)
                    total += GameData.rewardTable[byteBuffer[slot] * 7 + 2];
                else if (isAgility)
                    total += GameData.rewardTable[byteBuffer[slot] * 7 + 3];
                else if (isAttack)
                    total += GameData.rewardTable[byteBuffer[slot] * 7 + 4];
                else
                    total += GameData.rewardTable[byteBuffer[slot] * 7];
            }

            ++slot;
        }

        return total;
    }

    /**
     * Turns a total into the effective value: strength also gets 2 per level of skill 3, and while
     * the buff runs (effectTimer not -1) the buff skill stored in hero.frame raises its own stat.
     * Skills 12, 13 and 14 add 5 percent per level to stats 0, 1 and 2, at least 1; skill 15 adds
     * a flat 5 per level to stat 3. For example strength 40 with skill 12 at level 3 adds 40 * 15
     * / 100 = 6, giving 46.
     */
    private static int getAttackPower(int stat) {
        int power = getTotalStat(stat);
        BossEnemy hero = (BossEnemy) MapScene.hero;

        if (stat == 0)
            power += GameData.tempBuffer[3] * 2;

        // No buff running; effectTimer becomes 0 when action 39 casts a buff and -1 when
        // unloadResources runs on a map below 7.
        if (hero.effectTimer == -1)
            return power;

        byte skillLevel = GameData.tempBuffer[hero.frame];

        // A buff skill at level 0 adds nothing.
        if (skillLevel <= 0)
            return power;

        if (stat == 0) {
            // Small values still gain at least 1: strength 5 at level 1 computes 25 / 100 = 0 and
            // gets 1 instead.
            if (hero.frame == 12)
                power += (power * 5 * skillLevel) / 100 != 0 ? (power * 5 * skillLevel) / 100 : 1;
        } else if (stat == 1) {
            if (hero.frame == 13)
                power += (power * 5 * skillLevel) / 100 != 0 ? (power * 5 * skillLevel) / 100 : 1;
        } else if (stat == 2) {
            if (hero.frame == 14)
                power += (power * 5 * skillLevel) / 100 != 0 ? (power * 5 * skillLevel) / 100 : 1;
        } else if (stat == 3) {
            if (hero.frame == 15)
                power += 5 * skillLevel;
        }

        return power;
    }

    /**
     * Max HP is 100 plus 20 per level plus 20 per level of skill 6; level 3 with skill 6 at 2
     * gives 200.
     */
    private static int getMaxHealth() {
        return 100 + ((int) level) * 20 + GameData.tempBuffer[6] * 20;
    }

    /**
     * Max MP is 20 plus 10 per level plus 10 per level of skill 7; level 3 with skill 7 at 1 gives
     * 60.
     */
    private static int getMaxMana() {
        return 20 + ((int) level) * 10 + GameData.tempBuffer[7] * 10;
    }

    /**
     * Experience needed within the current level, 100 + 50 * level * (level - 1): 100 at level 1,
     * 200 at level 2 and 1100 at level 5.
     */
    private static int getXpForNextLevel() {
        return 100 + ((int) level) * 50 * (((int) level) - 1);
    }

    /**
     * Hero-to-monster hit damage: effective strength minus the monster's column 2, its defense, or
     * minus nothing when ignoreDefense is set for a critical. The result then moves by
     * randomInRange(0, spread), up or down, where spread is damage / 8 when that exceeds 1 and 2
     * otherwise. A result of 0 or less becomes randomInRange(0, 2). For example strength 50
     * against 18 gives 32 with spread 4.
     */
    private static int computeHitDamage(int enemy, boolean ignoreDefense) {
        int damage = 0;
        int value = 0;

        // Monster stats have eight columns per monster; column 2 is the defense subtracted here.
        damage = GameData.monsterStats[enemy * 8 + 2];
        value = getAttackPower(0);

        if (ignoreDefense)
            damage = 0;

        damage = value - damage;

        // When randomInRange(0, 2) returns 0 the variance is added, otherwise subtracted.
        boolean addVariance = UiUtil.randomInRange(0, 2) == 0;

        int spread = 2;
        value = damage >> 3;

        // Hits below 16 keep a spread of 2, so they still vary.
        if (value > 1)
            spread = value;

        value = UiUtil.randomInRange(0, spread);
        damage = (damage <= 0) ? UiUtil.randomInRange(0, 2) : (addVariance ? damage + value : damage - value);

        return damage;
    }

    /**
     * Monster-to-hero damage: the monster's column 1 attack minus the hero's effective defense,
     * with the same variance as computeHitDamage. A monster whose column 3 type is 1 to 4 then
     * loses 2 percent per level of skill 8, 9, 10 or 11 respectively; for example 30 damage from a
     * type 2 monster with skill 9 at level 5 loses 30 * 10 / 100 = 3, leaving 27.
     */
    private static int computeMonsterDamage(int enemy) {
        int attack = 0;
        int damage = 0;
        int resistType = 0;

        attack = GameData.monsterStats[enemy * 8 + 1];
        resistType = GameData.monsterStats[enemy * 8 + 3];
        damage = attack - getAttackPower(1);

        boolean addVariance = UiUtil.randomInRange(0, 2) == 0;

        int spread = 2;
        int roll = damage >> 3;

        if (roll > 1)
            spread = roll;

        roll = UiUtil.randomInRange(0, spread);
        damage = (damage <= 0) ? UiUtil.randomInRange(0, 2) : (addVariance ? damage + roll : damage - roll);

        if (resistType != 0) {
            if (resistType == 1)
                spread = (damage * (GameData.tempBuffer[8] * 2)) / 100;
            else if (resistType == 2)
                spread = (damage * (GameData.tempBuffer[9] * 2)) / 100;
            else if (resistType == 3)
                spread = (damage * (GameData.tempBuffer[10] * 2)) / 100;
            else if (resistType == 4)
                spread = (damage * (GameData.tempBuffer[11] * 2)) / 100;

            spread = spread != 0 ? spread : 0;
            damage -= spread;
        }

        return damage;
    }

    /**
     * Adds experience times difficulty; reaching the target raises level by one, sets experience
     * to 0 so any excess is dropped, grants one skill and one attribute point, refills HP and MP
     * to the new caps and requests the white flash. For example at level 1 with 90, gaining 20
     * gives 110, which reaches 100 and leaves level 2 at 0.
     */
    private static void gainExperience(int amount) {
        experience += amount * difficulty;

        int needed = getXpForNextLevel();

        // Only one threshold is checked, so a single call raises at most one level.
        if (experience >= needed) {
            ++level;
            experience = 0;
            // Spawns two effects on the hero, kinds -4 and 24; kind 24 is also what the heal skill
            // spawns.
            MapScene.spawnObject(-1, -1, -4, 0, 0, -32752, 0, MapScene.hero.posX, MapScene.hero.posY);
            ++skillPoints;
            ++attributePoints;
            MapScene.hero.maxHealth = (short) getMaxHealth();
            maxMana = (short) getMaxMana();
            MapScene.hero.health = MapScene.hero.maxHealth;
            currentMana = maxMana;

            MapScene.spawnObject(-1, -1, 24, 0, 0, -32752, 0, MapScene.hero.posX, MapScene.hero.posY);
            dialogVisible = true;
        }
    }

    /**
     * Empties all four skill keys and marks them ready.
     */
    private static void clearEffects() {
        int slot = 0;

        while (slot < effectIds.length) {
            effectIds[slot] = -1;
            cooldowns[slot] = -1;

            ++slot;
        }
    }

    /**
     * Puts a skill on one key, first clearing it from any key that already holds it, so each skill
     * sits on one key at most. Its cooldown starts at 0, so a skill just assigned must cool down
     * before its first use.
     */
    private static void setEffect(int slot, int effectId) {
        int i = 0;

        while (i < effectIds.length) {
            if (effectIds[i] == effectId) {
                effectIds[i] = -1;
                cooldowns[i] = -1;
            }

            ++i;
        }

        effectIds[slot] = effectId;
        cooldowns[slot] = 0;
    }

    /**
     * Uses the skill on one key. defaultStats has three columns per skill: 0 a type, 1 the
     * cooldown in frames, 2 the mana cost. A key still cooling shows notice 5, too little mana
     * shows notice 6, and only a ready key with enough mana applies the effect, restarts the
     * cooldown and pays the cost.
     */
    private static void tickEffect(int slot) {
        int effectId = effectIds[slot];

        if (effectId == -1)
            return;

        byte cost = GameData.defaultStats[effectId * 3 + 2];

        if (cooldowns[slot] > 0)
            showMessage((byte) 5, 0);
        else if (currentMana < cost)
            showMessage((byte) 6, 0);

        // Effects by id: 0 heals 10 per level; 4 starts action 27 when the hero stands or walks in
        // combat stance; 5 starts action 24; 12 to 15 start buff action 39 and store the skill in
        // hero.frame for getAttackPower; 16 to 20 record lastEffect and start area action 36; 21
        // restores 5 mana per level.
        if (cooldowns[slot] == -1 && currentMana >= cost) {
            int skillLevel = GameData.tempBuffer[effectId];

            if (effectId == 0) {
                MapScene.hero.addHealth(skillLevel * 10);
                MapScene.spawnObject(-1, -1, 24, 0, 0, -32752, 0, MapScene.hero.posX, MapScene.hero.posY);
            } else if (effectId == 4) {
                if (MapScene.hero.actionId == 9 || MapScene.hero.actionId == 12)
                    MapScene.hero.setAction(27, false);
            } else if (effectId == 5)
                MapScene.hero.setAction(24, false);
            else if (effectId == 12 || effectId == 13 || effectId == 14 || effectId == 15) {
                if (MapScene.hero.actionId == 9)
                    MapScene.hero.setAction(39, false);

                BossEnemy hero = (BossEnemy) MapScene.hero;
                hero.frame = effectId;
            } else if (effectId >= 16 && effectId <= 20) {
                lastEffect = effectId;
                MapScene.hero.setAction(36, false);
            } else if (effectId == 21) {
                // Skill 21 adds mana before the cost is paid, so the clamp comes first: 50 of 60
                // at level 3 gives 65, clamped to 60, then a cost of 10 leaves 50.
                currentMana += skillLevel * 5;

                if (currentMana > maxMana)
                    currentMana = maxMana;

                MapScene.spawnObject(-1, -1, 25, 0, 0, -32752, 0, MapScene.hero.posX, MapScene.hero.posY);
            }

            cooldowns[slot] = 0;
            currentMana -= cost;
        }
    }

    /**
     * Empties both quick slots.
     */
    private static void clearQuickSlots() {
        int slot = 0;

        while (slot < counters.length) {
            counters[slot] = -1;

            ++slot;
        }
    }

    /**
     * Puts an item on a quick slot, clearing it from the other slot first, and refreshes the row
     * lookup.
     */
    private static void setQuickSlot(int slot, int itemId) {
        int i = 0;

        while (i < counters.length) {
            if (counters[i] == itemId)
                counters[i] = -1;

            ++i;
        }

        counters[slot] = itemId;
        refreshQuickItems();
    }

    /**
     * Finds each quick-slot item's current row in buffer; an item no longer present (indexOf
     * returns -1) empties its slot. Every change to buffer must be followed by this, since
     * removing a row shifts the rows after it.
     */
    private static void refreshQuickItems() {
        endPos[0] = buffer.indexOf(counters[0]);
        endPos[1] = buffer.indexOf(counters[1]);

        if (endPos[0] == -1)
            counters[0] = -1;

        if (endPos[1] == -1)
            counters[1] = -1;
    }

    /**
     * Uses one of the item on a quick slot through its remembered row, then spawns the heal effect
     * for an HP item or the mana effect for an MP item. An empty slot does nothing but still
     * refreshes.
     */
    private static void activateQuickSlot(int slot) {
        int itemId = counters[slot];

        if (itemId != -1) {
            consumeSlot(endPos[slot]);

            if (GameData.itemStats[itemId * 3 + 0] != 0)
                MapScene.spawnObject(-1, -1, 24, 0, 0, -32752, 0, MapScene.hero.posX, MapScene.hero.posY);
            else if (GameData.itemStats[itemId * 3 + 1] != 0)
                MapScene.spawnObject(-1, -1, 25, 0, 0, -32752, 0, MapScene.hero.posX, MapScene.hero.posY);
        }

        refreshQuickItems();
    }

    /**
     * Applies the item at a buffer row and removes one of it only when it had an effect; items
     * without effect stay untouched.
     */
    private static void consumeSlot(int slot) {
        int itemId = buffer.getId(slot);

        // 127 marks an empty slot
        if (itemId != 127) {
            boolean used = applyItemEffect(itemId);

            if (used)
                buffer.remove(slot);
        }

        refreshQuickItems();
    }

    /**
     * itemStats has three columns per item: 0 HP bonus, 1 MP bonus, 2 price. An HP bonus wins over
     * an MP bonus; an item with neither returns false, so consumeSlot keeps it. MP is clamped to
     * maxMana.
     */
    private static boolean applyItemEffect(int itemId) {
        short healthBonus = GameData.itemStats[itemId * 3 + 0];
        short manaBonus = GameData.itemStats[itemId * 3 + 1];

        if (healthBonus != 0)
            MapScene.hero.addHealth(healthBonus);
        else {
            if (manaBonus == 0)
                return false;

            currentMana += manaBonus;

            if (currentMana > maxMana)
                currentMana = maxMana;
        }

        return true;
    }

    /**
     * Switches overlay screen and resets every per-screen cursor and the camera, so each screen
     * opens at its top with nothing selected; menuSelection is left to the caller.
     */
    public static void setScreenState(byte state) {
        dragState = state;
        dragOffset = 0;
        cursorRow = 0;
        scrollOffset = 0;
        focus = 0;
        camX = 0;
        camY = 0;
        choice = 0;
    }

    /**
     * Entering play state 8: no overlay, start the wipe, and size the lists. maxVisible reserves
     * three footer lines and rowCount two, both below a header line and an 8-pixel margin. If
     * fontHeight were 16 and spacing 2 (18-pixel rows), maxVisible = (320 - 8 - 58 - 20) / 18 = 13
     * and rowCount = (320 - 8 - 40 - 20) / 18 = 14.
     */
    private static void computeLayout() {
        dragState = 0;
        UiUtil.setPhase(UiUtil.PHASE_WIPE_OUT);
        // number of text rows that fit below the reserved header lines
        maxVisible = (byte) ((GameGrid.screenHeight - 8 - ((UiUtil.spacing + UiUtil.fontHeight) * 3 + 4) - (UiUtil.spacing + UiUtil.fontHeight + 2)) / (UiUtil.fontHeight + UiUtil.spacing));
        rowCount = (byte) ((GameGrid.screenHeight - 8 - (((UiUtil.spacing + UiUtil.fontHeight) << 1) + 4) - (UiUtil.spacing + UiUtil.fontHeight + 2)) / (UiUtil.fontHeight + UiUtil.spacing));
    }

    /**
     * Leaving play: frees every animation's images and unloads the map.
     */
    private static void releaseResources() {
        int i = 0;

        while (i < MapScene.animations.length) {
            if (MapScene.animations[i] != null)
                MapScene.animations[i].releaseImages();

            ++i;
        }

        MapScene.unloadMap();
    }

    // Handles input for the open menu screen, or runs the map scene when no menu is open.
    private void updateMenu() {
        int i;
        // An overlay is open: it takes all input and the map does not advance. dragOffset counts
        // frames on the current screen.
        if (dragState != 0) {
            dragOffset++;
            switch (dragState) {
                case 1:
                    // The opening box grows for three frames, then the pause menu appears.
                    if (dragOffset > 3) {
                        setScreenState((byte) 2);
                    }
                    break;
                case 2:
                    // Pause menu: down and up (key masks 2 and 1) move between its seven rows
                    // without wrapping.
                    if (isKeyPressed(2)) {
                        menuSelection++;
                        if (menuSelection >= 7) {
                            menuSelection = (byte) 6;
                        }
                        break;
                    } else if (isKeyPressed(1)) {
                        menuSelection--;
                        if (menuSelection < 0) {
                            menuSelection = 0;
                            break;
                        }
                        break;
                    } else if (isLeftSoftPressed()) {
                        // The left soft key opens the chosen screen: 0 attributes, 1 equipment, 2
                        // items, 3 skills, 4 the objective text for the current story stage, 5
                        // system, 6 screen 14.
                        if (menuSelection == 0) {
                            setScreenState((byte) 3);
                        } else if (menuSelection == 1) {
                            setScreenState((byte) 4);
                        } else if (menuSelection == 2) {
                            setScreenState((byte) 5);
                            // With no items a notice is shown, and focus 6 returns to the pause
                            // menu when it closes; otherwise the first item's description is
                            // wrapped for the footer.
                            if (buffer.count() == 0) {
                                setSingleMessage(GameData.menuLabels[59]);
                                focus = 6;
                            } else {
                                UiUtil.wrapText(GameData.itemNames[(buffer.getId(0) << 1) + 1], null, (GameGrid.screenWidth - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                            }
                        } else if (menuSelection == 3) {
                            setScreenState((byte) 6);
                        } else if (menuSelection == 4) {
                            setText(getStoryText(GameView.storyStage), GameGrid.screenWidth - 10);
                            setScreenState((byte) 15);
                        } else if (menuSelection == 5) {
                            setScreenState((byte) 7);
                        } else if (menuSelection == 6) {
                            setScreenState((byte) 14);
                        }
                        menuSelection = 0;
                        break;
                    } else if (isRightSoftPressed()) {
                        // The right soft key closes the overlay and resumes play.
                        setScreenState((byte) 0);
                        break;
                    }
                    break;
                case 3:
                    // Attribute screen: pick one of three rows; with points left a confirm dialog
                    // for that attribute opens (focus 1), otherwise a notice (focus 2).
                    if (focus == 0) {
                        if (isKeyPressed(2)) {
                            cursorRow++;
                            if (cursorRow > 2) {
                                cursorRow = (byte) 2;
                            }
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                            }
                        }
                        if (isLeftSoftPressed()) {
                            String text2 = null;
                            if (attributePoints > 0) {
                                if (cursorRow == 0) {
                                    text2 = GameData.menuLabels[7];
                                } else if (cursorRow == 1) {
                                    text2 = GameData.menuLabels[8];
                                } else if (cursorRow == 2) {
                                    text2 = GameData.menuLabels[9];
                                }
                                setMessage(text2, GameData.menuLabels[39]);
                                focus = (byte) 1;
                                break;
                            }
                            setSingleMessage(GameData.menuLabels[64]);
                            focus = (byte) 2;
                            break;
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 2);
                            break;
                        }
                    } else if (focus == 1) {
                        updateState();
                        if (animating == 0) {
                            // The first option spends a point on the chosen attribute; the points
                            // are checked again because the dialog only confirms.
                            if (choiceResult == 0 && attributePoints > 0) {
                                attributePoints--;
                                if (cursorRow == 0) {
                                    baseStrength++;
                                } else if (cursorRow == 1) {
                                    baseVitality++;
                                } else if (cursorRow == 2) {
                                    baseAgility++;
                                }
                            }
                            focus = (byte) 0;
                            break;
                        }
                    } else if (focus == 2) {
                        updateState();
                        if (animating == 0) {
                            focus = (byte) 0;
                            break;
                        }
                    }
                    break;
                case 4:
                    // Equipped slots come first in the list, then the carried items.
                    int count2 = 0;
                    // Counts filled equipment slots; those rows come first in the list, so a
                    // carried item's index in items is scrollOffset + cursorRow - count2.
                    for (i = 0; i < 4; i++) {
                        if (byteBuffer[i] != -1) {
                            count2++;
                        }
                    }
                    byte totalCount = (byte) (items.size() + count2);
                    byte visibleCount2 = maxVisible;
                    if (focus == 0) {
                        // Scrolling list: when everything fits, the cursor stops at the last
                        // entry; otherwise moving past the last visible row keeps the cursor there
                        // and advances scrollOffset, capped so the last entry sits in the last
                        // row. With 15 entries and 13 rows, the cursor on row 12 pushes
                        // scrollOffset to 1 and then 2, where 2 + 12 is entry 14, the last.
                        if (isKeyPressed(2)) {
                            cursorRow = (byte) (cursorRow + 1);
                            if (totalCount <= visibleCount2) {
                                if (cursorRow >= totalCount) {
                                    cursorRow = (byte) (totalCount - 1);
                                }
                            } else if (cursorRow >= visibleCount2) {
                                cursorRow = (byte) (visibleCount2 - 1);
                                scrollOffset = (byte) (scrollOffset + 1);
                                if (scrollOffset + cursorRow >= totalCount - 1) {
                                    scrollOffset = (byte) ((totalCount - 1) - cursorRow);
                                }
                            }
                        } else if (isKeyPressed(1)) {
                            // Moving above the first row scrolls back by one until scrollOffset
                            // reaches 0.
                            cursorRow = (byte) (cursorRow - 1);
                            if (totalCount <= visibleCount2) {
                                if (cursorRow < 0) {
                                    cursorRow = (byte) 0;
                                }
                            } else if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                                scrollOffset = (byte) (scrollOffset - 1);
                                if (scrollOffset < 0) {
                                    scrollOffset = (byte) 0;
                                }
                            }
                        }
                        // A carried item gets a two-option dialog (labels 32 and 34, focus 1); an
                        // equipped one only a notice (focus 2).
                        if (isLeftSoftPressed()) {
                            if (scrollOffset + cursorRow >= count2) {
                                setMessageLines(new String[]{GameData.menuLabels[32], GameData.menuLabels[34]});
                                focus = (byte) 1;
                                dragOffset = 0;
                                break;
                            }
                            setSingleMessage(GameData.menuLabels[33]);
                            focus = (byte) 2;
                            dragOffset = 0;
                            break;
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 2);
                            break;
                        }
                    } else if (focus == 1) {
                        updateState();
                        // Choice 1 is handled as soon as it is confirmed (phase 3), so the discard
                        // confirm opens without waiting for this dialog to close.
                        if (animating == 3) {
                            if (choiceResult == 1) {
                                byte weapon = ((Byte) items.elementAt((scrollOffset + cursorRow) - count2)).byteValue();
                                setMessage(GameData.weaponNames[weapon], GameData.menuLabels[35]);
                                focus = (byte) 3;
                                dragOffset = 0;
                                break;
                            }
                        } else if (animating == 0) {
                            // Choice 0, once the dialog has closed, equips the item: it leaves
                            // items, whatever its slot (rewardTable column 5) held goes back into
                            // items, and the sword image reloads. Removal comes first because
                            // addEquipment reorders items and would shift the index.
                            if (choiceResult != -1) {
                                byte weapon = ((Byte) items.elementAt((scrollOffset + cursorRow) - count2)).byteValue();
                                if (choiceResult == 0) {
                                    int slot = GameData.rewardTable[weapon * 7 + 5];
                                    items.removeElementAt((scrollOffset + cursorRow) - count2);
                                    if (byteBuffer[slot] != -1) {
                                        addEquipment(byteBuffer[slot], true);
                                    }
                                    byteBuffer[slot] = weapon;
                                    loadSwordImage();
                                    focus = (byte) 0;
                                    dragOffset = 0;
                                }
                                break;
                            }
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 2) {
                        updateState();
                        if (animating == 0) {
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 3) {
                        // Discard confirm: choice 0 drops the carried item, then scrolls back one
                        // when scrolled, or moves the cursor up when it now points past the end.
                        updateState();
                        if (animating == 0) {
                            if (choiceResult == 0) {
                                items.removeElementAt((scrollOffset + cursorRow) - count2);
                                totalCount = (byte) (items.size() + count2);
                                if (scrollOffset > 0) {
                                    scrollOffset = (byte) (scrollOffset - 1);
                                } else if (cursorRow >= totalCount) {
                                    cursorRow = (byte) (cursorRow - 1);
                                    if (cursorRow < 0) {
                                        cursorRow = (byte) 0;
                                    }
                                }
                            }
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    }
                    break;
                case 5:
                    // Item screen: the same scrolling rules over buffer rows and rowCount lines;
                    // each move rewraps the selected item's description for the footer.
                    byte count3 = (byte) buffer.count();
                    byte visibleCount3 = rowCount;
                    if (focus == 0) {
                        if (isKeyPressed(2)) {
                            cursorRow = (byte) (cursorRow + 1);
                            if (count3 <= visibleCount3) {
                                if (cursorRow >= count3) {
                                    cursorRow = (byte) (count3 - 1);
                                }
                            } else if (cursorRow >= visibleCount3) {
                                cursorRow = (byte) (visibleCount3 - 1);
                                scrollOffset = (byte) (scrollOffset + 1);
                                if (scrollOffset + cursorRow >= count3 - 1) {
                                    scrollOffset = (byte) ((count3 - 1) - cursorRow);
                                }
                            }
                            UiUtil.wrapText(GameData.itemNames[(buffer.getId(scrollOffset + cursorRow) << 1) + 1], null, (GameGrid.screenWidth - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                        } else if (isKeyPressed(1)) {
                            cursorRow = (byte) (cursorRow - 1);
                            if (count3 <= visibleCount3) {
                                if (cursorRow < 0) {
                                    cursorRow = (byte) 0;
                                }
                            } else if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                                scrollOffset = (byte) (scrollOffset - 1);
                                if (scrollOffset < 0) {
                                    scrollOffset = (byte) 0;
                                }
                            }
                            UiUtil.wrapText(GameData.itemNames[(buffer.getId(scrollOffset + cursorRow) << 1) + 1], null, (GameGrid.screenWidth - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                        }
                        // Items with neither an HP nor an MP effect get a one-option dialog (label
                        // 34, focus 5); usable ones get three options (labels 31, 24 and 34, focus
                        // 1).
                        if (isLeftSoftPressed()) {
                            int itemId = buffer.getId(scrollOffset + cursorRow);
                            short atk = GameData.itemStats[(itemId * 3) + 0];
                            short res = GameData.itemStats[(itemId * 3) + 1];
                            if (atk == 0 && res == 0) {
                                setMessageLines(new String[]{GameData.menuLabels[34]});
                                focus = (byte) 5;
                                dragOffset = 0;
                                break;
                            }
                            setMessageLines(new String[]{GameData.menuLabels[31], GameData.menuLabels[24], GameData.menuLabels[34]});
                            focus = (byte) 1;
                            dragOffset = 0;
                            break;
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 2);
                            break;
                        }
                    } else if (focus == 1) {
                        updateState();
                        // All three choices switch dialogs at confirm time: 0 opens the use
                        // preview for this row (focus 2), 1 the choice of quick slot (focus 3), 2
                        // the discard confirm (focus 4).
                        if (animating == 3) {
                            if (choiceResult == 0) {
                                focus = (byte) 2;
                                dragOffset = 0;
                                showRetryPrompt((byte) (scrollOffset + cursorRow));
                                break;
                            } else if (choiceResult == 1) {
                                focus = (byte) 3;
                                dragOffset = 0;
                                setMessageLines(new String[]{GameData.menuLabels[29], GameData.menuLabels[30]});
                                break;
                            } else if (choiceResult == 2) {
                                i = buffer.getId(scrollOffset + cursorRow);
                                focus = (byte) 4;
                                dragOffset = 0;
                                setMessage(GameData.itemNames[i << 1], GameData.menuLabels[35]);
                                break;
                            }
                        } else if (animating == 0) {
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 2) {
                        // Use confirmed with choice 0: consumeSlot uses one; if the row
                        // disappeared, the view steps back as in the other lists, an empty table
                        // returns to the pause menu, and quick slots are looked up again since
                        // rows shifted.
                        updateState();
                        if (animating == 0) {
                            if (choiceResult != -1) {
                                if (choiceResult == 0) {
                                    consumeSlot(scrollOffset + cursorRow);
                                    if (buffer.count() != count3) {
                                        if (scrollOffset > 0) {
                                            scrollOffset = (byte) (scrollOffset - 1);
                                        } else if (cursorRow >= buffer.count()) {
                                            cursorRow = (byte) (cursorRow - 1);
                                            if (cursorRow < 0) {
                                                cursorRow = (byte) 0;
                                            }
                                        }
                                    }
                                    if (buffer.count() == 0) {
                                        setScreenState((byte) 2);
                                    }
                                    refreshQuickItems();
                                } else if (choiceResult == 1) {
                                    System.out.println("no");
                                }
                            }
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 3) {
                        // Quick-slot choice: option 0 or 1 puts the item on that slot.
                        updateState();
                        if (animating == 0) {
                            if (choiceResult == -1) {
                                focus = (byte) 0;
                                dragOffset = 0;
                                break;
                            }
                            i = buffer.getId(scrollOffset + cursorRow);
                            if (choiceResult == 0) {
                                setQuickSlot(0, i);
                            } else if (choiceResult == 1) {
                                setQuickSlot(1, i);
                            }
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 4) {
                        // Discard confirmed: removes one from the row, with the same cursor fixes
                        // and the return to the pause menu when nothing is left.
                        updateState();
                        if (animating == 0) {
                            if (choiceResult == -1) {
                                focus = (byte) 0;
                                dragOffset = 0;
                                break;
                            }
                            if (choiceResult == 0) {
                                System.out.println("yes");
                                buffer.remove(scrollOffset + cursorRow);
                                if (buffer.count() != count3) {
                                    if (scrollOffset > 0) {
                                        scrollOffset = (byte) (scrollOffset - 1);
                                    } else if (cursorRow >= buffer.count()) {
                                        cursorRow = (byte) (cursorRow - 1);
                                        if (cursorRow < 0) {
                                            cursorRow = (byte) 0;
                                        }
                                    }
                                }
                                if (buffer.count() == 0) {
                                    setScreenState((byte) 2);
                                }
                                refreshQuickItems();
                            } else if (choiceResult == 1) {
                                System.out.println("no");
                            }
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 5) {
                        // The single option of a non-usable item leads to the same discard confirm
                        // as focus 4.
                        updateState();
                        if (animating == 3) {
                            if (choiceResult == 0) {
                                focus = (byte) 4;
                                dragOffset = 0;
                                int wid = buffer.getId(scrollOffset + cursorRow);
                                setMessage(GameData.itemNames[wid << 1], GameData.menuLabels[35]);
                                break;
                            }
                        } else if (animating == 0) {
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 6) {
                        // Notice for an empty item table; closing it returns to the pause menu.
                        updateState();
                        if (animating == 0) {
                            setScreenState((byte) 2);
                            break;
                        }
                    }
                    break;
                case 6:
                    // Skill grid: 4 rows of 9 cells, empty cells hold -1.
                    if (focus == 0) {
                        // Skill-grid cells are indexMap[row * 9 + column]. Up only clamps the row;
                        // down also snaps the column to a filled cell when the new cell is empty:
                        // on row 2 to column 1, 3 or 6 depending on the current column, on row 3
                        // to column 3.
                        if (isKeyPressed(1)) {
                            cursorRow = (byte) (cursorRow - 1);
                            if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                            }
                        } else if (isKeyPressed(2)) {
                            cursorRow = (byte) (cursorRow + 1);
                            if (cursorRow >= 4) {
                                cursorRow = (byte) 3;
                            }
                            if (GameData.indexMap[(cursorRow * 9) + scrollOffset] == -1) {
                                if (cursorRow == 2) {
                                    if (scrollOffset <= 1) {
                                        scrollOffset = (byte) 1;
                                    } else if (scrollOffset <= 4) {
                                        scrollOffset = (byte) 3;
                                    } else {
                                        scrollOffset = (byte) 6;
                                    }
                                } else if (cursorRow == 3) {
                                    scrollOffset = (byte) 3;
                                }
                            }
                        } else if (isKeyPressed(4)) {
                            // Left and right jump to the nearest filled cell in the row, i
                            // counting the distance; with none in that direction the column stays.
                            // For example from column 4 with the next filled cell at column 7,
                            // right adds 3.
                            i = 1;
                            for (int j = scrollOffset - 1; j >= 0; j--) {
                                if (GameData.indexMap[(cursorRow * 9) + j] != -1) {
                                    scrollOffset = (byte) (scrollOffset - i);
                                    break;
                                }
                                i++;
                            }
                            if (scrollOffset < 0) {
                                scrollOffset = (byte) 0;
                            }
                        } else if (isKeyPressed(8)) {
                            i = 1;
                            for (int m = scrollOffset + 1; m < 9; m++) {
                                if (GameData.indexMap[(cursorRow * 9) + m] != -1) {
                                    scrollOffset = (byte) (scrollOffset + i);
                                    break;
                                }
                                i++;
                            }
                            if (scrollOffset >= 9) {
                                scrollOffset = (byte) 8;
                            }
                        }
                        // The left soft key opens the detail view, loading the cell's long
                        // description into the text area.
                        if (isLeftSoftPressed()) {
                            focus = (byte) 1;
                            choice = (byte) 0;
                            byte skillId = GameData.indexMap[(cursorRow * 9) + scrollOffset];
                            setText(GameData.skillDescriptions[(skillId << 1) + 1], GameGrid.screenWidth - 8);
                        }
                        if (isRightSoftPressed()) {
                            setScreenState((byte) 2);
                            break;
                        }
                    } else if (focus == 1) {
                        // Detail view: up and down scroll the description, right and left choose
                        // the assign or upgrade button.
                        scrollTextByKeys();
                        if (isKeyPressed(8)) {
                            choice = (byte) 1;
                        } else if (isKeyPressed(4)) {
                            choice = (byte) 0;
                        }
                        if (isLeftSoftPressed()) {
                            byte skillId2 = GameData.indexMap[(cursorRow * 9) + scrollOffset];
                            // Prerequisites: each skillLinks entry of this cell is a grid index
                            // whose skill must be at least level 1.
                            boolean ok = true;
                            for (i = 0; i < GameData.skillLinks[(cursorRow * 9) + scrollOffset].length; i++) {
                                if (GameData.tempBuffer[GameData.indexMap[GameData.skillLinks[(cursorRow * 9) + scrollOffset][i]]] == 0) {
                                    ok = false;
                                    break;
                                }
                            }
                            // Upgrading needs prerequisites met, a skill point and a level below
                            // 9; otherwise a notice (focus 4) names the first check that failed,
                            // in that order. When allowed, a confirm dialog opens (focus 3).
                            if (choice == 0) {
                                if (!ok) {
                                    focus = (byte) 4;
                                    setSingleMessage(GameData.menuLabels[38]);
                                } else if (skillPoints == 0) {
                                    focus = (byte) 4;
                                    setSingleMessage(GameData.menuLabels[36]);
                                } else if (GameData.tempBuffer[skillId2] >= 9) {
                                    focus = (byte) 4;
                                    setSingleMessage(GameData.menuLabels[37]);
                                } else {
                                    focus = (byte) 3;
                                    setMessage(GameData.skillDescriptions[skillId2 << 1], GameData.menuLabels[39]);
                                }
                            } else if (choice == 1 && GameData.defaultStats[(skillId2 * 3) + 0] == 1) {
                                if (GameData.tempBuffer[skillId2] < 1) {
                                    focus = (byte) 4;
                                    setSingleMessage(GameData.menuLabels[40]);
                                } else if (!ok) {
                                    focus = (byte) 4;
                                    setSingleMessage(GameData.menuLabels[38]);
                                } else {
                                    setMessageLines(new String[]{GameData.menuLabels[25], GameData.menuLabels[26], GameData.menuLabels[27], GameData.menuLabels[28]});
                                    focus = (byte) 2;
                                }
                            }
                        }
                        if (isRightSoftPressed()) {
                            focus = (byte) 0;
                            break;
                        }
                    } else if (focus == 2) {
                        updateState();
                        if (animating == 0) {
                            if (choiceResult != -1) {
                                byte skillId3 = GameData.indexMap[(cursorRow * 9) + scrollOffset];
                                // The chosen option index becomes the skill's key through
                                // setEffect.
                                setEffect(choiceResult, skillId3);
                            }
                            focus = (byte) 1;
                            break;
                        }
                    } else if (focus == 3) {
                        updateState();
                        if (animating == 0) {
                            if (choiceResult == 0) {
                                byte skillId5 = GameData.indexMap[(cursorRow * 9) + scrollOffset];
                                // Points and the level cap are checked again before raising;
                                // skills 6 and 7 raise max HP or max MP at once, without
                                // refilling.
                                if (skillPoints > 0 && GameData.tempBuffer[skillId5] < 9) {
                                    byte[] bArr = GameData.tempBuffer;
                                    bArr[skillId5] = (byte) (bArr[skillId5] + 1);
                                    skillPoints = (short) (skillPoints - 1);
                                    if (skillId5 == 6) {
                                        MapScene.hero.maxHealth = (short) getMaxHealth();
                                    } else if (skillId5 == 7) {
                                        maxMana = (short) getMaxMana();
                                    }
                                }
                            }
                            focus = (byte) 1;
                            break;
                        }
                    } else if (focus == 4) {
                        updateState();
                        if (animating == 0) {
                            focus = (byte) 1;
                            break;
                        }
                    }
                    break;
                case 7:
                    // System screen with four rows: row 0 saves, except on map 127, where a notice
                    // (focus 5) appears instead; row 1 opens the volume slider, row 2 the help
                    // text, row 3 a quit confirm.
                    if (focus == 0) {
                        if (isKeyPressed(2)) {
                            cursorRow++;
                            if (cursorRow > 3) {
                                cursorRow = (byte) 3;
                            }
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                            }
                        }
                        if (isLeftSoftPressed()) {
                            if (cursorRow == 0) {
                                if (MapScene.mapNumber == 127) {
                                    setSingleMessage(GameData.menuLabels[84]);
                                    focus = (byte) 5;
                                } else {
                                    // dragOffset restarts so focus 4 can count five frames with
                                    // the saving notice on screen before the write.
                                    dragOffset = 0;
                                    focus = (byte) 4;
                                    setSingleMessage(GameData.menuLabels[86]);
                                }
                            } else if (cursorRow == 1) {
                                focus = (byte) 1;
                            } else if (cursorRow == 2) {
                                focus = (byte) 2;
                                setText(GameData.menuLabels[41], GameGrid.screenWidth - 8);
                            } else if (cursorRow == 3) {
                                focus = (byte) 3;
                                setMessage((String) null, GameData.menuLabels[22]);
                            }
                            cursorRow = (byte) 0;
                        }
                        if (isRightSoftPressed()) {
                            setScreenState((byte) 2);
                            break;
                        }
                    } else if (focus == 1) {
                        adjustSlider();
                        if (isRightSoftPressed()) {
                            focus = (byte) 0;
                            break;
                        }
                    } else if (focus == 2) {
                        scrollTextByKeys();
                        if (isRightSoftPressed()) {
                            focus = (byte) 0;
                            break;
                        }
                    } else if (focus == 3) {
                        updateState();
                        if (animating == 0) {
                            // Only choice 0 quits to the title menu.
                            if (!(choiceResult == -1 || choiceResult != 0)) {
                                setNextState((byte) 2);
                            }
                            focus = (byte) 0;
                            break;
                        }
                    } else if (focus == 4) {
                        updateState();
                        // After five frames of the saving notice the record is written and a done
                        // notice (label 42) follows.
                        if (dragOffset >= 5) {
                            saveGameState();
                            focus = (byte) 5;
                            setSingleMessage(GameData.menuLabels[42]);
                            break;
                        }
                    } else if (focus == 5) {
                        updateState();
                        if (animating == 0) {
                            focus = (byte) 0;
                            break;
                        }
                    }
                    break;
                case 8:
                    // Shop menu over the map: on entry it opens a five-option list at once (labels
                    // 43 to 47).
                    if (focus == 0) {
                        setMessageLines(new String[]{GameData.menuLabels[43], GameData.menuLabels[44], GameData.menuLabels[45], GameData.menuLabels[46], GameData.menuLabels[47]});
                        focus = (byte) 1;
                        break;
                    } else if (focus == 1) {
                        updateState();
                        if (animating == 0) {
                            if (choiceResult != -1) {
                                byte skillId = choiceResult;
                                // Options: 0 buy consumables (screen 9), 1 sell consumables (10),
                                // 2 buy equipment (11), 3 sell equipment (12), 4 save (16). A sell
                                // screen with nothing to sell shows a notice whose close returns
                                // here through focus 3. Cancel closes the overlay.
                                if (skillId == 0) {
                                    setScreenState((byte) 9);
                                    UiUtil.wrapText(GameData.itemNames[(GameData.slotIndices[scrollOffset + cursorRow] << 1) + 1], null, (GameGrid.screenWidth - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                                    break;
                                } else if (skillId == 1) {
                                    setScreenState((byte) 10);
                                    if (buffer.count() != 0) {
                                        UiUtil.wrapText(GameData.itemNames[(buffer.getId(scrollOffset + cursorRow) << 1) + 1], null, (GameGrid.screenWidth - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                                        break;
                                    } else {
                                        setSingleMessage(GameData.menuLabels[59]);
                                        focus = (byte) 3;
                                        break;
                                    }
                                } else if (skillId == 2) {
                                    setScreenState((byte) 11);
                                    break;
                                } else if (skillId == 3) {
                                    setScreenState((byte) 12);
                                    if (items.size() != 0) {
                                        break;
                                    } else {
                                        setSingleMessage(GameData.menuLabels[62]);
                                        focus = (byte) 3;
                                        break;
                                    }
                                } else if (skillId == 4) {
                                    dragOffset = 0;
                                    focus = (byte) 0;
                                    setSingleMessage(GameData.menuLabels[86]);
                                    setScreenState((byte) 16);
                                    break;
                                } else {
                                    break;
                                }
                            } else {
                                setScreenState((byte) 0);
                                break;
                            }
                        }
                    }
                    break;
                case 9:
                    // Consumable shop list of GameData.slotIndices, one row shorter than rowCount
                    // to leave room for the money line.
                    byte slotCount = (byte) GameData.slotIndices.length;
                    int visible = rowCount - 1;
                    if (focus != 0) {
                        if (focus == 1) {
                            updateState();
                            if (animating == 0) {
                                // Confirmed quantity q pays price * q, clamped at 0, and adds the
                                // item q times; price 30 with q 3 costs 90.
                                if (choiceResult != -1) {
                                    byte slot2 = GameData.slotIndices[scrollOffset + cursorRow];
                                    short price = GameData.itemStats[(slot2 * 3) + 2];
                                    money -= price * choiceResult;
                                    if (money < 0) {
                                        money = 0;
                                    }
                                    for (int z = 0; z < choiceResult; z++) {
                                        buffer.add(slot2);
                                    }
                                }
                                focus = (byte) 0;
                                break;
                            }
                        } else if (focus == 2) {
                            updateState();
                            if (animating == 0) {
                                focus = (byte) 0;
                                break;
                            }
                        }
                    } else {
                        if (isKeyPressed(2)) {
                            cursorRow++;
                            if (slotCount <= visible) {
                                if (cursorRow >= slotCount) {
                                    cursorRow = (byte) (slotCount - 1);
                                }
                            } else if (cursorRow >= visible) {
                                cursorRow = (byte) (visible - 1);
                                scrollOffset = (byte) (scrollOffset + 1);
                                if (scrollOffset + cursorRow >= slotCount - 1) {
                                    scrollOffset = (byte) ((slotCount - 1) - cursorRow);
                                }
                            }
                            UiUtil.wrapText(GameData.itemNames[(GameData.slotIndices[scrollOffset + cursorRow] << 1) + 1], null, (GameGrid.screenWidth - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (slotCount <= visible) {
                                if (cursorRow < 0) {
                                    cursorRow = (byte) 0;
                                }
                            } else if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                                scrollOffset = (byte) (scrollOffset - 1);
                                if (scrollOffset < 0) {
                                    scrollOffset = (byte) 0;
                                }
                            }
                            UiUtil.wrapText(GameData.itemNames[(GameData.slotIndices[scrollOffset + cursorRow] << 1) + 1], null, (GameGrid.screenWidth - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                        }
                        // Buying needs money for at least one and fewer than 99 already owned;
                        // otherwise a notice (focus 2). The buy quantity dialog then opens at 1.
                        if (isLeftSoftPressed()) {
                            byte slot3 = GameData.slotIndices[scrollOffset + cursorRow];
                            short price = GameData.itemStats[(slot3 * 3) + 2];
                            int owned = buffer.indexOf(slot3);
                            int limit = 0;
                            if (owned >= 0) {
                                limit = buffer.getCount(owned);
                            }
                            if (money < price) {
                                setSingleMessage(GameData.menuLabels[54]);
                                focus = (byte) 2;
                                break;
                            } else if (limit >= 99) {
                                setSingleMessage(GameData.menuLabels[48]);
                                focus = (byte) 2;
                                break;
                            } else {
                                showOptionMessage(slot3, 0);
                                focus = (byte) 1;
                                break;
                            }
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 8);
                            break;
                        }
                    }
                    break;
                case 10:
                    // Sell list over buffer rows, one row shorter than rowCount.
                    byte inventoryCount = (byte) buffer.count();
                    int sellVisible = rowCount - 1;
                    if (focus != 0) {
                        if (focus == 1) {
                            updateState();
                            if (animating == 0) {
                                // Sells at half price: q of an item priced 30 pays 15 * q, and the
                                // row loses q through repeated remove at the same row. An emptied
                                // table shows a notice that returns to the shop menu.
                                if (choiceResult != -1) {
                                    int id3 = buffer.getId(scrollOffset + cursorRow);
                                    short price = GameData.itemStats[(id3 * 3) + 2];
                                    money += (price >> 1) * choiceResult;
                                    for (int z2 = 0; z2 < choiceResult; z2++) {
                                        buffer.remove(scrollOffset + cursorRow);
                                    }
                                    if (buffer.count() != inventoryCount) {
                                        if (scrollOffset > 0) {
                                            scrollOffset = (byte) (scrollOffset - 1);
                                        } else if (cursorRow >= buffer.count()) {
                                            cursorRow = (byte) (cursorRow - 1);
                                            if (cursorRow < 0) {
                                                cursorRow = (byte) 0;
                                            }
                                        }
                                    }
                                    if (buffer.count() == 0) {
                                        setSingleMessage(GameData.menuLabels[59]);
                                        focus = (byte) 3;
                                        break;
                                    }
                                }
                                focus = (byte) 0;
                                break;
                            }
                        } else if (focus == 2) {
                            updateState();
                            if (animating == 0) {
                                focus = (byte) 0;
                                break;
                            }
                        } else if (focus == 3) {
                            updateState();
                            if (animating == 0) {
                                setScreenState((byte) 8);
                                break;
                            }
                        }
                        break;
                    } else {
                        if (isKeyPressed(2)) {
                            cursorRow++;
                            if (inventoryCount <= sellVisible) {
                                if (cursorRow >= inventoryCount) {
                                    cursorRow = (byte) (inventoryCount - 1);
                                }
                            } else if (cursorRow >= sellVisible) {
                                cursorRow = (byte) (sellVisible - 1);
                                scrollOffset = (byte) (scrollOffset + 1);
                                if (scrollOffset + cursorRow >= inventoryCount - 1) {
                                    scrollOffset = (byte) ((inventoryCount - 1) - cursorRow);
                                }
                            }
                            UiUtil.wrapText(GameData.itemNames[(buffer.getId(scrollOffset + cursorRow) << 1) + 1], null, (GameGrid.screenWidth - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (inventoryCount <= sellVisible) {
                                if (cursorRow < 0) {
                                    cursorRow = (byte) 0;
                                }
                            } else if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                                scrollOffset = (byte) (scrollOffset - 1);
                                if (scrollOffset < 0) {
                                    scrollOffset = (byte) 0;
                                }
                            }
                            UiUtil.wrapText(GameData.itemNames[(buffer.getId(scrollOffset + cursorRow) << 1) + 1], null, (GameGrid.screenWidth - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                        }
                        if (isLeftSoftPressed()) {
                            showOptionMessage(buffer.getId(scrollOffset + cursorRow), 1);
                            focus = (byte) 1;
                            break;
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 8);
                            break;
                        }
                    }
                    break;
                case 11:
                    // Equipment shop list of GameData.itemIds; prices come from column 6 of
                    // rewardTable.
                    byte upgradeCount = (byte) GameData.itemIds.length;
                    int weaponVisible = maxVisible - 1;
                    if (focus != 0) {
                        if (focus == 1) {
                            updateState();
                            if (animating == 0) {
                                // Choice 0 pays and adds the item with force, since the 20-item
                                // limit was checked before the dialog opened.
                                if (choiceResult == 0) {
                                    byte weapon = GameData.itemIds[scrollOffset + cursorRow];
                                    int price = GameData.rewardTable[(weapon * 7) + 6];
                                    System.out.println("yes price = " + price);
                                    money -= price;
                                    if (money < 0) {
                                        money = 0;
                                    }
                                    System.out.println("yes");
                                    addEquipment(weapon, true);
                                }
                                focus = (byte) 0;
                                break;
                            }
                        } else if (focus == 2) {
                            updateState();
                            if (animating == 0) {
                                focus = (byte) 0;
                                break;
                            }
                        }
                        break;
                    } else {
                        if (isKeyPressed(2)) {
                            cursorRow++;
                            if (upgradeCount <= weaponVisible) {
                                if (cursorRow >= upgradeCount) {
                                    cursorRow = (byte) (upgradeCount - 1);
                                }
                            } else if (cursorRow >= weaponVisible) {
                                cursorRow = (byte) (weaponVisible - 1);
                                scrollOffset = (byte) (scrollOffset + 1);
                                if (scrollOffset + cursorRow >= upgradeCount - 1) {
                                    scrollOffset = (byte) ((upgradeCount - 1) - cursorRow);
                                }
                            }
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (upgradeCount <= weaponVisible) {
                                if (cursorRow < 0) {
                                    cursorRow = (byte) 0;
                                }
                            } else if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                                scrollOffset = (byte) (scrollOffset - 1);
                                if (scrollOffset < 0) {
                                    scrollOffset = (byte) 0;
                                }
                            }
                        }
                        // Needs enough money and fewer than 20 carried items; the confirm dialog
                        // shows the weapon name above label 60.
                        if (isLeftSoftPressed()) {
                            byte weapon = GameData.itemIds[scrollOffset + cursorRow];
                            int price = GameData.rewardTable[(weapon * 7) + 6];
                            if (money < price) {
                                setSingleMessage(GameData.menuLabels[54]);
                                focus = (byte) 2;
                                break;
                            } else if (items.size() >= 20) {
                                setSingleMessage(GameData.menuLabels[76]);
                                focus = (byte) 2;
                                break;
                            } else {
                                setMessage(GameData.weaponNames[weapon], GameData.menuLabels[60]);
                                focus = (byte) 1;
                                break;
                            }
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 8);
                            break;
                        }
                    }
                    break;
                case 12:
                    // Carried equipment for sale; equipped items are not listed.
                    byte itemCount = (byte) items.size();
                    int visible2 = maxVisible - 1;
                    if (focus != 0) {
                        if (focus == 1) {
                            updateState();
                            if (animating == 0) {
                                if (choiceResult == 0) {
                                    byte weapon2 = ((Byte) items.elementAt(scrollOffset + cursorRow)).byteValue();
                                    int basePrice = GameData.rewardTable[(weapon2 * 7) + 6];
                                    // Pays half the price, or a flat 10 when the price exceeds
                                    // 40000: 1200 pays 600, 50000 pays 10.
                                    int reward = basePrice > 40000 ? 10 : basePrice >> 1;
                                    money += reward;
                                    System.out.println("yes");
                                    items.removeElementAt(scrollOffset + cursorRow);
                                    if (items.size() != itemCount) {
                                        if (scrollOffset > 0) {
                                            scrollOffset = (byte) (scrollOffset - 1);
                                        } else if (cursorRow >= items.size()) {
                                            cursorRow = (byte) (cursorRow - 1);
                                            if (cursorRow < 0) {
                                                cursorRow = (byte) 0;
                                            }
                                        }
                                    }
                                    if (items.size() == 0) {
                                        setSingleMessage(GameData.menuLabels[62]);
                                        focus = (byte) 3;
                                        break;
                                    }
                                }
                                focus = (byte) 0;
                                break;
                            }
                        } else if (focus == 2) {
                            updateState();
                            if (animating == 0) {
                                focus = (byte) 0;
                                break;
                            }
                        } else if (focus == 3) {
                            updateState();
                            if (animating == 0) {
                                setScreenState((byte) 8);
                                break;
                            }
                        }
                        break;
                    } else {
                        if (isKeyPressed(2)) {
                            cursorRow++;
                            if (itemCount <= visible2) {
                                if (cursorRow >= itemCount) {
                                    cursorRow = (byte) (itemCount - 1);
                                }
                            } else if (cursorRow >= visible2) {
                                cursorRow = (byte) (visible2 - 1);
                                scrollOffset = (byte) (scrollOffset + 1);
                                if (scrollOffset + cursorRow >= itemCount - 1) {
                                    scrollOffset = (byte) ((itemCount - 1) - cursorRow);
                                }
                            }
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (itemCount <= visible2) {
                                if (cursorRow < 0) {
                                    cursorRow = (byte) 0;
                                }
                            } else if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                                scrollOffset = (byte) (scrollOffset - 1);
                                if (scrollOffset < 0) {
                                    scrollOffset = (byte) 0;
                                }
                            }
                        }
                        if (isLeftSoftPressed()) {
                            byte weapon2 = ((Byte) items.elementAt(scrollOffset + cursorRow)).byteValue();
                            setMessage(GameData.weaponNames[weapon2], GameData.menuLabels[61]);
                            focus = (byte) 1;
                            break;
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 8);
                            break;
                        }
                    }
                    break;
                case 13:
                    // Notice from hideNotify: any key resumes play.
                    if (isAnyKeyPressed()) {
                        setScreenState((byte) 0);
                        break;
                    }
                    break;
                case 14:
                    if (focus != 0) {
                        if (focus == 1) {
                            updateState();
                            if (animating == 0) {
                                focus = (byte) 0;
                                break;
                            }
                        }
                    } else {
                        // Entries 6 and 7 are skipped when moving through the list.
                        if (isKeyPressed(2)) {
                            // Down past row 5 lands on 8 and up from 8 lands on 5, so the cursor
                            // visits rows 0 to 5 and 8.
                            cursorRow++;
                            if (cursorRow > 8) {
                                cursorRow = (byte) 8;
                            }
                            if (cursorRow == 6) {
                                cursorRow = (byte) 8;
                            }
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                            }
                            if (cursorRow == 7) {
                                cursorRow = 5;
                            }
                        }
                        // Row 1 opens purchase prompt 1 unless difficulty is already above 2, when
                        // a fixed notice appears instead; row 8 opens prompt 8 until exitRequested
                        // is set, after which it starts scene 0 directly; every other row opens
                        // its own prompt. Returning right after opening a prompt skips the rest of
                        // this frame.
                        if (isLeftSoftPressed()) {
                            final String message;
                            if (cursorRow == 1) {
                                if (difficulty > 2) {
                                    message = "\u5df2\u5f00\u901a\u672c\u529f\u80fd";
                                    setSingleMessage(message);
                                    focus = (byte) 1;
                                    break;
                                } else {
                                    SmsPurchasePrompt.showPurchasePrompt(cursorRow);
                                    return;
                                }
                            }
                            if (cursorRow == 8) {
                                if (!exitRequested) {
                                    SmsPurchasePrompt.showPurchasePrompt(cursorRow);
                                    return;
                                } else {
                                    int i2 = 0;
                                    int i3 = 0;
                                    int i4 = 0;
                                    int i5 = 0;
                                    int i6 = 0;
                                    MapScene.startScene((byte) 0, (byte) 0, (byte) 32, (byte) 32, (byte) 4, (byte) 0, true, (byte) -1);
                                    setScreenState((byte) 0);
                                    return;
                                }
                            } else {
                                SmsPurchasePrompt.showPurchasePrompt(cursorRow);
                                return;
                            }
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 2);
                            break;
                        }
                    }
                    break;
                case 15:
                    // Objective text: scroll, and either soft key returns to the pause menu.
                    scrollTextByKeys();
                    if (isLeftSoftPressed() || isRightSoftPressed()) {
                        setScreenState((byte) 2);
                    }
                    break;
                case 16:
                    // Save from the shop: five frames of the saving notice, then the write and a
                    // done notice; closing it returns to the shop menu.
                    if (focus == 0) {
                        updateState();
                        if (dragOffset >= 5) {
                            saveGameState();
                            focus = (byte) 1;
                            setSingleMessage(GameData.menuLabels[42]);
                            break;
                        }
                    } else if (focus == 1) {
                        updateState();
                        if (animating == 0) {
                            setScreenState((byte) 8);
                            break;
                        }
                    }
                    break;
            }
            return;
        }
        // No overlay: advance objects, read hero input, then update the scene. When the wipe phase
        // is PHASE_WIPE_IN and the HUD is shown, the HUD starts sliding out. Errors are printed so
        // one failing frame does not stop the loop.
        try {
            MapScene.animateObjects();
            handleInput();
            MapScene.updateScene();
            if (UiUtil.getPhase() == UiUtil.PHASE_WIPE_IN && animMode == 1) {
                animFrame = (byte) 0;
                animMode = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // While controls are disabled, neither regeneration nor the menu keys run.
        if (!MapScene.isControlsEnabled()) {
            return;
        }
        // Periodic regeneration, boosted by the matching skill levels.
        if (GameView.frameCount % 100 == 0) {
            // Every 100 frames HP gains 4 per level of skill 1 and MP 2 per level of skill 2, or 1
            // each while unlearned; skill 1 at level 3 gives 12 HP.
            MapScene.hero.addHealth(GameData.tempBuffer[1] > 0 ? GameData.tempBuffer[1] << 2 : 1);
            currentMana = (short) (currentMana + (GameData.tempBuffer[2] > 0 ? GameData.tempBuffer[2] << 1 : 1));
            if (currentMana > maxMana) {
                currentMana = maxMana;
            }
        }
        // Key mask 65536 opens the pause menu through its opening animation; 131072 opens screen
        // 14 directly.
        if (isKeyPressed(65536)) {
            setScreenState((byte) 1);
            menuSelection = (byte) 0;
        } else if (isKeyPressed(131072)) {
            setScreenState((byte) 14);
        }
    }

    // dragState selects a menu screen; 0 paints the map view instead.
    private void paintSubScreen(Graphics graphics) {
        // Every overlay screen starts from the brown backdrop colour set here; each case fills the
        // screen and lays out its shadowed panels.
        if (dragState != 0) {
            graphics.setColor(168, 136, 64);
            switch (dragState) {
                case 1: {
                    // Opening box: a third of the screen per frame, centered; on 240 by 320,
                    // frames 1 to 3 give 80 by 106, 160 by 212 and 240 by 318.
                    int cellW = GameGrid.screenWidth / 3;
                    int cellH = GameGrid.screenHeight / 3;
                    int boxW = (cellW * dragOffset);
                    int boxH = (cellH * dragOffset);
                    int boxX = ((GameGrid.screenWidth - boxW) >> 1);
                    int boxY = ((GameGrid.screenHeight - boxH) >> 1);
                    graphics.fillRect(boxX, boxY, boxW, boxH);
                    UiUtil.drawShadowedPanel(graphics, boxX + 4, boxY + 4, boxW - 8, boxH - 8);
                    return;
                }
                case 2: {
                    // Pause menu: a left column of seven rows spaced panelH/8 apart, the hero
                    // portrait with level and name at the top right, and HP, MP, experience and
                    // money with bars below.
                    graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    int pad1 = 0;
                    int pad2 = 0;
                    int panelW = GameGrid.screenWidth / 3 - 4;
                    int panelH = GameGrid.screenHeight - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, panelW, panelH);
                    int extra = 0;
                    int rowH = panelH / 8;
                    int rowY = rowH - (UiUtil.fontHeight >> 1);
                    for (int row = 0; row < 7; row++) {
                        graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                        // Rows 0 to 3 use labels 0 to 3, row 4 label 98, row 5 label 4 and row 6
                        // label 88.
                        if (row < 4) {
                            drawCenteredText(graphics, GameData.menuLabels[row], 18, rowY, 20, false);
                        } else if (row == 4) {
                            drawCenteredText(graphics, GameData.menuLabels[98], 18, rowY, 20, false);
                        } else if (row == 5) {
                            drawCenteredText(graphics, GameData.menuLabels[row - 1], 18, rowY, 20, false);
                        } else {
                            drawCenteredText(graphics, GameData.menuLabels[88], 18, rowY, 20, false);
                        }
                        if (menuSelection == row) {
                            drawArrowButton(graphics, 5, rowY + (UiUtil.fontHeight >> 1), true);
                        }
                        rowY += rowH;
                    }
                    int infoX = (4 + panelW + 4);
                    UiUtil.drawShadowedPanel(graphics, infoX, 4, 32, 32);
                    MapScene.hero.animData.paint(graphics, 6, infoX + 16, 32, false, false);
                    int infoW = GameGrid.screenWidth / 3 * 2 - 12 - 32;
                    infoX = (infoX + 36);
                    UiUtil.drawShadowedPanel(graphics, infoX, 4, infoW, 32);
                    drawUpperText(graphics, infoX + 4, 8, "LV");
                    drawAlignedText(graphics, infoX + 30, 8 + 1, String.valueOf(level), 1, 0);
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, GameView.text, infoX + 4, 4 + 12, 20, false);
                    int statX = GameGrid.screenWidth / 3 + 4;
                    int statW = GameGrid.screenWidth / 3 * 2 - 8;
                    int statH = GameGrid.screenHeight - 40 - 4;
                    UiUtil.drawShadowedPanel(graphics, statX, 40, statW, statH);
                    // Gap between stat groups: a quarter of the stat panel minus one line.
                    int lineGap = statH / 4 - (UiUtil.fontHeight + UiUtil.spacing);
                    statX = (statX + 4);
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, GameData.menuLabels[5], statX, 44, 20, false);
                    drawUpperText(graphics, statX + 50, 44 + (UiUtil.fontHeight >> 1) - 4, "HP");
                    int hpY = 44 + (UiUtil.fontHeight + UiUtil.spacing);
                    drawAlignedText(graphics, statX + (statW >> 1) + 10, hpY, new StringBuffer().append(MapScene.hero.health).append("/").append(MapScene.hero.maxHealth).toString(), 0, 0);
                    drawRangeBar(graphics, statX + (statW >> 1) + 10 - 31, hpY + 9, 16259096, 56, MapScene.hero.health, MapScene.hero.maxHealth);
                    int mpY = hpY + lineGap;
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, GameData.menuLabels[6], statX, mpY, 20, false);
                    drawUpperText(graphics, statX + 50, mpY + (UiUtil.fontHeight >> 1) - 4, "MP");
                    int mpValueY = mpY + (UiUtil.fontHeight + UiUtil.spacing);
                    drawAlignedText(graphics, statX + (statW >> 1) + 10, mpValueY, new StringBuffer().append(currentMana).append("/").append(maxMana).toString(), 0, 0);
                    drawRangeBar(graphics, statX + (statW >> 1) + 10 - 31, mpValueY + 9, 1579256, 56, currentMana, maxMana);
                    int expY = mpValueY + lineGap;
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, GameData.menuLabels[80], statX, expY, 20, false);
                    drawUpperText(graphics, statX + 50, expY + (UiUtil.fontHeight >> 1) - 4, "EXP");
                    int expValueY = expY + (UiUtil.fontHeight + UiUtil.spacing);
                    int nextXp = getXpForNextLevel();
                    drawAlignedText(graphics, statX + (statW >> 1) + 10, expValueY, new StringBuffer().append(experience).append("/").append(nextXp).toString(), 0, 0);
                    drawRangeBar(graphics, statX + (statW >> 1) + 10 - 31, expValueY + 9, 16777215, 56, experience, nextXp);
                    int moneyY = expValueY + lineGap;
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, GameData.menuLabels[53], statX, moneyY, 20, false);
                    drawUpperText(graphics, statX + 50, moneyY + (UiUtil.fontHeight >> 1) - 4, "MONEY");
                    drawAlignedText(graphics, statX + (statW >> 1) + 10, moneyY + (UiUtil.fontHeight + UiUtil.spacing), String.valueOf(money), -1, 0);
                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 3: {
                    // Attribute screen: the four equipped items around the hero figure joined by
                    // L-shaped lines, then strength, vitality and agility from getAttackPower, so
                    // buffs show, and the unspent points in the footer. The dialog paints on top
                    // when focus is not 0.
                    graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    int pad1 = 0;
                    int pad2 = 0;
                    int panelW = GameGrid.screenWidth - 8;
                    int panelH = GameGrid.screenHeight - 8 - (UiUtil.spacing + UiUtil.fontHeight + 4);
                    UiUtil.drawShadowedPanel(graphics, 4, 4, panelW, panelH);
                    MapScene.hero.animData.paint(graphics, 31, 4 + (panelW >> 1), 61, false, false);
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    graphics.setColor(5781512);
                    // Double-width L-shaped connectors from the equipment labels toward the
                    // figure.
                    graphics.drawLine(4 + (panelW >> 2) - 10, 31, 4 + (panelW >> 2) - 10, 31 + 24);
                    graphics.drawLine(4 + (panelW >> 2) - 10 + 1, 31, 4 + (panelW >> 2) - 10 + 1, 31 + 24);
                    graphics.drawLine(4 + (panelW >> 2) - 10, 31 + 24, 4 + (panelW >> 2) - 10 + 30, 31 + 24);
                    graphics.drawLine(4 + (panelW >> 2) - 10 + 1, 31 + 24 - 1, 4 + (panelW >> 2) - 10 + 30, 31 + 24 - 1);
                    graphics.drawLine(4 + (panelW >> 2) - 10, 71, 4 + (panelW >> 2) - 10, 71 - 5);
                    graphics.drawLine(4 + (panelW >> 2) - 10 + 1, 71, 4 + (panelW >> 2) - 10 + 1, 71 - 5);
                    graphics.drawLine(4 + (panelW >> 2) - 10, 71 - 5, 4 + (panelW >> 2) - 10 + 45, 71 - 5);
                    graphics.drawLine(4 + (panelW >> 2) - 10 + 1, 71 + -4, 4 + (panelW >> 2) - 10 + 45, 71 + -4);
                    graphics.drawLine(4 + (panelW >> 2) * 3, 31, 4 + (panelW >> 2) * 3, 31 + 17);
                    graphics.drawLine(4 + (panelW >> 2) * 3 + 1, 31, 4 + (panelW >> 2) * 3 + 1, 31 + 17);
                    graphics.drawLine(4 + (panelW >> 2) * 3, 31 + 17, 4 + (panelW >> 2) * 3 - 30, 31 + 17);
                    graphics.drawLine(4 + (panelW >> 2) * 3 + 1, 48 + -1, 4 + (panelW >> 2) * 3 - 30, 48 + -1);
                    graphics.drawLine(4 + (panelW >> 2) * 3, 71, 4 + (panelW >> 2) * 3, 71 + -17);
                    graphics.drawLine(4 + (panelW >> 2) * 3 + 1, 71, 4 + (panelW >> 2) * 3 + 1, 71 + -17);
                    graphics.drawLine(4 + (panelW >> 2) * 3, 71 + -17, 4 + (panelW >> 2) * 3 - 30, 71 + -17);
                    graphics.drawLine(4 + (panelW >> 2) * 3 + 1, 71 + -17 - 1, 4 + (panelW >> 2) * 3 - 30, 71 + -17 - 1);
                    // Each slot shows its item's icon and name, or the empty-slot label 11 to 14.
                    drawSkillIcon(graphics, 9, 14, byteBuffer[0], false);
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, byteBuffer[0] == -1 ? GameData.menuLabels[11] : GameData.weaponNames[byteBuffer[0]], 9 + 16, 14 - (UiUtil.fontHeight - 14 >> 1), 20, false);
                    drawSkillIcon(graphics, 9 + (panelW >> 1), 14, byteBuffer[1], false);
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, byteBuffer[1] == -1 ? GameData.menuLabels[12] : GameData.weaponNames[byteBuffer[1]], 9 + (panelW >> 1) + 16, 14 - (UiUtil.fontHeight - 14 >> 1), 20, false);
                    int rowY = 14 + (UiUtil.spacing + UiUtil.fontHeight);
                    rowY = (rowY + 40);
                    drawSkillIcon(graphics, 9, rowY, byteBuffer[2], false);
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, byteBuffer[2] == -1 ? GameData.menuLabels[13] : GameData.weaponNames[byteBuffer[2]], 9 + 16, rowY - (UiUtil.fontHeight - 14 >> 1), 20, false);
                    drawSkillIcon(graphics, 9 + (panelW >> 1), rowY, byteBuffer[3], false);
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, byteBuffer[3] == -1 ? GameData.menuLabels[14] : GameData.weaponNames[byteBuffer[3]], 9 + (panelW >> 1) + 16, rowY - (UiUtil.fontHeight - 14 >> 1), 20, false);
                    // Stat rows share the height below the equipment, a quarter each, starting
                    // half a step down.
                    int statTop = rowY + (UiUtil.spacing + UiUtil.fontHeight);
                    int statAreaH = panelH - statTop;
                    int rowStep = statAreaH / 4;
                    int pt3 = statTop + (rowStep - (rowStep >> 1));
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, GameData.menuLabels[7], 32, pt3, 20, false);
                    drawUpperText(graphics, 32 + (UiUtil.hanCharWidth << 1) + 2, pt3 + (UiUtil.fontHeight >> 1) - 4, "ATK");
                    drawAlignedText(graphics, 12 + (panelW >> 1) + 40, pt3 + (UiUtil.fontHeight >> 1) - 3, String.valueOf(getAttackPower(0)), -1, 0);
                    drawDivider(graphics, 12, pt3 + (UiUtil.spacing + UiUtil.fontHeight), panelW - 23);
                    // The cursor arrow wobbles while browsing and stands still while a dialog is
                    // open.
                    if (cursorRow == 0) {
                        if (focus != 0) {
                            drawArrowButton(graphics, 12, pt3 + 7, false);
                        } else {
                            drawArrowButton(graphics, 12, pt3 + 7, true);
                        }
                    }
                    pt3 = (pt3 + rowStep);
                    pt3 = (pt3 + 5);
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, GameData.menuLabels[8], 32, pt3, 20, false);
                    drawUpperText(graphics, 32 + (UiUtil.hanCharWidth << 1) + 2, pt3 + (UiUtil.fontHeight >> 1) - 4, "DEF");
                    drawAlignedText(graphics, 12 + (panelW >> 1) + 40, pt3 + (UiUtil.fontHeight >> 1) - 3, String.valueOf(getAttackPower(1)), -1, 0);
                    drawDivider(graphics, 12, pt3 + (UiUtil.spacing + UiUtil.fontHeight), panelW - 23);
                    if (cursorRow == 1) {
                        if (focus != 0) {
                            drawArrowButton(graphics, 12, pt3 + 7, false);
                        } else {
                            drawArrowButton(graphics, 12, pt3 + 7, true);
                        }
                    }
                    pt3 = (pt3 + rowStep);
                    pt3 = (pt3 + 5);
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, GameData.menuLabels[9], 32, pt3, 20, false);
                    drawUpperText(graphics, 32 + (UiUtil.hanCharWidth << 1) + 2, pt3 + (UiUtil.fontHeight >> 1) - 4, "AGL");
                    drawAlignedText(graphics, 12 + (panelW >> 1) + 40, pt3 + (UiUtil.fontHeight >> 1) - 3, String.valueOf(getAttackPower(2)), -1, 0);
                    drawDivider(graphics, 12, pt3 + (UiUtil.spacing + UiUtil.fontHeight), panelW - 23);
                    if (cursorRow == 2) {
                        if (focus != 0) {
                            drawArrowButton(graphics, 12, pt3 + 7, false);
                        } else {
                            drawArrowButton(graphics, 12, pt3 + 7, true);
                        }
                    }
                    int barH = UiUtil.spacing + UiUtil.fontHeight;
                    int barY = GameGrid.screenHeight - barH - 4;
                    UiUtil.drawShadowedPanel(graphics, 4, barY, panelW, barH);
                    barY++;
                    drawCenteredText(graphics, new StringBuffer().append(GameData.menuLabels[63]).append(attributePoints).toString(), 4 + (panelW >> 1), barY, 17, false);
                    if (focus != 0) {
                        paintMenu(graphics);
                    }
                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 4: {
                    // Equipment screen: the list of equipped then carried items with a scrollbar,
                    // a side panel with the selected item's strength, vitality and agility
                    // (negative values in digit row 2), and a bottom panel comparing current
                    // totals with the totals if the item replaced what its slot holds.
                    graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    int pad1 = 0;
                    int pad2 = 0;
                    int listW = GameGrid.screenWidth / 3 * 2 - 8;
                    int extra = 0;
                    int panelH = GameGrid.screenHeight - 8 - ((UiUtil.spacing + UiUtil.fontHeight) * 3 + 4);
                    UiUtil.drawShadowedPanel(graphics, 4, 4, listW, panelH);
                    int rowH = UiUtil.spacing + UiUtil.fontHeight;
                    drawCenteredText(graphics, GameData.menuLabels[49], 4 + (listW >> 1), 6, 17, false);
                    int rowY = 6 + rowH;
                    int equippedCount = 0;
                    for (int slot = 0; slot < 4; slot++) {
                        if (byteBuffer[slot] != -1) {
                            equippedCount++;
                        }
                    }
                    byte totalCount = (byte) (items.size() + equippedCount);
                    for (int row = 0; row < maxVisible; row++) {
                        // List row r shows the (scrollOffset + r)-th equipped item while inside
                        // the equipped part; equippedIdx counts only filled slots, so empty slots
                        // leave no gaps.
                        if (scrollOffset + row < equippedCount) {
                            int equippedIdx = 0;
                            for (int slot = 0; slot < 4; slot++) {
                                if (byteBuffer[slot] != -1) {
                                    if (equippedIdx == scrollOffset + row) {
                                        drawSkillIcon(graphics, 19, rowY + (UiUtil.fontHeight - 14 >> 1), byteBuffer[slot], true);
                                        graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                                        drawCenteredText(graphics, GameData.weaponNames[byteBuffer[slot]], 35, rowY, 20, false);
                                        break;
                                    }
                                    equippedIdx++;
                                }
                            }
                        } else if (scrollOffset + row < totalCount) {
                            byte itemId = ((Byte) items.elementAt(scrollOffset + row - equippedCount)).byteValue();
                            drawSkillIcon(graphics, 19, rowY + (UiUtil.fontHeight - 14 >> 1), itemId, false);
                            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                            drawCenteredText(graphics, GameData.weaponNames[itemId], 35, rowY, 20, false);
                        } else {
                            // Rows past the end show empty icon frames.
                            drawSkillIcon(graphics, 19, rowY, -1, false);
                        }
                        rowY += rowH;
                    }
                    drawProgressBar(graphics, 19 + (listW - 15) - 10, 6 + rowH, 4, (UiUtil.spacing + UiUtil.fontHeight) * maxVisible - UiUtil.spacing, maxVisible, totalCount, scrollOffset);
                    if (focus == 0) {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, true);
                    } else {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, false);
                    }
                    int infoX = (4 + listW + 4);
                    int infoW = GameGrid.screenWidth / 3 - 4;
                    UiUtil.drawShadowedPanel(graphics, infoX, 4, infoW, panelH);
                    byte selected = 0;
                    // Finds the selected item the same way as the list rows.
                    if (scrollOffset + cursorRow < equippedCount) {
                        int equipSlot = 0;
                        for (int slot = 0; slot < 4; slot++) {
                            if (byteBuffer[slot] != -1) {
                                if (equipSlot == scrollOffset + cursorRow) {
                                    selected = byteBuffer[slot];
                                    break;
                                }
                                equipSlot++;
                            }
                        }
                    } else {
                        selected = ((Byte) items.elementAt(scrollOffset + cursorRow - equippedCount)).byteValue();
                    }
                    int lineH = panelH / 8;
                    infoX = (infoX + 2);
                    drawCenteredText(graphics, GameData.menuLabels[51], infoX - 2 + (infoW >> 1), 6, 17, false);
                    int statY = 12 + lineH;
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, GameData.menuLabels[7], infoX, statY, 20, false);
                    drawUpperText(graphics, infoX + (UiUtil.hanCharWidth << 1) + 2, statY + (UiUtil.fontHeight >> 1) - 4, "ATK");
                    int statValY = statY + lineH;
                    int attack = GameData.rewardTable[selected * 7 + 1];
                    int attackFlag = 0;
                    if (attack < 0) {
                        attackFlag = 2;
                    }
                    drawAlignedText(graphics, infoX + 40, statValY + 1, String.valueOf(attack), -1, attackFlag);
                    drawDivider(graphics, infoX, statValY + 10, infoW - 5);
                    int defY = statValY + lineH;
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, GameData.menuLabels[8], infoX, defY, 20, false);
                    drawUpperText(graphics, infoX + (UiUtil.hanCharWidth << 1) + 2, defY + (UiUtil.fontHeight >> 1) - 4, "DEF");
                    int defValY = defY + lineH;
                    int defense = GameData.rewardTable[selected * 7 + 2];
                    int defFlag = 0;
                    if (defense < 0) {
                        defFlag = 2;
                    }
                    drawAlignedText(graphics, infoX + 40, defValY + 1, String.valueOf(defense), -1, defFlag);
                    drawDivider(graphics, infoX, defValY + 10, infoW - 5);
                    int aglY = defValY + lineH;
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, GameData.menuLabels[9], infoX, aglY, 20, false);
                    drawUpperText(graphics, infoX + (UiUtil.hanCharWidth << 1) + 2, aglY + (UiUtil.fontHeight >> 1) - 4, "AGL");
                    int aglValY = aglY + lineH;
                    int agility = GameData.rewardTable[selected * 7 + 3];
                    int agilityFlag = 0;
                    if (agility < 0) {
                        agilityFlag = 2;
                    }
                    drawAlignedText(graphics, infoX + 40, aglValY + 1, String.valueOf(agility), -1, agilityFlag);
                    drawDivider(graphics, infoX, aglValY + 10, infoW - 5);
                    int bottomY = (4 + panelH + 4);
                    int bottomW = GameGrid.screenWidth - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, bottomY, bottomW, (UiUtil.spacing + UiUtil.fontHeight) * 3);
                    int colW = bottomW / 4;
                    int lineStep = UiUtil.spacing + UiUtil.fontHeight;
                    int colX = colW;
                    bottomY = (bottomY + 5);
                    drawUpperText(graphics, colX - 26, bottomY, "ATK");
                    int totalAtk = getTotalStat(0);
                    drawAlignedText(graphics, colX + 24, bottomY + 1, String.valueOf(totalAtk), -1, 0);
                    drawUpperText(graphics, colX - 26, bottomY + lineStep, "DEF");
                    int totalDef = getTotalStat(1);
                    drawAlignedText(graphics, colX + 24, bottomY + 1 + lineStep, String.valueOf(totalDef), -1, 0);
                    drawUpperText(graphics, colX - 26, bottomY + lineStep + lineStep, "AGL");
                    int totalAgl = getTotalStat(2);
                    drawAlignedText(graphics, colX + 24, bottomY + 1 + lineStep + lineStep, String.valueOf(totalAgl), -1, 0);
                    // A small icon between the two comparison columns, cut from images[4].
                    int iconX = (colX + colW);
                    graphics.setClip(iconX, bottomY + 15, 14, 16);
                    graphics.drawImage(images[4], iconX - 31, bottomY + 15, 20);
                    int equipIndex = GameData.rewardTable[selected * 7 + 5];
                    int statX = iconX + (colW + 10);
                    // Stats after equipping the selected item, with an up or down arrow when they change.
                    drawUpperText(graphics, statX - 26, bottomY, "ATK");
                    // New total = current total minus what the slot holds plus the candidate;
                    // attack 30 with 8 from the slot's item and a candidate of 12 gives 34, drawn
                    // in digit row 1. Picking an already equipped item compares it with itself and
                    // shows no change.
                    int equippedAtk = 0;
                    if (byteBuffer[equipIndex] != -1) {
                        equippedAtk = GameData.rewardTable[byteBuffer[equipIndex] * 7 + 1];
                    }
                    int newAtk = totalAtk - equippedAtk + attack;
                    int atkDir = 0;
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    if (newAtk > totalAtk) {
                        atkDir = 1;
                        GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 0, statX + 24, bottomY, 20);
                    } else if (newAtk < totalAtk) {
                        atkDir = 2;
                        GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 1, statX + 24, bottomY, 20);
                    }
                    drawAlignedText(graphics, statX + 24, bottomY + 1, String.valueOf(newAtk), -1, atkDir);
                    drawUpperText(graphics, statX - 26, bottomY + lineStep, "DEF");
                    int equippedDef = 0;
                    if (byteBuffer[equipIndex] != -1) {
                        equippedDef = GameData.rewardTable[byteBuffer[equipIndex] * 7 + 2];
                    }
                    int newDef = totalDef - equippedDef + defense;
                    int defDir = 0;
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    if (newDef > totalDef) {
                        defDir = 1;
                        GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 0, statX + 24, bottomY + lineStep, 20);
                    } else if (newDef < totalDef) {
                        defDir = 2;
                        GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 1, statX + 24, bottomY + lineStep, 20);
                    }
                    drawAlignedText(graphics, statX + 24, bottomY + 1 + lineStep, String.valueOf(newDef), -1, defDir);
                    drawUpperText(graphics, statX - 26, bottomY + lineStep + lineStep, "AGL");
                    int equippedAgl = 0;
                    if (byteBuffer[equipIndex] != -1) {
                        equippedAgl = GameData.rewardTable[byteBuffer[equipIndex] * 7 + 3];
                    }
                    int newAgl = totalAgl - equippedAgl + agility;
                    int aglDir = 0;
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    if (newAgl > totalAgl) {
                        aglDir = 1;
                        GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 0, statX + 24, bottomY + lineStep + lineStep, 20);
                    } else if (newAgl < totalAgl) {
                        aglDir = 2;
                        GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 1, statX + 24, bottomY + lineStep + lineStep, 20);
                    }
                    drawAlignedText(graphics, statX + 24, bottomY + 1 + lineStep + lineStep, String.valueOf(newAgl), -1, aglDir);
                    if (focus != 0) {
                        paintMenu(graphics);
                    }
                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 5: {
                    // Item screen: icon, name (light palette when the item has no HP or MP effect)
                    // and count per row, a scrollbar, and the selected item's description lines
                    // from UiUtil.lines in the footer.
                    graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    int pad1 = 0;
                    int pad2 = 0;
                    int listW = GameGrid.screenWidth - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, listW, GameGrid.screenHeight - 8 - ((UiUtil.spacing + UiUtil.fontHeight << 1) + 4));
                    int rowH = UiUtil.spacing + UiUtil.fontHeight;
                    drawCenteredText(graphics, GameData.menuLabels[49], 40, 6, 20, false);
                    drawCenteredText(graphics, GameData.menuLabels[50], 4 + listW - 70, 6, 20, false);
                    int rowY = 6 + rowH;
                    int count = buffer.count();
                    for (int row = 0; row < rowCount; row++) {
                        if (scrollOffset + row < count) {
                            int id = buffer.getId(scrollOffset + row);
                            int amount = buffer.getCount(scrollOffset + row);
                            if (id != -1) {
                                short bonus1 = GameData.itemStats[id * 3 + 0];
                                short bonus2 = GameData.itemStats[id * 3 + 1];
                                drawIconButton(graphics, 24, rowY + (UiUtil.fontHeight - 14 >> 1), id);
                                graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                                if (bonus1 == 0 && bonus2 == 0) {
                                    drawCenteredText(graphics, GameData.itemNames[id << 1], 16 + 24, rowY, 20, true);
                                } else {
                                    drawCenteredText(graphics, GameData.itemNames[id << 1], 16 + 24, rowY, 20, false);
                                }
                                drawAlignedText(graphics, 4 + listW - 70, rowY + 5, "*", 1, 0);
                                drawAlignedText(graphics, 4 + listW - 40, rowY + 5, String.valueOf(amount), -1, 0);
                            }
                        } else {
                            drawIconButton(graphics, 24, rowY, -1);
                        }
                        rowY += rowH;
                    }
                    drawProgressBar(graphics, 4 + listW - 5, 6 + rowH, 4, (UiUtil.spacing + UiUtil.fontHeight) * rowCount - UiUtil.spacing, rowCount, count, scrollOffset);
                    if (focus == 0) {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, true);
                    } else {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, false);
                    }
                    int footerH = UiUtil.spacing + UiUtil.fontHeight << 1;
                    int footerY = GameGrid.screenHeight - (footerH + 4);
                    UiUtil.drawShadowedPanel(graphics, 4, footerY, GameGrid.screenWidth - 8, footerH);
                    if (count > 0) {
                        for (int lineIdx = 0; lineIdx < UiUtil.lines.length; lineIdx++) {
                            drawCenteredText(graphics, UiUtil.lines[lineIdx], 4 + UiUtil.hanCharWidth, footerY + 2, 20, false);
                            footerY += UiUtil.spacing + UiUtil.fontHeight;
                        }
                    }
                    if (focus != 0) {
                        paintMenu(graphics);
                    }
                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 6:
                    // Skill screen. With focus set it shows the detail view: the skill card with
                    // level and name, the unspent points, the upgrade and assign buttons (assign
                    // in the light palette unless the skill's type is 1) and the description; the
                    // dialogs of focus 2 to 4 paint on top.
                    graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    if (focus != 0) {
                        int pad1 = 0;
                        int pad2 = 0;
                        int panelW = GameGrid.screenWidth - 8;
                        int panelH = UiUtil.spacing + UiUtil.fontHeight + UiUtil.spacing;
                        UiUtil.drawShadowedPanel(graphics, 4, 4, panelW, panelH);
                        int index = cursorRow * 9 + scrollOffset;
                        byte cell = GameData.indexMap[index];
                        boolean prereqsMet = true;
                        for (int prereqIdx = 0; prereqIdx < GameData.skillLinks[index].length; prereqIdx++) {
                            byte prereq = GameData.skillLinks[index][prereqIdx];
                            byte prereqCell = GameData.indexMap[prereq];
                            if (GameData.tempBuffer[prereqCell] == 0) {
                                prereqsMet = false;
                                break;
                            }
                        }
                        drawItemCard(graphics, cell, 4, 4 + (panelH - 24 >> 1), prereqsMet);
                        drawUpperText(graphics, 4 + 26, 4 + (panelH - 8 >> 1) + 2, "lv");
                        drawAlignedText(graphics, 4 + 44, 4 + (panelH - 7 >> 1) + 2, String.valueOf(GameData.tempBuffer[cell]), 20, 0);
                        graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                        drawCenteredText(graphics, GameData.skillDescriptions[cell << 1], 58, 4 + UiUtil.spacing, 20, false);
                        int nextY = 4 + panelH + 4;
                        panelW = GameGrid.screenWidth - 8;
                        panelH = UiUtil.spacing + UiUtil.fontHeight + UiUtil.spacing;
                        UiUtil.drawShadowedPanel(graphics, 4, nextY, panelW, panelH);
                        drawCenteredText(graphics, new StringBuffer().append(GameData.menuLabels[10]).append(skillPoints).toString(), GameGrid.screenWidth >> 1, nextY + UiUtil.spacing, 17, false);
                        nextY = (nextY + panelH + 4);
                        panelW = (GameGrid.screenWidth >> 1) - 4 - 2;
                        panelH = UiUtil.spacing + UiUtil.fontHeight + UiUtil.spacing;
                        UiUtil.drawShadowedPanel(graphics, 4, nextY, panelW, panelH);
                        UiUtil.drawShadowedPanel(graphics, 4 + panelW + 4, nextY, panelW, panelH);
                        drawCenteredText(graphics, GameData.menuLabels[23], GameGrid.screenWidth >> 2, nextY + UiUtil.spacing, 17, false);
                        boolean upgradeable = true;
                        if (GameData.defaultStats[cell * 3 + 0] != 1) {
                            upgradeable = true;
                        } else {
                            upgradeable = false;
                        }
                        drawCenteredText(graphics, GameData.menuLabels[24], (GameGrid.screenWidth >> 2) * 3, nextY + UiUtil.spacing, 17, upgradeable);
                        if (choice == 0) {
                            drawArrowButton(graphics, (GameGrid.screenWidth >> 2) - 30, nextY + UiUtil.spacing + 8, focus == 1);
                        } else {
                            drawArrowButton(graphics, (GameGrid.screenWidth >> 2) * 3 - 30, nextY + UiUtil.spacing + 8, focus == 1);
                        }
                        nextY = (nextY + panelH + 4);
                        panelW = GameGrid.screenWidth - 8;
                        panelH = GameGrid.screenHeight - nextY - 4;
                        UiUtil.drawShadowedPanel(graphics, 4, nextY, panelW, panelH);
                        paintTextArea(graphics, 4, nextY, panelW, panelH);
                        if (focus != 1) {
                            paintMenu(graphics);
                        }
                    } else {
                        // Grid view: cells are 40 pixels apart across and 64 down, each a 24-pixel
                        // card, drawn relative to a camera that centers the selected cell.
                        int pad1 = 0;
                        int pad2 = 0;
                        int areaW = GameGrid.screenWidth;
                        int areaH = GameGrid.screenHeight;
                        int extra1 = 0;
                        int extra2 = 0;
                        // Ease the camera halfway toward the selected cell each frame.
                        int targetDy = (areaH - 24 >> 1) - cursorRow * 64;
                        // The + binds before >>, so each paint moves the camera to the average of
                        // where it is and its target: from 0 toward 148 it goes 74, 111, 129 and
                        // so on.
                        camY = camY + targetDy >> 1;
                        int targetDx = (areaW - 24 >> 1) - scrollOffset * 40;
                        camX = camX + targetDx >> 1;
                        int startX = camX;
                        int startY = camY;
                        for (int gridRow = 0; gridRow < 4; gridRow++) {
                            for (int gridCol = 0; gridCol < 9; gridCol++) {
                                int index = gridRow * 9 + gridCol;
                                byte cell;
                                if ((cell = GameData.indexMap[index]) != -1) {
                                    graphics.setClip(0, 0, areaW, areaH);
                                    // Every cell except the last skill id draws a short stub below
                                    // its card, grey while that skill is unlearned and yellow once
                                    // learned.
                                    if (cell != GameData.skillDescriptions.length / 2 - 1) {
                                        if (GameData.tempBuffer[cell] == 0) {
                                            graphics.setColor(88, 92, 92);
                                        } else {
                                            graphics.setColor(226, 233, 29);
                                        }

                                        int lineX = startX + 12;
                                        drawLine2px(graphics, lineX, startY + 24, lineX, startY + 24 + 16 + 4);
                                    }

                                    boolean prereqsMet = true;
                                    for (int p = 0; p < GameData.skillLinks[index].length; p++) {
                                        byte prereq = GameData.skillLinks[index][p];
                                        byte prereqCell = GameData.indexMap[prereq];
                                        if (GameData.tempBuffer[prereqCell] == 0) {
                                            prereqsMet = false;
                                            break;
                                        }
                                    }

                                    if (!prereqsMet) {
                                        graphics.setColor(88, 92, 92);
                                    } else {
                                        graphics.setColor(226, 233, 29);
                                    }

                                    // Cells with prerequisites draw a bar under the prerequisite
                                    // cells, from the leftmost to the rightmost of them at the row
                                    // of the last one, and a stub up from their own card, grey
                                    // until every prerequisite is learned.
                                    if (GameData.skillLinks[index].length > 0) {
                                        int lineMinX = Integer.MAX_VALUE;
                                        int lineMaxX = -2147483647;
                                        int lineY = 0;
                                        for (int p = 0; p < GameData.skillLinks[index].length; p++) {
                                            byte prereq;
                                            lineY = (prereq = GameData.skillLinks[index][p]) / 9 * 64 + camY;
                                            int px;
                                            if ((px = prereq % 9 * 40 + camX) > lineMaxX) {
                                                lineMaxX = px;
                                            }

                                            if (px < lineMinX) {
                                                lineMinX = px;
                                            }
                                        }

                                        drawLine2px(graphics, lineMinX + 12, lineY + 24 + 16 + 4, lineMaxX + 12 + 1, lineY + 24 + 16 + 4);
                                        drawLine2px(graphics, startX + 12, startY - 1, startX + 12, startY - 20);
                                    }

                                    drawItemCard(graphics, cell, startX, startY, prereqsMet);
                                }
                                startX += 40;
                            }

                            startY += 64;
                            startX = camX;
                        }

                        // Cursor arrow at the selected cell, then the name panel at the top and
                        // unspent points at the bottom.
                        drawArrowButton(graphics, camX + scrollOffset * 40 - 12, camY + cursorRow * 64 + 12, true);
                        int panelH = UiUtil.spacing + UiUtil.fontHeight + UiUtil.spacing;
                        UiUtil.drawShadowedPanel(graphics, 4, 4, GameGrid.screenWidth - 8, panelH);
                        int idx = cursorRow * 9 + scrollOffset;
                        byte cell = GameData.indexMap[idx];
                        int textY = 4 + UiUtil.spacing;
                        if (cell != -1) {
                            drawCenteredText(graphics, GameData.skillDescriptions[cell << 1], GameGrid.screenWidth >> 1, textY, 17, false);
                        }

                        panelH = UiUtil.spacing + UiUtil.fontHeight + UiUtil.spacing;
                        int footerY = GameGrid.screenHeight - panelH - 4;
                        UiUtil.drawShadowedPanel(graphics, 4, footerY, GameGrid.screenWidth - 8, panelH);
                        int footerTextY = footerY + UiUtil.spacing;
                        drawCenteredText(graphics, new StringBuffer().append(GameData.menuLabels[10]).append(skillPoints).toString(), GameGrid.screenWidth >> 1, footerTextY, 17, false);
                    }
                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                case 7: {
                    // System screen: the four-row list with its cursor, or full-panel views for
                    // volume (focus 1) and help text (focus 2); the save and quit dialogs paint
                    // over the list.
                    graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    int pad1 = 0;
                    int pad2 = 0;
                    int panelW = GameGrid.screenWidth - 8;
                    int panelH = GameGrid.screenHeight - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, panelW, panelH);
                    int extra = 0;
                    if (focus != 0 && focus != 3 && focus != 4 && focus != 5) {
                        if (focus == 1) {
                            drawCenteredText(graphics, GameData.menuLabels[19], GameGrid.screenWidth >> 1, 4 + UiUtil.spacing, 17, false);
                            drawVolumeBar(graphics, GameGrid.screenWidth >> 1, GameGrid.screenHeight >> 1);
                            drawSoftKeys(graphics, -1, 1, GameData.soundEnabled);
                            return;
                        }

                        if (focus == 2) {
                            drawCenteredText(graphics, GameData.menuLabels[20], GameGrid.screenWidth >> 1, 4 + UiUtil.spacing, 17, false);
                            paintTextArea(graphics, 4, 4 + (UiUtil.fontHeight + (UiUtil.spacing << 1)), panelW, panelH - (UiUtil.fontHeight + (UiUtil.spacing << 1)));
                            drawSoftKeys(graphics, -1, 1, GameData.soundEnabled);
                            return;
                        }
                    } else {
                        int rowH = panelH / 5;
                        int centerX = GameGrid.screenWidth >> 1;
                        int rowY = rowH - (UiUtil.fontHeight >> 1);
                        for (int item = 0; item < 4; item++) {
                            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                            drawCenteredText(graphics, GameData.menuLabels[18 + item], centerX, rowY, 17, false);
                            if (cursorRow == item) {
                                drawArrowButton(graphics, centerX - UiUtil.hanCharWidth * 3 - 10, rowY + (UiUtil.fontHeight >> 1), focus == 0);
                            }

                            rowY += rowH;
                        }

                        if (focus == 3 || focus == 4 || focus == 5) {
                            paintMenu(graphics);
                        }

                        drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    }

                    return;
                }
                case 8:
                    // Shop menu: the map stays visible under the option dialog.
                    MapScene.paint(graphics);
                    if (focus == 1) {
                        paintMenu(graphics);
                    }

                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                case 9:
                    // fall through
                case 10: {
                    // Consumable shop for buying (9) or selling (10): rows show price, halved when
                    // selling, and the selected row also shows how many are owned; money sits
                    // below the list and the description in the footer.
                    graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    int pad1 = 0;
                    int pad2 = 0;
                    int listW = GameGrid.screenWidth - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, listW, GameGrid.screenHeight - 8 - ((UiUtil.spacing + UiUtil.fontHeight << 1) + 4));
                    int rowH = UiUtil.spacing + UiUtil.fontHeight;
                    drawCenteredText(graphics, GameData.menuLabels[49], 40, 6, 20, false);
                    drawCenteredText(graphics, GameData.menuLabels[52], 4 + listW - 70, 6, 20, false);
                    int rowY = 6 + rowH;
                    int extra = 0;
                    int count = dragState == 9 ? GameData.slotIndices.length : buffer.count();
                    int visibleRows = rowCount - 1;
                    for (int row = 0; row < visibleRows; row++) {
                        if (scrollOffset + row < count) {
                            int id = dragState == 9 ? (int) GameData.slotIndices[scrollOffset + row] : buffer.getId(scrollOffset + row);
                            short bonus = GameData.itemStats[id * 3 + 2];
                            if (dragState == 10) {
                                bonus >>= 1;
                            }

                            if (id != -1) {
                                int slotIdx = buffer.indexOf(id);
                                int amount = 0;
                                if (slotIdx >= 0) {
                                    amount = buffer.getCount(slotIdx);
                                }

                                short bonus1 = GameData.itemStats[id * 3 + 0];
                                short bonus2 = GameData.itemStats[id * 3 + 1];
                                drawIconButton(graphics, 24, rowY + (UiUtil.fontHeight - 14 >> 1), id);
                                graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                                if (bonus1 == 0 && bonus2 == 0) {
                                    drawCenteredText(graphics, GameData.itemNames[id << 1], 16 + 24, rowY, 20, true);
                                } else {
                                    drawCenteredText(graphics, GameData.itemNames[id << 1], 16 + 24, rowY, 20, false);
                                }

                                drawAlignedText(graphics, 4 + listW - 40, rowY + 4, String.valueOf(bonus), -1, 0);
                                if (cursorRow == row) {
                                    drawAlignedText(graphics, 4 + listW - 70, rowY + 12, "*", 1, 1);
                                    drawAlignedText(graphics, 4 + listW - 40, rowY + 12, String.valueOf(amount), -1, 1);
                                }
                            }
                        } else {
                            drawIconButton(graphics, 24, rowY, -1);
                        }

                        rowY += rowH;
                    }

                    drawProgressBar(graphics, 4 + listW - 15, 6 + rowH, 4, (UiUtil.spacing + UiUtil.fontHeight) * visibleRows - UiUtil.spacing, visibleRows, count, scrollOffset);
                    if (focus == 0) {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, true);
                    } else {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, false);
                    }

                    rowY = (rowY + 2);
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, GameData.menuLabels[53], 24, rowY, 20, false);
                    drawAlignedText(graphics, 24 + UiUtil.hanCharWidth * GameData.menuLabels[53].length(), rowY + (UiUtil.fontHeight >> 1) - 3, String.valueOf(money), 1, 0);
                    int footerH = UiUtil.spacing + UiUtil.fontHeight << 1;
                    int footerY = GameGrid.screenHeight - (footerH + 4);
                    UiUtil.drawShadowedPanel(graphics, 4, footerY, GameGrid.screenWidth - 8, footerH);
                    if (count > 0) {
                        for (int lineIdx = 0; lineIdx < UiUtil.lines.length; lineIdx++) {
                            drawCenteredText(graphics, UiUtil.lines[lineIdx], 4 + UiUtil.hanCharWidth, footerY + 2, 20, false);
                            footerY += UiUtil.spacing + UiUtil.fontHeight;
                        }
                    }

                    if (focus != 0) {
                        paintMenu(graphics);
                    }

                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 11:
                    // fall through
                case 12: {
                    // Equipment shop for buying (11) or selling (12): rows show the price, or for
                    // sale the half price or 10 as in updateMenu, and the bottom panel compares
                    // totals as the equipment screen does.
                    graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    int pad1 = 0;
                    int pad2 = 0;
                    int listW = GameGrid.screenWidth - 8;
                    int extra = 0;
                    int panelH = GameGrid.screenHeight - 8 - ((UiUtil.spacing + UiUtil.fontHeight) * 3 + 4);
                    UiUtil.drawShadowedPanel(graphics, 4, 4, listW, panelH);
                    int rowH = UiUtil.spacing + UiUtil.fontHeight;
                    drawCenteredText(graphics, GameData.menuLabels[49], 35, 6, 20, false);
                    drawCenteredText(graphics, GameData.menuLabels[52], -1 + listW - 70, 6, 20, false);
                    int rowY = 6 + rowH;
                    int equippedCount = 0;
                    int spare = 0;
                    int count = dragState == 11 ? GameData.itemIds.length : 0 + items.size();
                    int visibleRows = maxVisible - 1;
                    for (int row = 0; row < visibleRows; row++) {
                        if (scrollOffset + row < 0) {
                            int equippedIdx = 0;
                            for (int slot = 0; slot < 4; slot++) {
                                if (byteBuffer[slot] != -1) {
                                    if (equippedIdx == scrollOffset + row) {
                                        drawSkillIcon(graphics, 19, rowY + (UiUtil.fontHeight - 14 >> 1), byteBuffer[slot], true);
                                        graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                                        drawCenteredText(graphics, GameData.weaponNames[byteBuffer[slot]], 35, rowY, 20, false);
                                        break;
                                    }
                                    equippedIdx++;
                                }
                            }
                        } else if (scrollOffset + row < count) {
                            byte itemId = dragState == 11 ? GameData.itemIds[scrollOffset + row - 0] : ((Byte) items.elementAt(scrollOffset + row - 0)).byteValue();
                            int itemPrice = GameData.rewardTable[itemId * 7 + 6];
                            if (dragState == 12) {
                                itemPrice = itemPrice > 40000 ? 10 : itemPrice >> 1;
                            }

                            drawSkillIcon(graphics, 19, rowY + (UiUtil.fontHeight - 14 >> 1), itemId, false);
                            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                            drawCenteredText(graphics, GameData.weaponNames[itemId], 35, rowY, 20, false);
                            drawAlignedText(graphics, -1 + listW - 30, rowY + 6, String.valueOf(itemPrice), -1, 0);
                        } else {
                            drawSkillIcon(graphics, 19, rowY, -1, false);
                        }

                        rowY += rowH;
                    }

                    drawProgressBar(graphics, -1 + listW - 15, 6 + rowH, 4, (UiUtil.spacing + UiUtil.fontHeight) * visibleRows - UiUtil.spacing, visibleRows, count, scrollOffset);
                    if (focus == 0) {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, true);
                    } else {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, false);
                    }

                    rowY = (rowY + 2);
                    graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    drawCenteredText(graphics, GameData.menuLabels[53], 16 + 3, rowY, 20, false);
                    drawAlignedText(graphics, 16 + 3 + UiUtil.hanCharWidth * GameData.menuLabels[53].length(), rowY + (UiUtil.fontHeight >> 1) - 3, String.valueOf(money), 1, 0);
                    if (count > 0) {
                        byte itemId = dragState == 11 ? GameData.itemIds[scrollOffset + cursorRow - 0] : ((Byte) items.elementAt(scrollOffset + cursorRow - 0)).byteValue();
                        int atkBase = GameData.rewardTable[itemId * 7 + 1];
                        int defBase = GameData.rewardTable[itemId * 7 + 2];
                        int agiBase = GameData.rewardTable[itemId * 7 + 3];
                        int detailY = (4 + panelH + 4);
                        int detailW = GameGrid.screenWidth - 8;
                        UiUtil.drawShadowedPanel(graphics, 4, detailY, detailW, (UiUtil.spacing + UiUtil.fontHeight) * 3);
                        int colW = detailW / 4;
                        int lineStep = UiUtil.spacing + UiUtil.fontHeight;
                        int colX = colW;
                        detailY = (detailY + 5);
                        drawUpperText(graphics, colX - 26, detailY, "ATK");
                        int totalAtk = getTotalStat(0);
                        drawAlignedText(graphics, colX + 24, detailY + 1, String.valueOf(totalAtk), -1, 0);
                        drawUpperText(graphics, colX - 26, detailY + lineStep, "DEF");
                        int totalDef = getTotalStat(1);
                        drawAlignedText(graphics, colX + 24, detailY + 1 + lineStep, String.valueOf(totalDef), -1, 0);
                        drawUpperText(graphics, colX - 26, detailY + lineStep + lineStep, "AGL");
                        int totalAgl = getTotalStat(2);
                        drawAlignedText(graphics, colX + 24, detailY + 1 + lineStep + lineStep, String.valueOf(totalAgl), -1, 0);
                        int iconX = (colX + colW);
                        graphics.setClip(iconX, detailY + 15, 14, 16);
                        graphics.drawImage(images[4], iconX - 31, detailY + 15, 20);
                        int equipIndex = GameData.rewardTable[itemId * 7 + 5];
                        int statX = iconX + (colW + 10);
                        drawUpperText(graphics, statX - 26, detailY, "ATK");
                        int equippedAtk = 0;
                        if (byteBuffer[equipIndex] != -1) {
                            equippedAtk = GameData.rewardTable[byteBuffer[equipIndex] * 7 + 1];
                        }
                        int newAtk = totalAtk - equippedAtk + atkBase;
                        int atkDir = 0;
                        graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                        if (newAtk > totalAtk) {
                            atkDir = 1;
                            GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 0, statX + 24, detailY, 20);
                        } else if (newAtk < totalAtk) {
                            atkDir = 2;
                            GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 1, statX + 24, detailY, 20);
                        }
                        drawAlignedText(graphics, statX + 24, detailY + 1, String.valueOf(newAtk), -1, atkDir);
                        drawUpperText(graphics, statX - 26, detailY + lineStep, "DEF");
                        int equippedDef = 0;
                        if (byteBuffer[equipIndex] != -1) {
                            equippedDef = GameData.rewardTable[byteBuffer[equipIndex] * 7 + 2];
                        }
                        int newDef = totalDef - equippedDef + defBase;
                        int defDir = 0;
                        graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                        if (newDef > totalDef) {
                            defDir = 1;
                            GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 0, statX + 24, detailY + lineStep, 20);
                        } else if (newDef < totalDef) {
                            defDir = 2;
                            GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 1, statX + 24, detailY + lineStep, 20);
                        }
                        drawAlignedText(graphics, statX + 24, detailY + 1 + lineStep, String.valueOf(newDef), -1, defDir);
                        drawUpperText(graphics, statX - 26, detailY + lineStep + lineStep, "AGL");
                        int equippedAgl = 0;
                        if (byteBuffer[equipIndex] != -1) {
                            equippedAgl = GameData.rewardTable[byteBuffer[equipIndex] * 7 + 3];
                        }
                        int newAgl = totalAgl - equippedAgl + agiBase;
                        int aglDir = 0;
                        graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                        if (newAgl > totalAgl) {
                            aglDir = 1;
                            GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 0, statX + 24, detailY + lineStep + lineStep, 20);
                        } else if (newAgl < totalAgl) {
                            aglDir = 2;
                            GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 1, statX + 24, detailY + lineStep + lineStep, 20);
                        }
                        drawAlignedText(graphics, statX + 24, detailY + 1 + lineStep + lineStep, String.valueOf(newAgl), -1, aglDir);
                    }

                    if (focus != 0) {
                        paintMenu(graphics);
                    }

                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 13: {
                    // Notice painted after the canvas was hidden.
                    graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    int pad1 = 0;
                    int pad2 = 0;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, GameGrid.screenWidth - 8, GameGrid.screenHeight - 8);
                    drawCenteredText(graphics, GameData.menuLabels[83], GameGrid.screenWidth >> 1, (GameGrid.screenHeight - UiUtil.fontHeight) >> 1, 17, false);
                    return;
                }
                case 14: {
                    graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    int pad1 = 0;
                    int pad2 = 0;
                    int panelW = GameGrid.screenWidth - 8;
                    int panelH = GameGrid.screenHeight - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, panelW, panelH);
                    int extra = 0;
                    // List of rows 0 to 5 and 8 from labels 89 onward, spaced a tenth of the panel
                    // apart; a notice replaces it while focus is 1.
                    if (focus == 0) {
                        int rowH = panelH / 10;
                        int centerX = GameGrid.screenWidth >> 1;
                        int rowY = rowH - (UiUtil.fontHeight >> 1);
                        for (int item = 0; item < 9; item++) {
                            // Entries 6 and 7 are not shown.
                            if (item == 6) {
                                // Jumping item to 8 also ends the loop after that row, so seven
                                // rows are drawn.
                                item = 8;
                            }

                            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                            drawCenteredText(graphics, GameData.menuLabels[89 + item], centerX, rowY, 17, false);
                            if (cursorRow == item) {
                                drawArrowButton(graphics, centerX - UiUtil.hanCharWidth * 3 - 6, rowY + (UiUtil.fontHeight >> 1), focus == 0);
                            }

                            rowY += rowH;
                        }

                        drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                        return;
                    } else if (focus == 1) {
                        paintMenu(graphics);
                        drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                        return;
                    }

                    return;
                }
                case 15: {
                    // Objective text in a full panel under label 98.
                    graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                    int pad1 = 0;
                    int pad2 = 0;
                    int panelW = GameGrid.screenWidth - 8;
                    int panelH = GameGrid.screenHeight - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, panelW, panelH);
                    drawCenteredText(graphics, GameData.menuLabels[98], GameGrid.screenWidth >> 1, 4 + UiUtil.spacing, 17, false);
                    paintTextArea(graphics, 4, 4 + (UiUtil.fontHeight + (UiUtil.spacing << 1)), panelW, panelH - (UiUtil.fontHeight + (UiUtil.spacing << 1)));
                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 16:
                    // Shop save: the map stays visible under the saving and done notices.
                    MapScene.paint(graphics);
                    if (focus == 0 || focus == 1) {
                        paintMenu(graphics);
                    }

                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                default:
                    return;
            }
        }

        // Normal play: map, top notification, HUD, and soft-key icons only while the scene is in
        // free play with no wipe.
        MapScene.paint(graphics);
        drawMessage(graphics);
        paintHud(graphics);
        if (MapScene.sceneMode == 0 && UiUtil.getPhase() == UiUtil.PHASE_NONE) {
            drawSoftKeys(graphics, 2, 3, false);
        } else {
            drawSoftKeys(graphics, -1, -1, false);
        }
        // One frame of white after a flash request.
        if (dialogVisible) {
            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            dialogVisible = false;
        }
    }

    /**
     * Makes the hero an active object of type 0 using animation 0, drawn in screen coordinates and
     * standing still in action 0.
     */
    private static void initPlayerTurn() {
        MapScene.hero.active = true;
        MapScene.hero.objectType = 0;
        MapScene.hero.animData = MapScene.animations[MapScene.hero.objectType];
        MapScene.hero.useScreenCoords = true;

        MapScene.hero.moveForward(0);
        MapScene.hero.setAction(0, true);
        MapScene.hero.stateFlags = 14;
    }

    // 눌린 방향키를 방향 값(0, 2, 4, 6)으로 변환, 없으면 -1
    private static byte readKeyDirection() {
        // When several are held, up wins over down, left and right, in that order.
        if (GameView.isKeyHeld(1)) {
            return 0;
        } else if (GameView.isKeyHeld(2)) {
            return 4;
        } else if (GameView.isKeyHeld(4)) {
            return 6;
        } else if (GameView.isKeyHeld(8)) {
            return 2;
        }
        return (-1);
    }

    /**
     * Hero control by current action: 0 and 3 stand and 6 walks outside combat; 9 stands and 12
     * walks in combat stance; 15, 18 and 21 form a three-hit combo; 24, 27, 36 and 39 are skill
     * actions; 30 is being hit and 33 dying. Each branch sets movement speed through moveForward
     * and starts the next action when the animation ends.
     */
    private void handleInput() {
        if (!MapScene.isControlsEnabled()) {
            return;
        }

        byte dir = readKeyDirection();

        // From standing, a held direction starts walking at speed 1536.
        if (MapScene.hero.actionId == 0 || MapScene.hero.actionId == 3) {
            if (dir != (byte) (-1)) {
                MapScene.hero.setDirection(dir);
                MapScene.hero.setAction(6, false);
                MapScene.hero.moveForward(1536);
            } else if (GameView.isKeyPressed(1048576)) {
            } else if (GameView.isKeyPressed(32)) {
            }
        } else if (MapScene.hero.actionId == 6) {
            // Releasing the keys stops the hero in action 3; a new direction re-aims without
            // restarting the walk animation.
            if (dir == (byte) (-1)) {
                MapScene.hero.moveForward(0);
                MapScene.hero.setAction(3, false);
            } else if (direction != dir) {
                MapScene.hero.setDirection(dir);
                MapScene.hero.moveForward(1536);

                direction = dir;
            }
        } else if (MapScene.hero.actionId == 9) {
            if (dir != (byte) (-1)) {
                MapScene.hero.setDirection(dir);
                MapScene.hero.setAction(12, false);
                MapScene.hero.moveForward(1536);
            } else if (GameView.isKeyPressed(1048576)) {
                MapScene.hero.setAction(15, false);
            } else if (GameView.isKeyPressed(32)) {
                tickEffect(0);
            } else if (GameView.isKeyPressed(128)) {
                tickEffect(1);
            } else if (GameView.isKeyPressed(2048)) {
                tickEffect(2);
            } else if (GameView.isKeyPressed(8192)) {
                tickEffect(3);
            } else if (GameView.isKeyPressed(16384)) {
                activateQuickSlot(0);
            } else if (GameView.isKeyPressed(32768)) {
                activateQuickSlot(1);
            }
        } else if (MapScene.hero.actionId == 12) {
            if (dir == (byte) (-1)) {
                MapScene.hero.moveForward(0);
                MapScene.hero.setAction(9, false);
            } else if (direction != dir) {
                MapScene.hero.setDirection(dir);
                MapScene.hero.moveForward(1536);

                direction = dir;
            }
        } else if (MapScene.hero.actionId == 15) {
            // Combo hit: when the animation ends, holding attack chains to the next hit, otherwise
            // the hero returns to stance. On frame 1 the first tick lunges and tests for hits
            // once; frames 2 and 3 slow and stop.
            if (MapScene.hero.animEnded) {
                if (GameView.isKeyHeld(1048576)) {
                    MapScene.hero.setAction(18, false);
                } else {
                    MapScene.hero.setAction(9, false);
                }
            } else if (MapScene.hero.frameIndex == 1) {
                if (MapScene.hero.frameTick == 0) {
                    MapScene.hero.moveForward(512);
                    attackNearbyUnits(MapScene.hero.actionId);
                } else {
                    MapScene.hero.moveForward(0);
                }
            } else if (MapScene.hero.frameIndex == 2) {
                MapScene.hero.moveForward(256);
            } else if (MapScene.hero.frameIndex == 3) {
                MapScene.hero.moveForward(0);
            }
        } else if (MapScene.hero.actionId == 18) {
            if (MapScene.hero.animEnded) {
                if (GameView.isKeyHeld(1048576)) {
                    MapScene.hero.setAction(21, false);
                } else {
                    MapScene.hero.setAction(9, false);
                }
            } else if (MapScene.hero.frameIndex == 1) {
                if (MapScene.hero.frameTick == 0) {
                    MapScene.hero.moveForward(512);
                    attackNearbyUnits(MapScene.hero.actionId);
                } else {
                    MapScene.hero.moveForward(0);
                }
            } else if (MapScene.hero.frameIndex == 2) {
                MapScene.hero.moveForward(256);
            } else if (MapScene.hero.frameIndex == 3) {
                MapScene.hero.moveForward(0);
            }
        } else if (MapScene.hero.actionId == 21) {
            // The last combo hit lunges farther (768) and always returns to stance.
            if (MapScene.hero.animEnded) {
                MapScene.hero.setAction(9, false);
            } else if (MapScene.hero.frameIndex == 1) {
                if (MapScene.hero.frameTick == 0) {
                    MapScene.hero.moveForward(768);
                    attackNearbyUnits(MapScene.hero.actionId);
                } else {
                    MapScene.hero.moveForward(0);
                }
            } else {
                MapScene.hero.moveForward(0);
            }
        } else if (MapScene.hero.actionId == 24) {
            // Skill 5: on the first tick of frame 3 the screen shakes and an object of kind -5 is
            // spawned in the hero's facing direction.
            if (MapScene.hero.animEnded) {
                MapScene.hero.setAction(9, false);
            } else if (MapScene.hero.frameIndex == 3) {
                if (MapScene.hero.frameTick == 0) {
                    MapScene.setShake(8, true);
                    MapScene.spawnObject(-1, -1, -5, -1,
                            MapScene.hero.getDirection(), 0, 0,
                            MapScene.hero.posX, MapScene.hero.posY);
                }
            }
        } else if (MapScene.hero.actionId == 27) {
            // Skill 4 dash: fast on frame 1 and slowing on frame 2, whose first tick tests for
            // hits as mode 27, which always crits.
            if (MapScene.hero.animEnded) {
                MapScene.hero.moveForward(0);
                MapScene.hero.setAction(9, false);
            } else if (MapScene.hero.frameIndex == 1) {
                MapScene.hero.moveForward(1024);
            } else if (MapScene.hero.frameIndex == 2) {
                MapScene.hero.moveForward(256);

                if (MapScene.hero.frameTick == 0) {
                    attackNearbyUnits(MapScene.hero.actionId);
                }
            }
        } else if (MapScene.hero.actionId == 36) {
            // Area skill end: the scene is shown again and every active enemy is hit as mode 36,
            // all those on screen for skill 20 and those within radius 7 otherwise.
            if (MapScene.hero.animEnded) {
                MapScene.hero.moveForward(0);
                MapScene.hero.setAction(9, false);

                MapScene.setHideScene(false);

                for (int i = 1; i < 48; i++) {
                    if (MapScene.objects[i].active) {
                        final BossEnemy monster = (BossEnemy) MapScene.objects[i];

                        if (monster.isActiveEnemy()) {
                            if (lastEffect == 20) {
                                // 화면 안에 있는 적 전체가 대상
                                if (MapScene.objects[i].getScreenX() > 0
                                        && MapScene.objects[i].getScreenX() < GameGrid.screenWidth
                                        && MapScene.objects[i].getScreenY() > 0
                                        && MapScene.objects[i].getScreenY() < GameGrid.screenHeight) {
                                    resolveAttack(
                                            (BossEnemy) MapScene.objects[i],
                                            36);
                                }
                            } else if (MapScene.hero
                                    .isWithinRadius(MapScene.objects[i], 7)) {
                                resolveAttack((BossEnemy) MapScene.objects[i],
                                        36);
                            }
                        }
                    }
                }
            } else if (MapScene.hero.frameIndex == 0) {
                // Frame 0 of the area skill: tick 1 spawns the cast effect (15 pixels further
                // right when flipped) and hides the scene; from tick 9 on, each odd tick shows it
                // again and scatters one effect of the skill's element within 40 pixels of the
                // hero, or anywhere in view for skill 20.
                System.out.println("L9Map.player_obj.m_durNow = "
                        + MapScene.hero.frameTick);
                if (MapScene.hero.frameTick == 1) {
                    MapScene.spawnObject(-1, -1, 14, 0, 0, -32752, 0,
                            MapScene.hero.posX
                                    + (MapScene.hero.flipped ? 15 : 0),
                            MapScene.hero.posY);
                    MapScene.setHideScene(true);
                } else if (MapScene.hero.frameTick >= 9) {
                    if ((MapScene.hero.frameTick & 0x01) == 0x01) {
                        MapScene.setHideScene(false);

                        if (lastEffect == 16) {
                            MapScene.spawnObject(-1, -1, 18, 0, 0, 16,
                                    0,
                                    UiUtil.randomInRange(MapScene.hero
                                            .posX - 40, MapScene.hero
                                            .posX + 40),
                                    UiUtil.randomInRange(MapScene.hero
                                            .posY - 40, MapScene.hero
                                            .posY + 40));
                        } else if (lastEffect == 17) {
                            MapScene.spawnObject(-1, -1, 17, 1, 0, 16,
                                    0,
                                    UiUtil.randomInRange(MapScene.hero
                                            .posX - 40, MapScene.hero
                                            .posX + 40),
                                    UiUtil.randomInRange(MapScene.hero
                                            .posY - 40, MapScene.hero
                                            .posY + 40));
                        } else if (lastEffect == 18) {
                            MapScene.spawnObject(-1, -1, 19, 0, 0, 16,
                                    0,
                                    UiUtil.randomInRange(MapScene.hero
                                            .posX - 40, MapScene.hero
                                            .posX + 40),
                                    UiUtil.randomInRange(MapScene.hero
                                            .posY - 40, MapScene.hero
                                            .posY + 40));
                        } else if (lastEffect == 19) {
                            MapScene.spawnObject(-1, -1, 20, 0, 0, 16,
                                    0,
                                    UiUtil.randomInRange(MapScene.hero
                                            .posX - 40, MapScene.hero
                                            .posX + 40),
                                    UiUtil.randomInRange(MapScene.hero
                                            .posY - 40, MapScene.hero
                                            .posY + 40));
                        } else if (lastEffect == 20) {
                            MapScene.spawnObject(
                                    -1,
                                    -1,
                                    24,
                                    0,
                                    0,
                                    16,
                                    0,
                                    UiUtil.randomInRange(
                                            MapScene.getViewX() + 10,
                                            MapScene.getViewX()
                                                    + (GameGrid.mapPixelWidth - 20)),
                                    UiUtil.randomInRange(MapScene.getViewY()
                                            + 30, MapScene.getViewY()
                                            + (GameGrid.mapPixelHeight - 30)));
                        }
                    }
                }
            }
        } else if (MapScene.hero.actionId == 30) {
            // Hit reaction: on frame 0 any tick other than 1 returns to stance, as does the end of
            // the animation.
            if (MapScene.hero.animEnded) {
                MapScene.hero.moveForward(0);
                MapScene.hero.setAction(9, false);
            } else if (MapScene.hero.frameIndex == 0) {
                System.out.println("L9Map.player_obj.m_durNow = "
                        + MapScene.hero.frameTick);

                if (MapScene.hero.frameTick == 1) {
                } else {
                    MapScene.hero.moveForward(0);
                    MapScene.hero.setAction(9, false);
                }
            }
        } else if (MapScene.hero.actionId == 33) {
            // Dying: frame 0 pushes the hero back at 768, 512 and 256 on ticks 1 to 3; at the end
            // the last frame is held, a wipe starts, and once it covers the screen the game-over
            // state is requested.
            if (MapScene.hero.animEnded) {
                MapScene.hero.moveForward(0);

                MapScene.hero.jumpToLastFrame();

                if (UiUtil.getPhase() == UiUtil.PHASE_NONE) {
                    UiUtil.setPhase(UiUtil.PHASE_WIPE_IN);
                }

                if (UiUtil.getPhase() == UiUtil.PHASE_WIPED) {
                    setNextState((byte) 9);

                    return;
                }
            } else if (MapScene.hero.frameIndex == 0) {
                System.out.println("L9Map.player_obj.m_durNow = "
                        + MapScene.hero.frameTick);

                if (MapScene.hero.frameTick == 1) {
                    MapScene.hero.moveBackward(768);
                } else if (MapScene.hero.frameTick == 2) {
                    MapScene.hero.moveBackward(512);
                } else if (MapScene.hero.frameTick == 3) {
                    MapScene.hero.moveBackward(256);
                } else {
                    MapScene.hero.moveForward(0);
                }
            } else {
                // Frame 2, tick 9 opens purchase prompt 9, whose reward in grantPurchaseReward
                // revives the hero.
                if (MapScene.hero.frameIndex == 2
                        && MapScene.hero.frameTick == 9) {
                    SmsPurchasePrompt.showPurchasePrompt(9);
                }
                MapScene.hero.moveForward(0);
            }
        } else if (MapScene.hero.actionId == 39) {
            // Buff cast: on tick 1 an aura object is spawned 41 pixels above the hero with yOffset
            // 41, and the buff timer starts so getAttackPower applies the buff.
            if (MapScene.hero.animEnded) {
                MapScene.hero.setAction(9, false);
            } else if (MapScene.hero.frameTick == 1) {
                final BossEnemy hero = (BossEnemy) MapScene.spawnObject(-1,
                        -1, 26, 0, 0, -32752, 0, MapScene.hero.posX,
                        MapScene.hero.posY - 41);

                if (hero != null) {
                    hero.yOffset = 41;
                }

                ((BossEnemy) MapScene.hero).effectTimer = 0;
            }
        }
    }

    /**
     * Hits every active enemy among objects 1 to 47 that lies in the box ahead of the hero given
     * by isBlockedAhead(27, 10, 27, 15).
     */
    private static void attackNearbyUnits(int mode) {
        for (int i = 1; i < 48; i++) {
            if (MapScene.objects[i].active) {
                final BossEnemy enemy = (BossEnemy) MapScene.objects[i];

                if (enemy.isActiveEnemy()) {
                    if (MapScene.hero.isBlockedAhead(MapScene.objects[i], 27,
                            10, 27, 15)) {
                        System.out.println("can attack");
                        // 맞은 적은 플레이어 쪽을 바라본다
                        MapScene.objects[i]
                                .setDirection((byte) (MapScene.hero
                                        .getDirection() + 4 & 7));
                        // The enemy was first turned to (hero direction + 4) & 7, the opposite of
                        // eight directions, so a hero facing 2 turns it to 6; damage then uses the
                        // hero's action as mode.
                        resolveAttack((BossEnemy) MapScene.objects[i], mode);
                    }
                }
            }
        }
    }

    /**
     * Applies one hit to an object. Mode is a hero action, or 48 for the revive blast; it picks
     * the hit effect (1 for 15, 2 for 18, 3 for 21 and 27), the reaction action unless the object
     * is type 31, and the damage formula. Only objects whose isEnemy() is true take damage; others
     * get 0 but still show a number. A kill grants twice column 4 as experience and, for combo
     * hits 15 and 18 only, loot.
     */
    public static void resolveAttack(BossEnemy enemy, int mode) {
        int soundId = 1;

        if (mode == 15) {
            soundId = 1;
        } else if (mode == 18) {
            soundId = 2;
        } else if (mode == 21 || mode == 27) {
            soundId = 3;
        }

        MapScene.spawnObject(-1, -1, 9, soundId, 0, -32752, 0,
                enemy.posX, enemy.posY);

        // Clears bit 0x80 of stateFlags and stops the object before its reaction starts.
        enemy.stateFlags &= 0xFFFFFF7F;
        enemy.moveForward(0);

        if (enemy.objectType != 31) {
            if (mode == 15) {
                enemy.state = 5;
                enemy.setAction(9, false);
            } else if (mode == 18) {
                enemy.state = 6;
                enemy.setAction(12, false);
            } else {
                enemy.state = 7;
                enemy.setAction(15, false);
            }
        }

        int damage = 0;
        byte monsterId = 0;
        boolean isCritical = false;

        if (enemy.isEnemy()) {
            monsterId = enemy.subState;

            // Area skills do 10 per skill level, 60 more at level 9, adjusted by the monster's
            // column 3 type: each element does 1 damage to one type, half to a second and one and
            // a half times to a third. For example skill 16 at level 5 does 50, 75 against type 2,
            // 25 against type 1 and 1 against type 4. Skill 20 does 20 per level with no type
            // rules.
            if (mode == 36) {
                if (lastEffect != 20) {
                    damage = 10 * GameData.tempBuffer[lastEffect];

                    if (GameData.tempBuffer[lastEffect] == 9) {
                        damage += 60;
                    }

                    short col = GameData.monsterStats[(monsterId * 8) + 3];

                    // 속성 상성에 따라 데미지를 조정
                    if (col != 0) {
                        if (lastEffect == 16) {
                            if (col == 4) {
                                damage = 1;
                            } else if (col == 1) {
                                damage -= (damage >> 1);
                            } else if (col == 2) {
                                damage += (damage >> 1);
                            }
                        } else if (lastEffect == 17) {
                            if (col == 1) {
                                damage = 1;
                            } else if (col == 2) {
                                damage -= (damage >> 1);
                            } else if (col == 3) {
                                damage += (damage >> 1);
                            }
                        } else if (lastEffect == 18) {
                            if (col == 2) {
                                damage = 1;
                            } else if (col == 3) {
                                damage -= (damage >> 1);
                            } else if (col == 4) {
                                damage += (damage >> 1);
                            }
                        } else if (lastEffect == 19) {
                            if (col == 3) {
                                damage = 1;
                            } else if (col == 4) {
                                damage -= (damage >> 1);
                            } else if (col == 1) {
                                damage += (damage >> 1);
                            }
                        }
                    }
                } else {
                    damage = 20 * GameData.tempBuffer[lastEffect];
                }
            } else {
                if (mode == 48) {
                    damage = 999;
                } else {

                    // Critical when randomInRange(0, 100) is at most the effective attack value;
                    // the dash of mode 27 always crits, and a critical ignores defense and shakes
                    // the screen.
                    isCritical = UiUtil.randomInRange(0, 100) <= (getAttackPower(3));

                    if (mode == 27) {
                        isCritical = true;
                    }

                    damage = computeHitDamage(monsterId, isCritical);
                }
            }

            // Skill actions add 5 per level of their skill: mode 24 uses skill 5, mode 27 skill 4.
            if (mode == 24) {
                damage += (GameData.tempBuffer[5] * 5);
            } else if (mode == 27) {
                damage += (GameData.tempBuffer[4] * 5);
            }

            if (isCritical) {
                MapScene.setShake(8, false);
            }

            playSound(1, false);
        }

        enemy.addHealth(-damage);
        enemy.flashTimer = 0;

        // Spawns the damage number and marks it with isCritical through ready.
        final BossEnemy hero = (BossEnemy) MapScene.spawnObject(-1, -1,
                (-2), damage, 0, -32752, 0, enemy.posX, enemy.posY);

        if (hero != null) {
            hero.ready = isCritical;
        }

        if (enemy.health == 0) {
            if (mode == 15 || mode == 18) {
                collectLoot(enemy);
            }

            gainExperience(GameData.monsterStats[(monsterId * 8) + 4] * 2);
        }
    }

    /**
     * Loot roll r from randomInRange(0, 100): up to 3 drops the monster's column 7 item, up to 20
     * its column 6 item, up to 60 gold between half and all of column 5 (40 gives 20 to 40), added
     * at once with a notice; a column of -1 drops nothing. The body effect is spawned and the
     * object removed in every case.
     */
    public static void collectLoot(BossEnemy enemy) {
        byte monsterId = enemy.subState;

        int roll = UiUtil.randomInRange(0, 100);

        if (roll <= 3) {
            final short accInt = GameData.monsterStats[(monsterId * 8) + 7];

            if (accInt != (-1)) {
                MapScene.spawnObject(-1, -1, (-7), accInt, 0, 0, 0,
                        enemy.posX, enemy.posY);
            }
        } else if (roll <= 20) {
            final short manaInt = GameData.monsterStats[(monsterId * 8) + 6];

            if (manaInt != (-1)) {
                MapScene.spawnObject(-1, -1, (-6), manaInt, 0, 0, 0,
                        enemy.posX, enemy.posY);
            }
        } else if (roll <= 60) {
            final short goldInt = GameData.monsterStats[(monsterId * 8) + 5];
            final int goldAmount = UiUtil.randomInRange(goldInt >> 1,
                    goldInt);

            showMessage((byte) 0, goldAmount);

            money += goldAmount;
        }

        MapScene.spawnObject(-1, -1, 16, 0, 0, 0, 0,
                enemy.posX, enemy.posY);

        // Sets bit 64 and clears bit 2 of stateFlags before removal.
        enemy.stateFlags |= 64;
        enemy.stateFlags &= ~2;

        MapScene.removeObject(enemy);
    }

    /**
     * A monster strike on the hero: ignored while dying; evaded when randomInRange(0, 150) is at
     * most effective agility, shown by an object of kind -8; otherwise the hero turns to face the
     * monster, plays hit action 30 and loses HP through deductUnitCost.
     */
    public static void monsterAttack(BossEnemy enemy) {
        if (MapScene.hero.actionId == 33) {
            return;
        }

        int evade = getAttackPower(2);
        if (UiUtil.randomInRange(0, 150) <= evade) {
            MapScene.spawnObject(-1, -1, (-8), 0, 0, -32752, 0,
                    MapScene.hero.posX, MapScene.hero.posY);
            return;
        }

        MapScene.hero.setDirection((byte) ((enemy.getDirection() + 4) & 7));
        MapScene.hero.setAction(30, false);

        MapScene.spawnObject(-1, -1, 9, 0, 0, -32752, 0,
                MapScene.hero.posX, MapScene.hero.posY);

        deductUnitCost(enemy.subState);
    }

    /**
     * Hero damage from a monster id, skipped entirely while cheatEnabled is set. HP 0 starts the
     * death action, and a scene hidden by an area skill is shown again.
     */
    private static void deductUnitCost(int monsterId) {
        int damage = 0;

        if (cheatEnabled) {
            return;
        }

        damage = computeMonsterDamage(monsterId);

        MapScene.hero.addHealth(-damage);

        ((BossEnemy) MapScene.hero).flashTimer = 0;

        MapScene.spawnObject(-1, -1, (-3), damage, 0, -32752, 0,
                MapScene.hero.posX, MapScene.hero.posY);

        if (MapScene.hero.health == 0) {
            MapScene.hero.setAction(33, true);
        }

        if (MapScene.isHidden()) {
            MapScene.setHideScene(false);
        }
    }

    /**
     * Shows a top notification of the given kind for 50 frames.
     */
    public static void showMessage(byte type, int item) {
        flag = type;
        messageArg = item;
        hoverIndex = 0;
    }

    // 50 프레임 동안 화면 상단에 알림 메시지를 표시
    private static void drawMessage(final Graphics g) {
        // The timer advances here during painting. Kinds 0 to 2 append the amount with label 75,
        // an item name or a weapon name to label 74; kinds 3 to 6 show a fixed label alone. The
        // panel is the text width plus 6 pixels and sits 24 pixels from the top.
        if (hoverIndex != (-1)) {
            hoverIndex++;

            if (hoverIndex > 50) {
                hoverIndex = (-1);
            }

            String message = GameData.menuLabels[74];

            if (flag == 0) {
                message += (messageArg + GameData.menuLabels[75]);
            } else if (flag == 1) {
                message += GameData.itemNames[messageArg << 1];
            } else if (flag == 2) {
                message += GameData.weaponNames[messageArg];
            } else if (flag == 3) {
                message = GameData.menuLabels[48];
            } else if (flag == 4) {
                message = GameData.menuLabels[76];
            } else if (flag == 5) {
                message = GameData.menuLabels[81];
            } else if (flag == 6) {
                message = GameData.menuLabels[82];
            }

            final int dialogWidth = UiUtil.defaultFont.stringWidth(message) + 6;
            final int minPadding = UiUtil.fontHeight + UiUtil.spacing;
            final int dialogX = (GameGrid.screenWidth - dialogWidth) >> 1;
            final int dialogY = 24;

            UiUtil.drawShadowedPanel(g, dialogX, dialogY, dialogWidth,
                    minPadding);

            g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);

            UiUtil.drawOutlinedString(g, message, GameGrid.screenWidth >> 1, dialogY
                    + (UiUtil.spacing >> 1), 17, 12097640, 5781512, 0);
        }
    }

    private static void paintHud(Graphics g) {
        // The HUD shows only in free-play scene mode and while not hidden.
        if (MapScene.sceneMode != 0)
            return;
        final int PLAYER_BAR_X = 2, PLAYER_BAR_Y = 2;
        final int HUD_CARD_H = 24;
        final int SLOT_GAP = 25;
        if (animMode == 0)
            return;
        int startY = (animMode == 2) ? -(PLAYER_BAR_Y * 3 + 59) : PLAYER_BAR_Y;

        if (animMode == 2 || animMode == 3) {
            int shift = animFrame * 8;
            startY = (animMode == 3) ? (startY - shift) : (startY + shift);
        } else if (animMode == 1) {
            startY = PLAYER_BAR_Y;
        }

        g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        g.drawImage(images[7], PLAYER_BAR_X, startY, Graphics.TOP | Graphics.LEFT); // player bar

        int hpPercent = MapScene.hero.health;
        int hpF = (44 * hpPercent / MapScene.hero.maxHealth);
        g.setColor(0x00f81818);
        g.fillRect(PLAYER_BAR_X + 48, startY + 46, hpF, 3);
        hpF = (44 * currentMana / maxMana);
        g.setColor(0x001818f8);
        g.fillRect(PLAYER_BAR_X + 4 + 39, startY + 46 + 7, hpF, 3);

        int expF = (66 * experience / getXpForNextLevel());
        g.setColor(0x00FFFFFF);
        g.fillRect(PLAYER_BAR_X + 12 + 1, startY + 60, expF, 3);

        drawNumberSmall(g, PLAYER_BAR_X + 57 + 8, startY + 40 + 2, level, 0);

        // skill bar
        final int ITEM_BAR_Y = GameGrid.screenHeight - HUD_CARD_H - 1;
        int skillY = ITEM_BAR_Y;
        if (animMode == 2 || animMode == 3) {
            int skillShift = animFrame * 3;
            skillY = (animMode == 3) ? (ITEM_BAR_Y + skillShift) : (ITEM_BAR_Y + HUD_CARD_H - skillShift);
        }
        int skillStartX = PLAYER_BAR_X + 8;
        int slotWidth = SLOT_GAP; // 25
        int startX = skillStartX;
        drawSkillSlot(g, startX, skillY, 0);
        startX += slotWidth;
        drawSkillSlot(g, startX, skillY, 1);
        startX += slotWidth;
        drawSkillSlot(g, startX, skillY, 2);
        startX += slotWidth;
        drawSkillSlot(g, startX, skillY, 3);
        // item slot
        final int RIGHT_X = GameGrid.screenWidth - 4 - SLOT_GAP * 2;
        startX = RIGHT_X;
        drawItemSlot(g, startX, skillY, 0);
        startX += SLOT_GAP;
        drawItemSlot(g, startX, skillY, 1);

        if (animFrame != -1) {
            animFrame++;
            if (animFrame >= 8) {
                animFrame = -1;
                animMode = (animMode == 2) ? 1 : 0;
            }
        }

    }

    private static void drawSkillSlot(Graphics g, int x, int y, int slotIndex) {
        int effectId = effectIds[slotIndex];

        g.setClip(x, y, 24, 24);
        if (effectId != -1 && currentMana < GameData.defaultStats[effectId * 3 + 2]) {
            g.setColor(0x0090403c);
        } else {
            g.setColor(0x00d8c8a0);
        }
        g.fillRect(x, y, 24, 24);
        if (effectId != -1) {
            drawImageClipped(g, images[13], x + 12 - 7, y + 12 - 7, effectId * 14, 0, 14,
                    14);
        }
        g.setClip(x, y, 24, 24);       

        if (effectId != -1 && cooldowns[slotIndex] != -1) {
            cooldowns[slotIndex]++;
            if (cooldowns[slotIndex] > GameData.defaultStats[effectId * 3 + 1]) {
                cooldowns[slotIndex] = -1;
            } else {
                int angle = 360 - (360 * cooldowns[slotIndex] / GameData.defaultStats[effectId * 3 + 1]);
                g.setColor(0x00000000);
                g.fillArc(x - 2, y - 2, 28, 28, 90, angle);
            }
        }
        g.drawImage(images[5], x, y, Graphics.TOP | Graphics.LEFT);
        
        // digit label drawn in the slot's top-left corner
        int num=1;
        if (slotIndex == 0) {
        	num=1;
        }
        else if (slotIndex == 1) {
        	num=3;
        }    
        else if (slotIndex == 2) {
        	num=7;
        }
        else if (slotIndex == 3) {
        	num=9;
        }
        g.setClip(x, y, 6, 7);
        g.drawImage(images[9], x - 6 * num, y, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawItemSlot(Graphics g, int x, int y, int slotIndex) {
        int itemId = counters[slotIndex];
        int posIdx = endPos[slotIndex];
        int W = 24;

        g.setClip(x, y, W, 24);
        g.setColor(0x00d8c8a0);
        g.fillRect(x, y, W, 24);
        g.setClip(x, y, W, 24);
        g.drawImage(images[5], x, y, Graphics.TOP | Graphics.LEFT); // draw UI base

        if (itemId != -1) {
            MapScene.animations[12].paint(g, itemId, x + 12, y + 12, false, false); // draw item icon
            int count = buffer.getCount(posIdx);
            int tx = x + W - 2;
            int ty = y + W - 2;
            g.setClip(tx - 5, ty - 7, 5, 7);
            g.drawImage(images[6], tx - 5 - (count % 10) * 5, ty - 7, Graphics.TOP | Graphics.LEFT);
            g.setClip(tx - 10, ty - 7, 5, 7);
            g.drawImage(images[6], tx - 10 - (count / 10) * 5, ty - 7, Graphics.TOP | Graphics.LEFT);
        }

        if (slotIndex == 0) {
        	g.setClip(x, y, 7, 7);
        	g.drawImage(images[9], x - 60, y, Graphics.TOP | Graphics.LEFT);
        }else if (slotIndex == 1) {
        	g.setClip(x, y, 7, 7);
        	g.drawImage(images[9], x - 67, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawNumberSmall(Graphics g, int cx, int cy, int value, int alignment) {
        int top = cy - 7;
        int digits = String.valueOf(value).length();
        int startX = ((cx << 1) - 6 + 6 * (digits - 1)) >> 1;
        for (int i = digits - 1; i >= 0; i--) {
            int digit = value % 10;
            if (digit >= 0) {
                g.setClip(startX, top, 6, 7);
                g.drawImage(images[9], startX - digit * 6, top - (alignment * 7), Graphics.TOP | Graphics.LEFT);
            }
            startX -= 6;
            value /= 10;
        }
    }

    private static void drawProgressBar(Graphics g, int x, int y, int w, int h, int current, int total, int extra) {
       
        g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        // Background/Border (dark brownish color)
        g.setColor(0x00604018);
        g.fillRect(x, y, w, h);

        // inner fill
        g.setColor(0x00b09050);
        h -= 2;
        if (total <= 0)
            total = 1;
        int filledH = current * h / total;
        if (filledH > h)
            filledH = h;
        int gap = 0;
        int emptyH = 0;
        if (current < total) {
            gap = ((h - filledH) << 10) / (total - current);
            emptyH = h - filledH - (gap * (total - current) >> 10);
        }
        if (extra + current < total)
            emptyH = 0;
        
        g.fillRect(x + 1, y + 1 + (gap * extra >> 10) + emptyH, w - 2, filledH);
    }

    private static void drawCenteredText(Graphics g, String text, int x, int y, int anchor, boolean inverted) {
        g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        int fillCol = 0xb89868;
        int border = 0x583808;
        if (inverted) {
            fillCol = 0xc0a878;
            border = 0xa08048;
        }
        UiUtil.drawOutlinedString(g, text, x, y, anchor, fillCol, border, 0);
    }

    private static void drawIconButton(Graphics g, int x, int y, int iconType) {
        g.setClip(x, y, 14, 14);
        g.drawImage(images[4], x, y, Graphics.TOP | Graphics.LEFT);
        if (iconType >= 0) {
            MapScene.animations[12].paint(g, iconType, x + 7, y + 7, false, false);
        }
    }

    private static void drawSkillIcon(Graphics g, int x, int y, int skillIndex, boolean canUse) {
        g.setClip(x, y, 14, 14);
        g.drawImage(images[4], x, y, Graphics.TOP | Graphics.LEFT);
        if (skillIndex >= 0) {
            int iconIdx = GameData.rewardTable[skillIndex * 7];
            g.setClip(x + 1, y + 1, 12, 12);
            g.drawImage(images[12], x + 1 - iconIdx * 12, y + 1, Graphics.TOP | Graphics.LEFT);
            if (canUse) {
                g.setClip(x, y, 6, 7);
                g.drawImage(images[4], x - 20, y - 8, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private static void drawRangeBar(Graphics g, int x, int y, int borderCol, int width, int value, int maxValue) {
        g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);

        // border/bracket
        g.setColor(0x00684828);
        g.drawRect(x - 1, y, width + 1, 5);
        GameView.drawTransformedRegion(g, images[4], 14, 8, 3, 6, 0, x - 3, y, Graphics.TOP | Graphics.LEFT);
        GameView.drawTransformedRegion(g, images[4], 17, 8, 3, 6, 0, x + width, y, Graphics.TOP | Graphics.LEFT);

        // fill
        g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        g.setColor(borderCol);
        int filledWidth = value * width / maxValue;
        g.fillRect(x, y + 1, filledWidth, 4);
    }

    private static void drawArrowButton(Graphics g, int cx, int cy, boolean flip) {
        // when flip is set, the arrow shifts with the frame counter
        cx += 0; 
        cy -= 4;
        if (flip)
            cx -= (GameView.frameCount & 3);
        g.setClip(cx, cy, 16, 11);
        g.drawImage(images[1], cx, cy, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawNumberLarge(Graphics g, int cx, int cy, int value, int offsetY) {
        int top = cy - 13;
        int digits = String.valueOf(value).length();
        int startX = ((cx << 1) - 14 + 14 * (digits - 1)) >> 1;
        for (int i = digits - 1; i >= 0; i--) {
            int digit = value % 10;
            if (digit >= 0) {
            	g.setClip(startX, top, 13, 13);
                g.drawImage(images[10], (startX - digit * 13), (top - (offsetY * 13)), 20);
            }
            startX -= 14;
            value /= 10;
        }
    }

    private static void drawAlignedText(Graphics g, int x, int y, String text, int alignment, int colorIndex) {
        int chars = text.length();
        int startX;
        if (alignment == -1) {
            startX = x - 8;
        } else if (alignment == 0) {
            startX = ((x << 1) - 8 + 8 * (chars - 1)) >> 1;
        } else {
            startX = x + 8 * (chars - 1);
        }
        for (int i = chars - 1; i >= 0; i--) {
            int charCode = text.charAt(i);
            int index = -1;
            if (charCode == 47) {
                index = 10;
            } else if (charCode == 42) {
                index = 11;
            } else if (charCode == 43) {
                index = 12;
            } else if (charCode == 45) {
                index = 13;
            } else if (charCode == 32) {
                index = -1;
            } else {
                index = charCode;
                index -= 48; 
            }
            if (index >= 0) {
                g.setClip(startX, y, 7, 7);
                g.drawImage(images[2], (startX - index * 7), (y - (colorIndex * 7)), Graphics.TOP | Graphics.LEFT);
            }
            startX -= 8;
        }
    }

    private static void drawUpperText(Graphics g, int x, int y, String text) {
        int length = text.length();
        String upper = text.toUpperCase();
        for (int i = 0; i < length; i++) {
            int charCode = upper.charAt(i);
            int index = charCode;
            index -= 65;
            g.setClip(x, y, 8, 8);
            g.drawImage(images[3], (x - index * 8), y, Graphics.TOP | Graphics.LEFT);
            x += 8;
        }
    }

    private static void drawDivider(Graphics g, int x, int y, int width) {
        g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        g.setColor(0x00907048);
        g.drawLine(x, y, x + width, y);
        g.setColor(0x00b89868);
        g.drawLine(x, y + 1, x + width, y + 1);
    }

    private static void drawLine2px(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
        if (x1 == x2)
            g.drawLine(x1 + 1, y1, x2 + 1, y2);
        else if (y1 == y2)
            g.drawLine(x1, y1 + 1, x2, y2 + 1);
        else
            g.drawLine(x1 + 1, y1 - 1, x2 + 1, y2 - 1);
    }

    private static void drawItemCard(Graphics g, int itemType, int x, int y, boolean available) {

        g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        if (available) {
            g.setColor(0x00d8c8a0);
        } else {
            g.setColor(0x0090403c);
        }
        g.fillRect(x, y, 24, 24);
        g.drawImage(images[5], x, y, Graphics.TOP | Graphics.LEFT);
        drawImageClipped(g, images[13], x + 12 - 7, y + 12 - 7, itemType * 14, 0, 14, 14);

        if (GameData.tempBuffer[itemType] >= 0) {
            g.setClip(x + 21 - 5, y + 21 - 7, 5, 7);
            g.drawImage(images[6], x + 21 - 5 - GameData.tempBuffer[itemType] * 5, y + 21 - 7, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void loadGameOver() {
        try {
            gameOverImage = ImageResources.loadImage(new StringBuffer().append("gameover").append(GameGrid.imageExtension).toString(),
                    GameGrid.loaded, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        playSound(2, false);
    }

    private static void clearGameOverImage() {
        gameOverImage = null;
        stopSound(2);
    }

    private static void onSoftKey() {
        if (GameView.isAnyKeyPressed())
            setNextState((byte) 2);
    }

    private static void drawGameOver(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        if (GameCanvas.gameOverImage != null) {
            int imgY = GameGrid.screenHeight - GameCanvas.gameOverImage.getHeight() >> 1;
            g.drawImage(GameCanvas.gameOverImage, GameGrid.screenWidth - GameCanvas.gameOverImage.getWidth() >> 1, imgY,
                    Graphics.TOP | Graphics.LEFT);
            imgY += GameCanvas.gameOverImage.getHeight();
        }
        UiUtil.drawOutlinedString(g, GameData.menuLabels[87], GameGrid.screenWidth >> 1, GameGrid.screenHeight - UiUtil.fontHeight >> 1,
                Graphics.TOP | Graphics.HCENTER, 0x00ff0000, 0x00ffffff, 0);
        drawSoftKeys(g, -1, 1, false);
    }

    private static void showStatusMessage() {
        UiUtil.wrapText(GameData.menuLabels[85], null, GameGrid.screenWidth - 10);
    }

    private static void onSelectKey() {
        if (GameView.isAnyKeyPressed())
            setNextState((byte) 2);
    }

    private static void drawTextScreen(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        g.setColor(0x00ffffff);
        int startY = GameGrid.screenHeight - UiUtil.lines.length * (UiUtil.fontHeight + UiUtil.spacing) >> 1;
        for (int i = 0; i < UiUtil.lines.length; i++) {
            g.drawString(UiUtil.lines[i], GameGrid.screenWidth >> 1, startY, Graphics.TOP | Graphics.HCENTER);
            startY += UiUtil.fontHeight + UiUtil.spacing;
        }
        drawSoftKeys(g, -1, 1, false);
    }

    private void setMessage(String text, String secondLine) { 
        lastKey2 = 0;        
        if (secondLine != null) {
            lastKey2 = 1; 
        }        
        itemNames = null;
        menuLabels = null;              
        if (text != null) {
            itemNames = UiUtil.wrapText(text, null, 190 - UiUtil.hanCharWidth);
        }
        if (secondLine != null) {
            menuLabels = UiUtil.wrapText(secondLine, null, 190 - UiUtil.hanCharWidth);
        }       
        resetMessageState(); 
    }

    private void setSingleMessage(String text) {
        lastKey2 = 0;
        itemNames = null;
        menuLabels = null;
        if (text != null) {
            itemNames = UiUtil.wrapText(text, null, 190 - UiUtil.hanCharWidth);
        }
        resetMessageState();
    }

    private void setMessageLines(String[] lines) {
        lastKey2 = 3;
        itemNames = lines;
        menuLabels = null;
        resetMessageState();
    }

    private void showRetryPrompt(byte paramByte) {
        lastKey2 = 2;
        menuArg = paramByte;
        itemNames = null;
        menuLabels = null;
        menuLabels = UiUtil.wrapText(GameData.menuLabels[15], null, 190 - UiUtil.hanCharWidth);
        resetMessageState();
    }

    private void showOptionMessage(int arg, int menuType) {      
        menuLabels = null;
        itemNames = null;

        if (menuType == 0) {
            lastKey2 = 4;            
            itemNames = UiUtil.wrapText(GameData.menuLabels[55],	null, 190 - UiUtil.hanCharWidth);
        } else if (menuType == 1) {
            lastKey2 = 5;
            itemNames = UiUtil.wrapText(GameData.menuLabels[56], null, 190 - UiUtil.hanCharWidth);
        } else if (menuType == 2) {
            lastKey2 = 6;
            itemNames = UiUtil.wrapText(GameData.menuLabels[57], null, 190 - UiUtil.hanCharWidth);
        }

        menuArg = arg;
        
        resetMessageState();
        fontSize = 1;
    }

    private static void resetMessageState() {
        fontSize = 0;
        animating = 1;
        animFrame2 = 0;
        choiceResult = -1;
    }

    private static void clearMessages() {
        itemNames = null;
        menuLabels = null;
    }

    // Dialog states: 1 opening, 2 waiting for input, 3 confirmed (blinking), 4 closing.
    private void updateState() {
        animFrame2++;
        if (animating == 1) {
            if (animFrame2 <= 2) {
                return;
            }
            animating = 2;
            animFrame2 = 0;
        } else if (animating == 2) {
            if (lastKey2 == 0 || lastKey2 == 1 || lastKey2 == 2) {
                if (GameView.isKeyPressed(2)) {
                    fontSize = (byte)1;
                } else if (GameView.isKeyPressed(1)) {
                    fontSize = (byte)0;
                }
            } else if (lastKey2 == 3) {
                if (GameView.isKeyPressed(2)) {
                    ++fontSize;
                    if (fontSize >= itemNames.length) {
                        fontSize = (byte)(itemNames.length - 1);
                    }
                } else if (GameView.isKeyPressed(1)) {
                    --fontSize;
                    if (fontSize < 0) {
                        fontSize = (byte)0;
                    }
                }
            } else if (lastKey2 == 4 || lastKey2 == 5 || lastKey2 == 6) {
                if (GameView.isKeyPressed(2)) {
                    --fontSize;
                    if (fontSize < 1) {
                        fontSize = (byte)1;
                    }
                } else if (GameView.isKeyPressed(1)) {
                    int maxQuantity = 1;
                    if (lastKey2 == 4) {
                        maxQuantity = money / GameData.itemStats[menuArg * 3 + 2];
                        int quantityIndex = buffer.indexOf(menuArg);
                        int quantityCount = 0;
                        if (quantityIndex >= 0) {
                            quantityCount = buffer.getCount(quantityIndex);
                        }

                        if (maxQuantity > 99 - quantityCount) {
                            maxQuantity = 99 - quantityCount;
                        }
                    } else if (lastKey2 == 5) {
                        int sellIndex = buffer.indexOf(menuArg);
                        maxQuantity = buffer.getCount(sellIndex);
                    }

                    ++fontSize;
                    if (fontSize >= maxQuantity) {
                        fontSize = (byte)maxQuantity;
                    }
                }
            }

            if (GameView.isLeftSoftPressed()) {
                if (lastKey2 == 0) {
                    animating = 4;
                    animFrame2 = 0;
                } else {
                    animating = 3;
                    animFrame2 = 0;
                    choiceResult = fontSize;
                }
            } else if (GameView.isRightSoftPressed()) {
                animating = 4;
                animFrame2 = 0;
                choiceResult = -1;
            }
        } else if (animating == 3) {
            if (animFrame2 <= 4) {
                return;
            }
            animating = 4;
            animFrame2 = 0;
        } else if (animating == 4 && animFrame2 > 2) {
            animating = 0;
            animFrame2 = 0;
            clearMessages();
        }

    }

    private static void paintMenu(Graphics g) {
        if (animating != 1 && animating != 4) {
            if (animating == 2 || animating == 3) {
                int height = 10;
                if (lastKey2 != 0 && lastKey2 != 1) {
                    if (lastKey2 == 2) {
                        int statHeight = height + UiUtil.spacing + UiUtil.fontHeight;
                        int currentStatsHeight = statHeight + UiUtil.spacing;
                        currentStatsHeight += 30;
                        height = currentStatsHeight + UiUtil.spacing;
                        if (menuLabels != null) {
                            height += UiUtil.spacing + (2 + menuLabels.length) * (UiUtil.spacing + UiUtil.fontHeight);
                        }
                    } else if (lastKey2 == 3) {
                        if (itemNames != null) {
                            height += UiUtil.spacing + itemNames.length * (UiUtil.spacing + UiUtil.fontHeight);
                        }

                    } else if (lastKey2 == 4 || lastKey2 == 5 || lastKey2 == 6) {
                        height = height + UiUtil.spacing + UiUtil.fontHeight + UiUtil.spacing + UiUtil.spacing + UiUtil.fontHeight + UiUtil.spacing + UiUtil.spacing + UiUtil.fontHeight + UiUtil.spacing + UiUtil.spacing + UiUtil.fontHeight;
                    }
                } else {
                    if (itemNames != null) {
                        height += UiUtil.spacing + itemNames.length * (UiUtil.spacing + UiUtil.fontHeight);
                    }

                    if (menuLabels != null) {
                        height += UiUtil.spacing + (2 + menuLabels.length) * (UiUtil.spacing + UiUtil.fontHeight);
                    }

                    if (itemNames != null && menuLabels != null) {
                        height += UiUtil.spacing;
                    }
                }

                int panelX = GameGrid.screenWidth - 200 >> 1;
                int rowY = GameGrid.screenHeight - height >> 1;
                UiUtil.drawFramedPanel(g, panelX, rowY, 200, height);
                if (animFrame2 > 0 || animating == 3) {
                    if (lastKey2 != 0 && lastKey2 != 1) {
                        if (lastKey2 == 2) {
                            rowY += 5 + UiUtil.spacing;
                            int itemId = buffer.getId(menuArg);
                            int itemCount = buffer.getCount(menuArg);
                            drawIconButton(g, panelX + 5 + UiUtil.spacing, rowY + (UiUtil.fontHeight - 14 >> 1), itemId);
                            drawCenteredText(g, GameData.itemNames[itemId << 1], panelX + 5 + UiUtil.spacing + 14 + 2, rowY, 20, false);
                            drawAlignedText(g, panelX + 200 - 5 - 5, rowY + 6, (new StringBuffer()).append("* ").append(itemCount).toString(), -1, 0);
                            rowY += UiUtil.spacing + UiUtil.fontHeight;
                            drawDivider(g, panelX + 10, rowY - 1, 180);
                            rowY += UiUtil.spacing;
                            short hpBonus = GameData.itemStats[itemId * 3 + 0];
                            short mpBonus = GameData.itemStats[itemId * 3 + 1];
                            if (hpBonus != 0) {
                                drawUpperText(g, panelX + 5 + UiUtil.spacing + 10, rowY + 2, "HP");
                                drawAlignedText(g, panelX + 100 + 10, rowY + 1, (new StringBuffer()).append(MapScene.hero.health).append("/").append(MapScene.hero.maxHealth).toString(), 0, 0);
                                drawAlignedText(g, panelX + 100 + 10 - 4, rowY + 9, (new StringBuffer()).append("+").append(hpBonus).toString(), -1, 1);
                                drawRangeBar(g, panelX + 100 + 10 - 31, rowY + 17, 16259096, 56, MapScene.hero.health, MapScene.hero.maxHealth);
                            } else if (mpBonus != 0) {
                                drawUpperText(g, panelX + 5 + UiUtil.spacing + 10, rowY + 2, "MP");
                                drawAlignedText(g, panelX + 100 + 10, rowY + 1, (new StringBuffer()).append(currentMana).append("/").append(maxMana).toString(), 0, 0);
                                drawAlignedText(g, panelX + 100 + 10 - 4, rowY + 9, (new StringBuffer()).append("+").append(mpBonus).toString(), -1, 1);
                                drawRangeBar(g, panelX + 100 + 10 - 31, rowY + 17, 1579256, 56, currentMana, maxMana);
                            }

                            rowY += 30;
                            drawDivider(g, panelX + 10, rowY - 1, 180);
                        } else if (lastKey2 == 3) {
                            rowY += 5 + UiUtil.spacing;
                            if (itemNames != null) {
                                for (int row = 0; row < itemNames.length; ++row) {
                                    g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                                    if (animating == 3 && fontSize == row) {
                                        if ((animFrame2 & 1) == 1) {
                                            drawCenteredText(g, itemNames[row], panelX + 100, rowY, 17, false);
                                        }
                                    } else {
                                        drawCenteredText(g, itemNames[row], panelX + 100, rowY, 17, false);
                                        if (fontSize == row) {
                                            drawArrowButton(g, panelX + 100 - 50, rowY + 9, true);
                                        }
                                    }

                                    rowY += UiUtil.spacing + UiUtil.fontHeight;
                                }
                            }
                        } else if (lastKey2 == 4 || lastKey2 == 5 || lastKey2 == 6) {
                            rowY += 5 + UiUtil.spacing;
                            int itemId = menuArg;
                            int unitPrice = GameData.itemStats[itemId * 3 + 2];
                            if (lastKey2 == 5) {
                                unitPrice >>= 1;
                            }

                            drawIconButton(g, panelX + 5 + UiUtil.spacing, rowY + (UiUtil.fontHeight - 14 >> 1), itemId);
                            drawCenteredText(g, GameData.itemNames[itemId << 1], panelX + 5 + UiUtil.spacing + 14 + 2, rowY, 20, false);
                            rowY += UiUtil.spacing + UiUtil.fontHeight;
                            drawDivider(g, panelX + 10, rowY - 1, 180);
                            rowY += UiUtil.spacing;
                            g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                            drawCenteredText(g, GameData.menuLabels[53], panelX + 5 + UiUtil.spacing, rowY, 20, false);
                            drawAlignedText(g, panelX + 5 + UiUtil.spacing + UiUtil.hanCharWidth * GameData.menuLabels[53].length(), rowY + (UiUtil.fontHeight >> 1) - 3, String.valueOf(money), 1, 0);
                            rowY += UiUtil.spacing + UiUtil.fontHeight;
                            drawDivider(g, panelX + 10, rowY - 1, 180);
                            rowY += UiUtil.spacing;
                            g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                            drawCenteredText(g, itemNames[0], panelX + 5 + UiUtil.spacing + 14 + 2, rowY, 20, false);
                            int maxQuantity = 1;
                            if (lastKey2 == 4) {
                                maxQuantity = money / GameData.itemStats[menuArg * 3 + 2];
                                int quantityIndex = buffer.indexOf(menuArg);
                                int quantityCount = 0;
                                if (quantityIndex >= 0) {
                                    quantityCount = buffer.getCount(quantityIndex);
                                }

                                if (maxQuantity > 99 - quantityCount) {
                                    maxQuantity = 99 - quantityCount;
                                }
                            } else if (lastKey2 == 5) {
                                int sellIndex = buffer.indexOf(menuArg);
                                maxQuantity = buffer.getCount(sellIndex);
                            }

                            drawAlignedText(g, panelX + 200 - 10, rowY + (UiUtil.fontHeight >> 1) - 3, (new StringBuffer()).append(fontSize).append("/").append(maxQuantity).toString(), -1, 0);
                            g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                            int arrowX = panelX + 200 - 10 - 7 * String.valueOf(maxQuantity).length() - 21;
                            if (animating != 3) {
                                if (fontSize < maxQuantity) {
                                    GameView.drawTransformedRegion(g, images[4], 21, 0, 10, 6, 0, arrowX, rowY + (UiUtil.fontHeight >> 1) - 3 - 7, 20);
                                }

                                if (fontSize > 1) {
                                    GameView.drawTransformedRegion(g, images[4], 21, 0, 10, 6, 1, arrowX, rowY + (UiUtil.fontHeight >> 1) - 3 + 8, 20);
                                }
                            }

                            if (animating != 3) {
                                drawArrowButton(g, arrowX - 22, rowY + (UiUtil.fontHeight >> 1) - 1, true);
                            } else if ((animFrame2 & 1) == 1) {
                                drawArrowButton(g, arrowX - 22, rowY + (UiUtil.fontHeight >> 1) - 1, false);
                            }

                            rowY += UiUtil.spacing + UiUtil.fontHeight;
                            drawDivider(g, panelX + 10, rowY - 1, 180);
                            rowY += UiUtil.spacing;
                            g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
                            drawCenteredText(g, GameData.menuLabels[58], panelX + 5 + UiUtil.spacing + 14 + 2, rowY, 20, false);
                            drawAlignedText(g, panelX + 200 - 5 - 5, rowY + (UiUtil.fontHeight >> 1) - 3, String.valueOf(fontSize * unitPrice), -1, 0);
                        }
                    } else {
                        rowY += 5 + UiUtil.spacing;
                        if (itemNames != null) {
                            for (int i = 0; i < itemNames.length; ++i) {
                                drawCenteredText(g, itemNames[i], panelX + 100, rowY, 17, false);
                                rowY += UiUtil.spacing + UiUtil.fontHeight;
                            }
                        }

                        if (itemNames != null && menuLabels != null) {
                            drawDivider(g, panelX + 10, rowY - 1, 180);
                            rowY += UiUtil.spacing;
                        }
                    }

                    if (menuLabels != null) {
                        for (int i = 0; i < menuLabels.length; ++i) {
                            drawCenteredText(g, menuLabels[i], panelX + 100, rowY, 17, false);
                            rowY += UiUtil.spacing + UiUtil.fontHeight;
                        }

                        if (animating != 3 || fontSize != 0 || (animFrame2 & 1) == 1) {
                            drawCenteredText(g, GameData.menuLabels[16], panelX + 100, rowY, 17, false);
                        }

                        int secondOptionY = rowY + (UiUtil.spacing + UiUtil.fontHeight);
                        if (animating != 3 || fontSize != 1 || (animFrame2 & 1) == 1) {
                            drawCenteredText(g, GameData.menuLabels[17], panelX + 100, secondOptionY, 17, false);
                        }

                        int arrowY = secondOptionY + (UiUtil.fontHeight >> 1);
                        if (fontSize == 0) {
                            arrowY -= UiUtil.spacing + UiUtil.fontHeight;
                        }

                        if (animating != 3) {
                            drawArrowButton(g, panelX + 100 - UiUtil.hanCharWidth - 16, arrowY, true);
                        }
                    }
                }
            }
        } else {
            int panelWidth = animFrame2 * 100;
            if (animating == 4) {
                panelWidth = (2 - animFrame2) * 100;
            }

            UiUtil.drawFramedPanel(g, GameGrid.screenWidth - panelWidth >> 1, GameGrid.screenHeight - 20 >> 1, panelWidth, 20);
        }

    }

    public static void setText(String txt, int maxWidth) {
        hints = UiUtil.wrapText(txt, null, maxWidth - 6 - UiUtil.hanCharWidth);
        flashTimer = 0;
        canScrollUp = false;
        hasMoreBelow = false;
    }

    public static void scrollTextByKeys() {
        if (GameView.isKeyPressed(2)) {
            if (!hasMoreBelow) {
                return;
            }

            ++flashTimer;
        } else {
            if (!GameView.isKeyPressed(1) || !canScrollUp) {
                return;
            }

            flashTimer--;
            if (flashTimer < 0) {
                flashTimer = 0;
            }
        }

    }

    public static void paintTextArea(Graphics g, int centerX, int centerY, int scrollWidth, int containerHeight) {
        g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        short maxLines = (short)(containerHeight / (UiUtil.fontHeight + UiUtil.spacing));
        short offsetY = (short)(containerHeight % (UiUtil.fontHeight + UiUtil.spacing) >> 1);
        int currentX = centerX + (UiUtil.hanCharWidth >> 1);
        int currentY = centerY + offsetY;
        hasMoreBelow = false;

        for (int i = flashTimer; i < hints.length; ++i) {
            if (i - flashTimer >= maxLines) {
                hasMoreBelow = true;
                break;
            }

            drawCenteredText(g, hints[i], currentX, currentY, 20, false);
            currentY += UiUtil.fontHeight + UiUtil.spacing;
        }

        canScrollUp = flashTimer > 0;
        drawProgressBar(g, centerX + scrollWidth - 6, centerY + offsetY, 4, containerHeight - (offsetY << 1), maxLines, hints.length, flashTimer);
    }

    public static boolean nextTextPage() {
        if (hasMoreBelow) {
            ++flashTimer;
        }

        return hasMoreBelow;
    }

    private static void drawArrow(Graphics g, int x, int y, int dir, int color, int altColor) {
        g.setColor(color);
        int i;
        switch (dir) {
            case 0:
                for (i = 0; i < 6; ++i) {
                    g.drawLine(x - i, y + i, x + i, y + i);
                }

                if (color != altColor) {
                    g.setColor(altColor);

                    for (i = 0; i < 4; ++i) {
                        g.drawLine(x - i, y + 1 + i, x + i, y + 1 + i);
                    }
                }
                break;
            case 1:
            case 3:
            case 5:
            default:
                break;
            case 2:
                for (i = 0; i < 6; ++i) {
                    g.drawLine(x - i, y - i, x - i, y + i);
                }

                if (color != altColor) {
                    g.setColor(altColor);

                    for (i = 0; i < 4; ++i) {
                        g.drawLine(x - 1 - i, y - i, x - 1 - i, y + i);
                    }
                }
                break;
            case 4:
                for (i = 0; i < 6; ++i) {
                    g.drawLine(x - i, y - i, x + i, y - i);
                }

                if (color != altColor) {
                    g.setColor(altColor);

                    for (i = 0; i < 4; ++i) {
                        g.drawLine(x - i, y - 1 - i, x + i, y - 1 - i);
                    }
                }
                break;
            case 6:
                for (i = 0; i < 6; ++i) {
                    g.drawLine(x + i, y - i, x + i, y + i);
                }

                if (color != altColor) {
                    g.setColor(altColor);

                    for (i = 0; i < 4; ++i) {
                        g.drawLine(x + 1 + i, y - i, x + 1 + i, y + i);
                    }
                }
        }

    }

    private static void adjustSlider() {
        if (GameView.isKeyPressed(4)) {
            if (sfxEnabled) {
                volume -= 10;
                if (volume < 0) {
                    volume = 0;
                }

                setVolume(volume);
            } else {
                volume = volume != 0 ? 0 : 80;
                setVolume(volume);
            }
        } else if (GameView.isKeyPressed(8)) {
            if (sfxEnabled) {
                volume += 10;
                if (volume > 100) {
                    volume = 100;
                }

                setVolume(volume);
            } else {
                volume = volume != 0 ? 0 : 80;
                setVolume(volume);
            }
        }

    }

    private void showTextInput(String title, String initialValue, int maxLength, int constraints) {
        inputResult = null;
        inputBox = new TextBox(title, initialValue, maxLength, constraints);
        inputBox.addCommand(new Command(GameData.buttonLabels[0], 4, 1));
        inputBox.addCommand(new Command(GameData.buttonLabels[1], 2, 1));
        inputBox.setCommandListener(this);
        Display.getDisplay(GameView.midlet).setCurrent(inputBox);
    }

    // Called when a command is invoked on a Displayable
    // Handles OK/Cancel on the text input box
    public final void commandAction(Command command, Displayable displayable) {
        // Ignore commands while the GameCanvas itself is shown
        if (Display.getDisplay(GameView.midlet).getCurrent() == this) {
            return;
        }

        // OK command
        if (command.getLabel().compareTo(GameData.buttonLabels[0]) == 0) {
            // Empty input → empty result
            if (inputBox.getString() == null || inputBox.getString().length() == 0) {
                inputResult = "";
            } else if ((inputBox.getConstraints() & 2) != 0 ||
                       (inputBox.getConstraints() & 3) != 0) {
                // Numeric input validation
                try {
                    String str = inputBox.getString();
                    if (str.length() > 6) {
                        // Long numeric string: both parts must be valid integers
                        Integer.valueOf(str.substring(5));
                        Integer.valueOf(str.substring(0, 5));
                    } else {
                        // Normal numeric string: ensure it is a valid integer
                        Integer.valueOf(str);
                    }
                    inputResult = inputBox.getString();
                } catch (Exception ex) {
                    inputResult = "";
                }
            } else {
                // Plain text input
                inputResult = inputBox.getString();
            }

            // Return to game canvas
            Display.getDisplay(GameView.midlet).setCurrent(this);
        }

        // Cancel command
        if (command.getLabel().compareTo(GameData.buttonLabels[1]) == 0) {
            inputResult = "";
            Display.getDisplay(GameView.midlet).setCurrent(this);
        }
    }

    private static void drawVolumeBar(Graphics g, int x, int y) {
        g.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        g.setColor(61440);

        int barX = x - 36;
        int barY = y;
        int barHeight = 3;
        int threshold = 0;

        if (sfxEnabled) {
            // Ten bars, each taller than the last; filled up to the current volume
            for (int bar = 0; bar < 10; bar++) {
                if (threshold < volume) {
                    g.setColor(61440);
                    g.fillRect(barX, barY, 5, barHeight);
                }

                g.setColor(0);
                g.drawRect(barX, barY, 5, barHeight);
                barX += 7;
                barY -= 2;
                barHeight += 2;
                threshold += 10;
            }
        } else {
            String label;
            if (volume == 0) {
                label = "\u58f0\u97f3 \u5173";
            } else {
                label = "\u58f0\u97f3 \u5f00";
            }

            UiUtil.drawOutlinedString(g, label, x, y - 6 - (UiUtil.fontHeight >> 1), 17, 0, 16777215, 1);
        }

        drawArrow(g, x - 35 - 20, y - 5, 6, 0, 11571280);
        drawArrow(g, x + 35 + 20, y - 5, 2, 0, 11571280);
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        try {
            if (event.equals("endOfMedia") && looping) {
                playSound(currentSound, looping);
            }
        } catch (Exception e) {
        }

    }

    private static void loadSounds(String[] files) {
        soundFiles = files;
        players = new Player[soundFiles.length];

        for(int index = 0; index < players.length; ++index) {
            createPlayer(index, soundFiles[index]);
        }

    }

    private static void releasePlayers() {
        stopAllSounds();

        for(int index = 0; players != null && index < players.length; ++index) {
            if (players[index] != null) {
                try {
                    players[index].close();
                } catch (Exception e) {
                }
            }

            players[index] = null;
        }

        currentSound = -1;
        pausedSound = -1;
        volumeControl = null;
        System.gc();
    }

    private static void createPlayer(int index, String fileName) {
        try {
            String type = fileName.substring(fileName.indexOf(".") + 1);
            System.out.println("sound type = " + type);
            players[index] = Manager.createPlayer(new ByteArrayInputStream(ImageResources.readEntry(fileName, GameGrid.loaded)), type.equals("mid") ? "audio/midi" : "audio/x-wav");
            if (players[index].getState() == 300) {
                players[index].deallocate();
            }

            players[index].addPlayerListener(instance);
        } catch (Exception e) {
        }

    }

    private static void playSound(int index, boolean loop) {
        if (volume == 0) {
            if (loop) {
                pausedSound = currentSound = index;
            }

        } else if (index >= 0) {
            looping = loop;

            try {
                if (players[index] == null) {
                    createPlayer(index, soundFiles[index]);
                }

                switch(players[index].getState()) {
                    case 100:
                        players[index].realize();
                    case 200:
                        players[index].prefetch();
                    case 300:
                        if (currentSound != index && volume > 0) {
                            volumeControl = null;
                            volumeControl = (VolumeControl)((Controllable)players[index]).getControl("VolumeControl");
                            volumeControl.setLevel(volume);
                        }

                        players[index].start();
                        currentSound = index;
                        break;
                    case 400:
                }
            } catch (Exception e) {
            }

        }
    }

    private static void setVolume(int level) {
        if (level < 0) {
            level = 0;
        }

        if (level > 100) {
            level = 100;
        }

        volume = level;
        if (volumeControl != null) {
            volumeControl.setLevel(volume);
        }

        if (volume == 0) {
            // Remember the sound that was playing so it can resume when unmuted
            if (pausedSound == -1 && currentSound != -1) {
                int state = players[currentSound].getState();
                pausedSound = state == 400 ? currentSound : -1;
            }

            for(int index = 0; index < players.length; ++index) {
                if (players[index] != null) {
                    try {
                        players[index].stop();
                    } catch (Exception e) {
                    }
                }
            }
        } else if (pausedSound != -1) {
            System.out.println("sndPauseIdx" + pausedSound);
            playSound(pausedSound, true);
            pausedSound = -1;
        }

    }

    private static void stopSound(int index) {
        if (volume != 0) {
            if (players[index] != null) {
                try {
                    players[index].stop();
                } catch (Exception e) {
                }
            }

        }
    }

    private static void stopAllSounds() {
        if (players != null) {
            for(int index = 0; index < players.length; stopSound(index++)) {
            }

        }
    }

    public static void saveOptions() {
        byte[] data = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeByte(volume);
            dos.writeByte(difficulty);
            dos.writeByte(inputOpen ? 1 : 0);
            dos.writeByte(SmsPurchasePrompt.successCount);
            dos.writeByte(exitRequested ? 1 : 0);
            data = baos.toByteArray();
            dos.close();
            baos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                dos.close();
                baos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        saveRecord(data, "LEVEL9OPTION");
    }

    private static void loadOptions() {
        byte[] data = null;
        data = loadRecord("LEVEL9OPTION");
        if (data != null) {
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            try {
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream(bais);
                volume = dis.readByte();
                difficulty = dis.readByte();
                inputOpen = dis.readByte() == 1;
                SmsPurchasePrompt.successCount = dis.readByte();
                exitRequested = dis.readByte() == 1;
                dis.close();
                bais.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            } finally {
                try {
                    dis.close();
                    bais.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private static void saveGameState() {
        byte[] data = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // --- General info ---
            dos.writeShort(level);
            dos.writeShort(baseStrength);
            dos.writeShort(baseVitality);
            dos.writeShort(baseAgility);
            dos.writeShort(attackValue);
            dos.writeInt(money);

            dos.writeShort(MapScene.hero.health);
            dos.writeShort(currentMana);
            dos.writeInt(experience);
            dos.writeShort(skillPoints);
            dos.writeShort(attributePoints);

            // --- Item collection table ---
            byte[] tableBytes = buffer.toBytes();
            dos.writeInt(tableBytes.length);
            dos.write(tableBytes);

            // --- byteBuffer (4 bytes) ---
            dos.writeByte(byteBuffer[0]);
            dos.writeByte(byteBuffer[1]);
            dos.writeByte(byteBuffer[2]);
            dos.writeByte(byteBuffer[3]);

            // --- Item slots (20, or more when forced in) ---
            dos.writeShort(items.size()); // current item count
            for (int i = 0; i < 20 || i < items.size(); i++) {
                if (i < items.size()) {
                    byte itemId = ((Byte) items.elementAt(i)).byteValue();
                    dos.writeByte(itemId);
                } else {
                    dos.writeByte(-1); // empty slot
                }
            }

            // --- GameData.tempBuffer ---
            for (int i = 0; i < GameData.tempBuffer.length; i++) {
                dos.writeByte(GameData.tempBuffer[i]);
            }

            // --- Various state info ---
            dos.writeInt(GameView.storyStage);
            dos.writeByte(MapScene.mapNumber);

            dos.writeByte(MapScene.mapVariant);
            dos.writeByte(MapScene.startFlags);
            dos.writeByte(MapScene.hero.posX / GameGrid.tileSize);
            dos.writeByte(MapScene.hero.posY / GameGrid.tileSize);
            dos.writeByte(MapScene.hero.getDirection());

            dos.writeUTF(GameView.text);

            // --- Effects & cooldowns ---
            for (int i = 0; i < effectIds.length; i++) {
                dos.writeByte(effectIds[i]);
                dos.writeShort(cooldowns[i]);
            }

            // --- Counters ---
            for (int i = 0; i < counters.length; i++) {
                dos.writeByte(counters[i]);
            }

            data = baos.toByteArray();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                dos.close();
                baos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        GameView.saveRecord(data, "LEVEL9");
    }

    private static boolean loadGameState() {
        byte[] data = null;
        data = loadRecord("LEVEL9");
         if (data != null) {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);


            // --- General info ---
            level = dis.readShort();
            baseStrength = dis.readShort();
            baseVitality = dis.readShort();
            baseAgility = dis.readShort();
            attackValue = dis.readShort();
            money = dis.readInt();

            MapScene.hero.health = dis.readShort();
            currentMana = dis.readShort();
            experience = dis.readInt();

            skillPoints = dis.readShort();
            attributePoints = dis.readShort();

            // --- Item collection table ---
            int tableLen = dis.readInt();
            byte[] tableBytes = new byte[tableLen];
            dis.read(tableBytes);
            buffer.fromBytes(tableBytes);

            // --- byteBuffer (4 bytes) ---
            byteBuffer[0] = dis.readByte();
            byteBuffer[1] = dis.readByte();
            byteBuffer[2] = dis.readByte();
            byteBuffer[3] = dis.readByte();

            // --- Item slots (20, or more when forced in) ---
            items.removeAllElements();
            int count = dis.readShort();
            for (int i = 0; i < 20 || i < count; i++) {
                byte itemId = dis.readByte();
                if (i < count) {
                    items.addElement(new Byte(itemId));
                }
            }

            // --- GameData.tempBuffer ---
            for (int i = 0; i < GameData.tempBuffer.length; i++) {
                GameData.tempBuffer[i] = dis.readByte();
            }

            MapScene.hero.maxHealth = (short) getMaxHealth();
            if(MapScene.hero.health > MapScene.hero.maxHealth) {
                MapScene.hero.health = MapScene.hero.maxHealth;
            }
            maxMana = (short) getMaxMana();
            if(currentMana > maxMana) {
                currentMana = maxMana;
            }

            // --- Miscellaneous info ---
            GameView.storyStage = dis.readInt();
            MapScene.mapNumber = dis.readByte();
            MapScene.mapVariant = dis.readByte();

            MapScene.startFlags = dis.readByte();
            MapScene.startTileX = dis.readByte();
            MapScene.startTileY = dis.readByte();
            MapScene.startDirection = dis.readByte();

            GameView.text = dis.readUTF();

            for (int i = 0; i < effectIds.length; i++) {
                effectIds[i] = dis.readByte();
                cooldowns[i] = dis.readShort();
            }

            // --- Counters ---
            for (int i = 0; i < counters.length; i++) {
                counters[i] = dis.readByte();
            }
            refreshQuickItems();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                dis.close();
                bais.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        }
        return false;
    }

    public static String grantPurchaseReward(int index) {
        String result = SmsPurchasePrompt.resultTexts[index];
        switch (index) {
            case 0:
                GameCanvas.skillPoints = (short) (GameCanvas.skillPoints + 5);
                break;
            case 1:
                GameCanvas.difficulty = 3;
                break;
            case 2:
                GameCanvas.attributePoints = (short) (GameCanvas.attributePoints + 10);
                break;
            case 3:
                GameCanvas.money += 30000;
                break;
            case 4:
                addEquipment((byte)13, true);
                addEquipment((byte)25, true);
                break;
            case 5:
                addEquipment((byte)35, true);
                addEquipment((byte)44, true);
                break;
            case 6:
                addEquipment((byte)35, true);
                break;
            case 8:
                exitRequested = true;
                MapScene.startScene((byte)0, (byte)0, (byte)32, (byte)32, (byte)4, (byte)0, true, (byte)-1);
                setScreenState((byte)0);
                break;
            case 9:
                MapScene.hero.maxHealth = (short) getMaxHealth();
                maxMana = (short) getMaxMana();
                MapScene.hero.health = MapScene.hero.maxHealth;
                currentMana = maxMana;
                MapScene.hero.setAction(9, true);
                MapScene.spawnObject(-1, -1, 24, 0, 0, (short)-32752, (byte)0, MapScene.hero.posX, MapScene.hero.posY);
                dialogVisible = true;
                for (int objectIndex = 1; objectIndex < 48; ++objectIndex) {
                    if (MapScene.objects[objectIndex].active && ((BossEnemy) MapScene.objects[objectIndex]).isActiveEnemy() && MapScene.hero.isWithinRadius(MapScene.objects[objectIndex], 20)) {
                        resolveAttack((BossEnemy) MapScene.objects[objectIndex], 48);
                    }
                }
                UiUtil.setPhase(UiUtil.PHASE_NONE);
                break;
            case 10:
                inputOpen = true;
                break;
            default:
                break;
        }
        saveGameState();
        saveOptions();
        return result;
    }

    public static boolean areAllEnemiesDefeated() {
        int count = 0;

        for(int index = 1; index < 48; ++index) {
            if (((BossEnemy) MapScene.objects[index]).isEnemy()) {
                ++count;
            }
        }

        if (count == 0) {
            return true;
        } else {
            return false;
        }
    }
}

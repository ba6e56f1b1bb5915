import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet XMessage in MicroEmulator without a display (a fresh JVM and an
 * in-memory record store per test class) and gives keys as a player does.
 */
public abstract class GameHarness {
    /**
     * Negative codes are passed to keyPressed as they are. Digit, star and hash keys are passed as
     * their characters.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public interface Condition {
        boolean holds();
    }

    @BeforeClass
    public static void startGame() throws Exception {
        // The game runs in the test's own class loader, so the static fields the tests read and
        // set are the game's. The screen is 240x320.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
            "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "XMessage"});
        waitFor("the game canvas", new Condition() {
            public boolean holds() {
                // frameCount above 0 means the game loop has run at least once.
                return XMessage.canvas != null && GameView.frameCount > 0;
            }
        });
    }

    /** Waits until the condition holds, for at most 60 seconds of game frames. */
    public static void waitFor(String what, Condition condition) throws InterruptedException {
        // The deadline is wall-clock time, whatever the frame rate.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    public static void waitFrames(int frames) throws InterruptedException {
        // The target is relative to the current frame count.
        final int target = GameView.frameCount + frames;
        waitFor(frames + " frames", new Condition() {
            public boolean holds() {
                return GameView.frameCount >= target;
            }
        });
    }

    /** Presses and releases a key; the game sees it in its next frame. */
    public static void press(int key) throws InterruptedException {
        XMessage.canvas.keyPressed(key);
        // Held for two frames so the game's per-frame key check sees it.
        waitFrames(2);
        XMessage.canvas.keyReleased(key);
        waitFrames(1);
    }

    public static void waitForState(final int state) throws InterruptedException {
        waitFor("screen state " + state, new Condition() {
            public boolean holds() {
                // The transition must be finished, not just requested.
                return GameCanvas.pendingAction == state && !GameCanvas.switching;
            }
        });
    }

    /** Answers the sound prompt with "no" (volume 0) and waits for the main menu. */
    public static void toMainMenu() throws InterruptedException {
        answerSoundPrompt(RIGHT_SOFT);
        waitForState(2);
    }

    /** Answers the sound prompt; a press the emulator's first showNotify clears is given again. */
    public static void answerSoundPrompt(int key) throws InterruptedException {
        waitFor("the sound prompt", () -> GameCanvas.pendingAction == 0 && GameCanvas.loadStatus == 1);
        // nextScreenState leaves 0 once an answer is taken; at most 5 presses.
        for (int i = 0; i < 5 && GameCanvas.nextScreenState == 0; i++) {
            press(key);
        }
    }

    /** Presses right on the main menu until the item (0-6) is highlighted. */
    public static void moveTo(int item) throws InterruptedException {
        // At most 7 presses, one full turn through the 7 items.
        for (int i = 0; i < 7 && GameCanvas.cursorY != item; i++) {
            press(RIGHT);
        }
        if (GameCanvas.cursorY != item) {
            throw new AssertionError("menu item " + item + " not reached");
        }
    }

    /** From the start: a new game with the default name, through the intro, until the hero may move on map 1. */
    public static void newGame() throws InterruptedException {
        toMainMenu();
        press(FIRE);
        waitFor("the name question", () -> GameCanvas.cursorX == 4 && GameCanvas.animating == 2);
        press(LEFT_SOFT);
        waitForState(8);
        waitFor("map 1", () -> MapScene.mapNumber == 1);
        advanceScript();
    }

    /** Starts a new game (run faster) unless one is on: the tests of a class share it. */
    public static void inGame() throws InterruptedException {
        // State 8 is the game on the map. All tests of a class share that game.
        if (GameCanvas.pendingAction != 8) {
            newGame();
            GameView.setFrameRate(50);
        }
    }

    /** From the start: a new game, the chief's words, then down through the village door to the field, map 11. */
    public static void walkToTheField() throws InterruptedException {
        inGame();
        // The condition never holds, so up is held for all 20 frames.
        hold(UP, 20, () -> false); // up against the chief
        press(FIRE);
        advanceScript();
        hold(RIGHT, 300, () -> MapScene.hero.posX >= 128);
        hold(DOWN, 600, () -> MapScene.mapNumber == 11);
        advanceScript();
    }

    /** Presses fire through a running scene script or dialog until the player has control again. */
    public static void advanceScript() throws InterruptedException {
        waitFrames(3);
        // At most 60 presses. The wait after the loop still requires control back and no phase
        // running.
        for (int i = 0; i < 60 && !MapScene.isControlsEnabled(); i++) {
            press(FIRE);
        }
        waitFor("control back", () -> MapScene.isControlsEnabled() && UiUtil.getPhase() == UiUtil.PHASE_NONE);
    }

    /** Holds a key until the condition holds (or for at most the given frames), then releases it. */
    public static void hold(int key, int frames, Condition until) throws InterruptedException {
        XMessage.canvas.keyPressed(key);
        int end = GameView.frameCount + frames;
        // The frame limit bounds the hold. Afterwards nothing checks that the condition held; the
        // caller does.
        while (!until.holds() && GameView.frameCount < end) {
            Thread.sleep(2);
        }
        XMessage.canvas.keyReleased(key);
        waitFrames(2);
    }

    public static boolean shown() {
        return Display.getDisplay(GameView.midlet).getCurrent() == XMessage.canvas;
    }
}

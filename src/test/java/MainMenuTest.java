/*
 * Drives the main menu with key presses and checks the canvas statics that each screen sets. All
 * tests share one running game. The @Before step calls toMainMenu only when pendingAction is not
 * already 2, so every test must end back on the menu with cursorX 0. The open helper moves the
 * cursor to an item and confirms it with FIRE.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Main-menu jobs A2, A4-A7 and A10 of jobs.md; every test starts and ends on the menu (cursorX 0). */
public class MainMenuTest extends GameHarness {
    @Before
    public void onMenu() throws Exception {
        // A pendingAction of 2 is taken to mean the menu is already up, so only the first test, or
        // one after a test that left the menu, pays for reaching it.
        if (GameCanvas.pendingAction != 2) {
            toMainMenu();
        }
        assertEquals(0, GameCanvas.cursorX);
    }

    private static void open(int item) throws InterruptedException {
        moveTo(item);
        press(FIRE);
    }

    @Test
    public void leftAndRightCycleThroughTheSevenItems() throws Exception {
        moveTo(0);
        // From item 0, LEFT wraps round to 6 and RIGHT wraps back to 0, so the seven items are 0
        // to 6. The digit keys '6' and '4' then step right and left in the same way.
        press(LEFT);
        assertEquals(6, GameCanvas.cursorY);
        press(RIGHT);
        assertEquals(0, GameCanvas.cursorY);
        press('6');
        assertEquals(1, GameCanvas.cursorY);
        press('4');
        assertEquals(0, GameCanvas.cursorY);
    }

    @Test
    public void continueWithoutSaveShowsNoQuickSave() throws Exception {
        // With no quick save, continue shows label 77 as a message on screen 5 and sets
        // nextScreenState to 2. Left soft dismisses the message and the menu returns.
        open(1);
        assertEquals(5, GameCanvas.cursorX);
        assertEquals(GameData.menuLabels[77], GameCanvas.itemNames[0]);
        assertEquals(2, GameCanvas.nextScreenState);
        waitFor("the message", () -> GameCanvas.animating == 2);
        press(LEFT_SOFT);
        waitFor("the menu", () -> GameCanvas.cursorX == 0);
    }

    @Test
    public void soundSettingsStepTheVolumeByTenAndStopAtZero() throws Exception {
        open(2);
        assertEquals(2, GameCanvas.cursorX);
        // The volume starts at 0 in this run, and LEFT there leaves it at 0 because it stops at
        // zero. Two RIGHTs then give 20 and one LEFT gives 10.
        assertEquals(0, GameCanvas.volume);
        press(LEFT);
        assertEquals(0, GameCanvas.volume);
        press(RIGHT);
        press(RIGHT);
        assertEquals(20, GameCanvas.volume);
        press(LEFT);
        assertEquals(10, GameCanvas.volume);
        press(RIGHT_SOFT);
        assertEquals(0, GameCanvas.cursorX);
    }

    @Test
    public void helpShowsTheGameDescriptionAndScrolls() throws Exception {
        open(3);
        assertEquals(1, GameCanvas.cursorX);
        // hints[0] must be the part of label 41 before its first '|'. DOWN then UP move flashTimer
        // from 0 to 1 and back as the text scrolls.
        assertTrue(GameData.menuLabels[41].startsWith(GameCanvas.hints[0] + "|"));
        press(DOWN);
        assertEquals(1, GameCanvas.flashTimer);
        press(UP);
        assertEquals(0, GameCanvas.flashTimer);
        press(RIGHT_SOFT);
        assertEquals(0, GameCanvas.cursorX);
    }

    @Test
    public void aboutShowsTheDeveloperAndServiceContacts() throws Exception {
        open(4);
        assertEquals(3, GameCanvas.cursorX);
        assertEquals("开发商:示例工作室", GameCanvas.hints[0]);
        assertTrue(Arrays.asList(GameCanvas.hints).contains("support@studio.example"));
        press(RIGHT_SOFT);
        assertEquals(0, GameCanvas.cursorX);
    }

    @Test
    public void cheatSequenceEnablesTheCheatAndAWrongKeyRestartsIt() throws Exception {
        // The '0' after UP, UP, DOWN breaks the sequence, so the keys after it do not complete it.
        // The plain ten-key sequence then enables the cheat and leaves "阿福" in GameView.text.
        for (int key : new int[] {UP, UP, DOWN, '0', DOWN, LEFT, RIGHT, LEFT, RIGHT, '*', '#'}) {
            press(key);
        }
        assertFalse(GameCanvas.cheatEnabled);
        for (int key : new int[] {UP, UP, DOWN, DOWN, LEFT, RIGHT, LEFT, RIGHT, '*', '#'}) {
            press(key);
        }
        assertTrue(GameCanvas.cheatEnabled);
        assertEquals("阿福", GameView.text);
    }
}

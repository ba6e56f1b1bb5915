/*
 * Drives the in-game menu screens of one shared game with key presses, then reads the game's
 * static fields to check the results. NAME_ASCENDING ordering makes h, which leaves for the main
 * menu, run last. Before each test, onTheMap expects the map with no menu open (dragState 0). open
 * selects a menu row. answer and dialog wait until GameCanvas.animating is 2, and confirm also
 * waits until it is 0 again with focus at the given value.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs D1-D6 of jobs.md on a new game on map 1: each test opens its screen from the map with the menu key
 * and goes back to the map; the last one leaves for the main menu. ShopTest and SaveLoadTest use the helpers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest extends GameHarness {
    @Before
    public void onTheMap() throws Exception {
        // inGame starts a game only when pendingAction is not 8, so every test here continues the
        // same game.
        inGame();
        assertEquals(0, GameCanvas.dragState);
    }

    static void keys(int... keys) throws InterruptedException {
        for (int key : keys) {
            press(key);
        }
    }

    /** Presses down n times, or up -n times. */
    static void down(int n) throws InterruptedException {
        // The sign of n picks the direction, and down(0) presses nothing, so open(0) selects the
        // first row at once.
        for (int i = 0; i < Math.abs(n); i++) {
            press(n > 0 ? DOWN : UP);
        }
    }

    /** From the map: opens the in-game menu and selects the row (0 status, 1 equipment .. 5 system). */
    static void open(int row) throws InterruptedException {
        press(LEFT_SOFT);
        waitFor("the in-game menu", () -> GameCanvas.dragState == 2);
        down(row);
        press(FIRE);
    }

    /** Waits until the dialog takes input, then presses the keys. */
    static void answer(int... keys) throws InterruptedException {
        // Keys are sent only once animating reads 2, the state in which the dialog takes input.
        waitFor("a dialog", () -> GameCanvas.animating == 2);
        keys(keys);
    }

    /** The text of the dialog when it takes input. */
    static String dialog() throws InterruptedException {
        waitFor("a dialog", () -> GameCanvas.animating == 2);
        // The dialog text is split across itemNames and joined with no separator, so it can be
        // compared with a whole label.
        return String.join("", GameCanvas.itemNames);
    }

    /** Confirms the dialog (yes / OK / the highlighted row) and waits until it closed back to the focus. */
    static void confirm(int focus) throws InterruptedException {
        answer(FIRE);
        waitFor("the dialog closed", () -> GameCanvas.animating == 0 && GameCanvas.focus == focus);
    }

    static void backToTheMap() throws InterruptedException {
        // At most four right-soft presses, stopping as soon as dragState reads 0; the assert fails
        // if four were not enough.
        for (int i = 0; i < 4 && GameCanvas.dragState != 0; i++) {
            press(RIGHT_SOFT);
        }
        assertEquals(0, GameCanvas.dragState);
    }

    /** The attack (0) or defence (1) the status screen shows. */
    static int stat(int which) throws Exception {
        // getAttackPower is private, so it is called by reflection; argument 0 gives attack and 1
        // gives defence.
        Method m = GameCanvas.class.getDeclaredMethod("getAttackPower", int.class);
        m.setAccessible(true);
        return (Integer) m.invoke(null, which);
    }

    @Test
    public void a_statusSpendsAnAttributePointAndRefusesWithoutOne() throws Exception {
        GameCanvas.attributePoints = 1;
        // Defence is read before the change, so the +1 check holds whatever the base value is.
        int def = stat(1);
        open(0);
        keys(DOWN, FIRE);
        assertEquals(GameData.menuLabels[8], dialog());
        confirm(0);
        assertEquals(0, GameCanvas.attributePoints);
        assertEquals(def + 1, stat(1));
        // With no point left, the same selection shows label 64 instead of label 8, and defence
        // stays at its raised value.
        press(FIRE);
        assertEquals(GameData.menuLabels[64], dialog());
        confirm(0);
        assertEquals(def + 1, stat(1));
        backToTheMap();
    }

    @Test
    public void b_equipmentEquipsACarriedSwordAndDiscardsTheOldOneButNotWornGear() throws Exception {
        // addEquipment puts gear 1 in the bag, so there is a sword to equip.
        GameCanvas.addEquipment((byte) 1, false);
        int atk = stat(0);
        open(1);
        press(FIRE);
        assertEquals(GameData.menuLabels[33], dialog());
        confirm(0);
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        confirm(0);
        // After the swap, equipped slot 0 holds gear 1, attack rises by 2, and the bag holds only
        // gear 0; the next dialog names weapon 0 and discards it, leaving the bag empty.
        assertEquals(1, GameCanvas.byteBuffer[0]);
        assertEquals(atk + 2, stat(0));
        assertEquals(Arrays.asList((byte) 0), GameCanvas.items);
        press(FIRE);
        answer(DOWN, FIRE);
        assertEquals(GameData.weaponNames[0], dialog());
        confirm(0);
        assertTrue(GameCanvas.items.isEmpty());
        backToTheMap();
    }

    @Test
    public void c_itemsUseAPotionPutOneOnKeyStarAndDiscardTheMintLeaf() throws Exception {
        open(2);
        MapScene.hero.health = 50;
        press(FIRE);
        answer(FIRE);
        confirm(0);
        // The potion heals 10 points, from 50 to 60, and the count in row 0 drops to 1.
        assertEquals(60, MapScene.hero.health);
        assertEquals(1, GameCanvas.buffer.getCount(0));
        keys(DOWN, FIRE);
        answer(DOWN, FIRE);
        confirm(0);
        // After the assignment counters reads {1,3}; once item 3 is discarded, its entry becomes
        // -1 and the other entry stays.
        assertArrayEquals(new int[] {1, 3}, GameCanvas.counters);
        keys(DOWN, FIRE);
        answer(DOWN, DOWN, FIRE);
        assertEquals(GameData.itemNames[6], dialog());
        confirm(0);
        assertEquals(-1, GameCanvas.buffer.indexOf(3));
        assertArrayEquals(new int[] {1, -1}, GameCanvas.counters);
        backToTheMap();
    }

    @Test
    public void d_skillsUpgradeWithASkillPointOnlyInTreeOrder() throws Exception {
        GameCanvas.skillPoints = 1;
        open(3);
        keys(DOWN, RIGHT, FIRE, FIRE);
        assertEquals(GameData.menuLabels[38], dialog());
        confirm(1);
        // The first attempt shows label 38 and leaves skill 0 at level 0; the second node, shown
        // with description 12 and label 39, goes to level 1, uses the point and raises max HP to
        // 140.
        assertEquals(0, GameData.tempBuffer[0]);
        keys(RIGHT_SOFT, UP, LEFT, FIRE, FIRE);
        assertEquals(GameData.skillDescriptions[12] + GameData.menuLabels[39], dialog() + String.join("", GameCanvas.menuLabels));
        confirm(1);
        assertEquals(1, GameData.tempBuffer[6]);
        assertEquals(0, GameCanvas.skillPoints);
        assertEquals(140, MapScene.hero.maxHealth);
        backToTheMap();
    }

    @Test
    public void e_skillsPutDashOnKeyNine() throws Exception {
        open(3);
        keys(RIGHT, RIGHT, RIGHT, FIRE, RIGHT, FIRE);
        answer(DOWN, DOWN, DOWN);
        confirm(1);
        // Only the fourth entry, which the test name ties to key 9, becomes 4; the other three
        // read -1, 5 and -1.
        assertArrayEquals(new int[] {-1, 5, -1, 4}, GameCanvas.effectIds);
        backToTheMap();
    }

    @Test
    public void f_questLogShowsTheObjectiveOfTheStoryStage() throws Exception {
        open(4);
        assertEquals(15, GameCanvas.dragState);
        // Row 4 opens dragState 15, and hints hold the objective text for the current story stage.
        assertEquals("stage 3, after the intro", "回村找村长索要进入山洞的暗号", String.join("", GameCanvas.hints));
        backToTheMap();
    }

    /** On the system screen: quick save, then "save complete" is shown and closed. */
    static void quickSave() throws InterruptedException {
        press(FIRE);
        waitFor("the save", () -> GameCanvas.focus == 5);
        waitFrames(1);
        assertEquals(GameData.menuLabels[42], dialog());
        confirm(0);
    }

    @Test
    public void g_systemQuickSaveWritesTheSaveRecordThenSoundAndHelp() throws Exception {
        GameCanvas.money = 777;
        open(5);
        quickSave();
        // Record LEVEL9 starts with the short 1; after 8 skipped bytes comes money as an int, so
        // the 777 set above must read back.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameView.loadRecord("LEVEL9")));
        assertEquals(1, in.readShort());
        in.skipBytes(8);
        assertEquals(777, in.readInt());
        keys(DOWN, FIRE, RIGHT);
        // Pressing RIGHT on the sound row sets the volume to 10.
        assertEquals(10, GameCanvas.volume);
        keys(RIGHT_SOFT, DOWN, DOWN, FIRE);
        // The help screen shows the part of label 41 before its first "|" as hints[0].
        assertTrue(GameData.menuLabels[41].startsWith(GameCanvas.hints[0] + "|"));
        backToTheMap();
    }

    /** On the system screen: "back to the main menu", answered yes (0) or no (1). */
    static void quit(int no) throws InterruptedException {
        keys(DOWN, DOWN, DOWN, FIRE);
        assertEquals(GameData.menuLabels[22], String.join("", GameCanvas.menuLabels));
        // DOWN answers no and UP answers yes.
        answer(no == 1 ? DOWN : UP);
        confirm(0);
    }

    @Test
    public void h_systemGoesBackToTheMainMenuOnlyAfterYes() throws Exception {
        open(5);
        quit(1);
        waitFrames(2);
        // After no, the game stays in state 8; after yes, it reaches the main menu, state 2.
        assertEquals(8, GameCanvas.pendingAction);
        quit(0);
        waitForState(2);
    }
}

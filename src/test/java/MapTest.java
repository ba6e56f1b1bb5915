/*
 * Plays one new game through ordered tests; each one starts from the map, position and story stage
 * that the test before it left behind. The intro puts the hero in the village on map 1. He then
 * walks, talks to the chief and takes the south door to map 11 and back, and the stage checks show
 * that each event raises the story stage only once. The scene helper reads private static fields
 * of MapScene by reflection. walkToTheEnd and waitForMap wait on the hero's position and on the
 * map becoming playable.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Jobs B1-B7 of jobs.md on one running game: the intro of a new game, walking, talking to the chief,
 * the door to the field and back (the story stage that each of these raises once), the in-game menu, pause
 * and regeneration. The tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest extends GameHarness {
    private static Sprite hero() {
        return MapScene.hero;
    }

    /** A private field of MapScene: the dialog box state and the lines it shows. */
    static Object scene(String name) {
        try {
            // The fields are static, so get takes null. Any reflective failure is rethrown
            // unchecked, so the test fails and keeps the cause.
            Field field = MapScene.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Holds the key until the hero's position stops changing. */
    private static void walkToTheEnd(int key) throws InterruptedException {
        XMessage.canvas.keyPressed(key);
        // The coordinates start at -1 so that the first check sees a change. Each pass samples the
        // position and waits 3 frames, and the loop stops once the position is the same after 3
        // frames, or after 100 passes.
        int x = -1, y = -1;
        for (int i = 0; i < 100 && (hero().posX != x || hero().posY != y); i++) {
            x = hero().posX;
            y = hero().posY;
            waitFrames(3);
        }
        XMessage.canvas.keyReleased(key);
        waitFrames(2);
    }

    private static void waitForMap(final int map) throws InterruptedException {
        // A map counts as reached only when the number matches, controls are enabled and no UI
        // phase is running, so a map that has loaded but is still fading does not count.
        waitFor("map " + map, () -> MapScene.mapNumber == map && MapScene.isControlsEnabled()
            && UiUtil.getPhase() == UiUtil.PHASE_NONE);
    }

    @Test
    public void a_newGameLoadsTheVillageAndRunsTheIntroScriptUntilItGivesControl() throws Exception {
        toMainMenu();
        GameView.setFrameRate(50);
        press(FIRE);
        waitFor("the name question", () -> GameCanvas.cursorX == 4 && GameCanvas.animating == 2);
        // Left soft answers the name question here, and the game then loads into state 8 with the
        // default hero name.
        press(LEFT_SOFT);
        waitForState(8);
        waitFor("the narrator", () -> (Byte) scene("dialogState") == 3);
        assertEquals(1, MapScene.mapNumber);
        assertEquals(1, MapScene.mapVariant);
        assertEquals(1, MapScene.sceneMode);
        assertTrue(((String[]) scene("dialogLines"))[0].startsWith("亚拉刚，醒醒！"));
        // While the narrator speaks, holding LEFT for 10 frames leaves the hero at x 56 with
        // controls off, because the script owns him until advanceScript ends the intro.
        hold(LEFT, 10, () -> false);
        assertEquals(56, hero().posX);
        assertFalse(MapScene.isControlsEnabled());
        advanceScript();
        assertEquals("the intro's story stage", 3, GameView.storyStage);
        assertEquals(0, MapScene.sceneMode);
        assertEquals(0, GameCanvas.dragState);
        assertEquals(140, hero().posY);
    }

    @Test
    public void b_theHeroWalksWithTheCameraUntilTheOuterWallStopsHim() throws Exception {
        int viewY = MapScene.getViewY();
        walkToTheEnd(DOWN);
        // Walking down stops the hero before pixel 41 * 8 = 328, the top of tile row 41, with y
        // above 300. The camera's view y has grown along the way.
        assertTrue(hero().posY > 300 && hero().posY < 41 * 8);
        assertTrue(MapScene.getViewY() > viewY);
        hold(UP, 100, () -> hero().posY <= 140);
        assertEquals(56, hero().posX);
    }

    @Test
    public void c_fireFacingTheChiefStartsHisDialogButNotFromAfarOrTurnedAway() throws Exception {
        // FIRE from the intro spot, far from the chief, starts nothing. One frame of LEFT at the
        // top turns the hero away, so FIRE fails there too. Going back right and up again faces
        // the chief.
        press(FIRE);
        assertTrue(MapScene.isControlsEnabled());
        walkToTheEnd(UP);
        int x = hero().posX;
        hold(LEFT, 1, () -> false);
        press(FIRE);
        assertTrue(MapScene.isControlsEnabled());
        hold(RIGHT, 20, () -> hero().posX >= x);
        walkToTheEnd(UP);
        press(FIRE);
        assertFalse(MapScene.isControlsEnabled());
        waitFor("the chief's words", () -> (Byte) scene("dialogState") == 3);
        assertArrayEquals(new String[] {"怪物是从南边野外来的。", "从村子下方的门出去，小心！"}, (String[]) scene("dialogLines"));
        advanceScript();
        // The first talk raises the stage from 3 to 5, and the second talk leaves it at 5.
        assertEquals(5, GameView.storyStage);
        press(FIRE);
        advanceScript();
        assertEquals("a second talk", 5, GameView.storyStage);
    }

    @Test
    public void d_theDoorLeadsToTheFieldInCombatStanceAndItsDoorBack() throws Exception {
        // x 128 is tile column 16, where holding DOWN reaches the door to map 11. The field then
        // puts the hero at tile (16, 4) in action 9, the combat stance. The door back up puts him
        // at tile (16, 34) in action 0.
        hold(RIGHT, 100, () -> hero().posX >= 128);
        hold(DOWN, 200, () -> MapScene.mapNumber == 11);
        waitFor("the narrator", () -> (Byte) scene("dialogState") == 3);
        advanceScript();
        assertEquals(7, GameView.storyStage);
        assertEquals(16, hero().posX / 8);
        assertEquals(4, hero().posY / 8);
        assertEquals(9, hero().actionId);
        waitFor("the HUD", () -> GameCanvas.animMode == 1);
        hold(UP, 100, () -> MapScene.mapNumber == 1);
        waitForMap(1);
        assertEquals(16, hero().posX / 8);
        assertEquals(34, hero().posY / 8);
        assertEquals(0, hero().actionId);
        hold(DOWN, 200, () -> MapScene.mapNumber == 11);
        waitForMap(11);
        assertEquals("a second trip", 7, GameView.storyStage);
        hold(UP, 100, () -> MapScene.mapNumber == 1);
        waitForMap(1);
    }

    @Test
    public void e_leftSoftOpensTheMenuAndRightSoftTheBlackMarket() throws Exception {
        // The key is pressed without release: dragState is 1 while the key is held and 2 once it
        // is released.
        XMessage.canvas.keyPressed(LEFT_SOFT);
        waitFor("the opening menu box", () -> GameCanvas.dragState == 1);
        XMessage.canvas.keyReleased(LEFT_SOFT);
        waitFor("the menu", () -> GameCanvas.dragState == 2);
        // Eight DOWNs stop on entry 6 and eight UPs stop on entry 0, so this menu does not wrap as
        // the main menu does.
        for (int i = 0; i < 8; i++) {
            press(DOWN);
        }
        assertEquals(6, GameCanvas.menuSelection);
        for (int i = 0; i < 8; i++) {
            press(UP);
        }
        assertEquals(0, GameCanvas.menuSelection);
        press(RIGHT_SOFT);
        assertEquals(0, GameCanvas.dragState);
        press(RIGHT_SOFT);
        assertEquals(14, GameCanvas.dragState);
        // Leaving the black market (14) takes two right softs, as it goes back through the menu
        // (2) to the map (0).
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(0, GameCanvas.dragState);
    }

    @Test
    public void f_hidingTheGamePausesItUntilItIsShownAndAKeyIsPressed() throws Exception {
        // pauseApp sets dragState 13 at once. During 20 frames of UP neither the counter nor the
        // hero's y changes, so updates have stopped. After startApp the pause stays until a key is
        // pressed, here '0'.
        MIDletBridge.getMIDletAccess(GameView.midlet).pauseApp();
        assertEquals(13, GameCanvas.dragState);
        waitFrames(2);
        int counter = GameCanvas.counter, y = hero().posY;
        hold(UP, 20, () -> false);
        assertEquals(counter, GameCanvas.counter);
        assertEquals(y, hero().posY);
        MIDletBridge.getMIDletAccess(GameView.midlet).startApp();
        waitFrames(5);
        assertEquals(13, GameCanvas.dragState);
        press('0');
        assertEquals(0, GameCanvas.dragState);
    }

    @Test
    public void g_hpAndMpRegenerateByOneEveryHundredFramesUpToTheMaximum() throws Exception {
        // The check starts at frame 50 of a 100-frame period, so each wait of 100 frames crosses
        // exactly one period boundary. Health then goes from max-5 to max-4 to max-3, while mana
        // goes from max-1 to max and stays there.
        waitFor("mid-period", () -> GameView.frameCount % 100 == 50);
        hero().health = (short) (hero().maxHealth - 5);
        GameCanvas.currentMana = (short) (GameCanvas.maxMana - 1);
        waitFrames(100);
        assertEquals(hero().maxHealth - 4, hero().health);
        assertEquals(GameCanvas.maxMana, GameCanvas.currentMana);
        waitFrames(100);
        assertEquals(hero().maxHealth - 3, hero().health);
        assertEquals(GameCanvas.maxMana, GameCanvas.currentMana);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs B7 (cleared-room exit, boss check, magic-stone gate) and C8 (ending) of jobs.md, played in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest extends GameHarness {
    private static Sprite hero() {
        return MapScene.hero;
    }

    private static void place(int x, int y) throws InterruptedException {
        hero().setPosX(x);
        hero().setPosY(y);
        // Ten frames for the game to take the new position.
        waitFrames(10);
    }

    /** Holds the key until the hero stops moving (a wall, an NPC or a trigger is in the way). */
    private static void walkUntilBlocked(int key) throws InterruptedException {
        XMessage.canvas.keyPressed(key);
        int last;
        do {
            // Packs both coordinates into one number, e.g. x 1 and y 2 give 1002.
            last = hero().posX * 1000 + hero().posY;
            // Four frames between samples, which is enough for a walking hero to change position.
            waitFrames(4);
        } while (last != hero().posX * 1000 + hero().posY);
        XMessage.canvas.keyReleased(key);
        waitFrames(2);
    }

    /** Talks to the sprite the hero faces, once its script waits again and the hero is not mid-swing: its line shows. */
    private static void talk() throws InterruptedException {
        waitFrames(5);
        waitFor("the hero at rest", () -> hero().actionId == 9);
        press(FIRE);
        // Fire must hand control to a script; if it does not, nothing was faced.
        assertFalse(MapScene.isControlsEnabled());
        advanceScript();
    }

    private static void killEnemies() {
        // Slots 1 to 47 only, as in the other scans.
        for (int i = 1; i < 48; i++) {
            Sprite s = MapScene.objects[i];
            if (s.active && ((BossEnemy) s).isEnemy()) {
                // Health is set to 0 before collectLoot, as on a real kill.
                s.health = 0;
                GameCanvas.collectLoot((BossEnemy) s);
            }
        }
    }

    /** From the field: down onto the exit trigger at (20,57), closed while a monster lives; then map 34. */
    private static void throughTheClearedRoomExit() throws InterruptedException {
        place(160, 380);
        GameCanvas.baseAgility = 150; // every monster attack misses, so none knocks the hero off the way
        XMessage.canvas.keyPressed(DOWN);
        waitFor("the hero on the exit trigger at (20,57)", () -> MapScene.findObjectByType((byte) 34) != null
            && (MapScene.findObjectByType((byte) 34).stateFlags & 0x200) != 0);
        waitFrames(30); // keeps pushing against it
        assertEquals("closed while enemies live", 11, MapScene.mapNumber);
        killEnemies();
        // Down is still held, so the hero stays on the trigger once the enemies are gone.
        waitFor("map 34", () -> MapScene.mapNumber == 34);
        XMessage.canvas.keyReleased(DOWN);
        waitFor("the map shown", () -> UiUtil.getPhase() == UiUtil.PHASE_NONE);
        assertEquals(2, MapScene.mapVariant);
        // Tiles are 8 pixels, so the hero arrives at tile (22,37).
        assertEquals(22, hero().posX / 8);
        assertEquals(37, hero().posY / 8);
        advanceScript();
    }

    @Test
    public void a_clearedRoomExitLeadsToMap34OnlyWithNoEnemyLeft() throws Exception {
        walkToTheField();
        throughTheClearedRoomExit();
        assertEquals("the stage the route reaches", 7, GameView.storyStage);
    }

    @Test
    public void b_guardFlagsTheBirdGoneOnlyAtStageSeven() throws Exception {
        // The guard, object type 22. Its bit 0x20 is the flag under test.
        final Sprite guard = MapScene.findObjectByType((byte) 22);
        waitFrames(10);
        assertEquals("the bird lives", 0, guard.stateFlags & 0x20);
        GameView.storyStage = 6;
        killEnemies();
        // The kills removed the type-29 object, yet at stage 6 the flag stays clear.
        assertNull(MapScene.findObjectByType((byte) 29));
        waitFrames(10);
        assertEquals("stage 6", 0, guard.stateFlags & 0x20);
        GameView.storyStage = 7;
        // dialogState 3 means the guard's line is up.
        waitFor("the guard's words", () -> (Byte) MapTest.scene("dialogState") == 3);
        assertEquals(0x20, guard.stateFlags & 0x20);
        assertEquals("怪鸟被打败了！", ((String[]) MapTest.scene("dialogLines"))[0]);
        advanceScript();
    }

    @Test
    public void c_magicStoneGateOpensOnlyWithFourOfEachStone() throws Exception {
        hold(DOWN, 100, () -> MapScene.mapNumber == 11); // the nest's door back to the field
        advanceScript();
        place(272, 100); // inside the walled shrine, where no monster comes to push the hero away from the gate
        walkUntilBlocked(DOWN);
        int stage = GameView.storyStage;
        // Each round lacks one stone: the id in few gets 3, the others 4.
        for (int few = 8; few <= 11; few++) {
            GameCanvas.buffer.clear();
            for (int id = 8; id <= 11; id++) {
                for (int k = id == few ? 1 : 0; k < 4; k++) {
                    GameCanvas.buffer.add(id);
                }
            }
            talk();
            assertNotNull("gate with 3 of stone " + few, MapScene.findObjectByType((byte) 13));
            assertEquals(stage, GameView.storyStage);
        }
        // The last round left stone 11 at 3, so one more makes four of each.
        GameCanvas.buffer.add(11);
        talk();
        assertNull(MapScene.findObjectByType((byte) 13));
        // The gate object (type 13) is gone and the story advances by one stage.
        assertEquals(stage + 1, GameView.storyStage);
    }

    @Test
    public void d_endingNpcShowsTheCreditsAndAnyKeyReturnsToTheMainMenu() throws Exception {
        throughTheClearedRoomExit();
        hold(RIGHT, 100, () -> hero().posX >= 192);
        walkUntilBlocked(UP);
        // Up to 20 fire presses through the NPC's lines until the credits (state 10) are pending.
        for (int i = 0; i < 20 && GameCanvas.pendingAction != 10; i++) {
            press(FIRE);
        }
        waitForState(10);
        // The credit lines joined with "|" must equal menuLabels[85].
        assertEquals(GameData.menuLabels[85], String.join("|", UiUtil.lines));
        press(RIGHT);
        waitForState(2);
    }
}

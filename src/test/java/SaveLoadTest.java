/*
 * Checks the quick save in two ordered tests. The first walks onto the field, sets money, level,
 * story stage, a skill and an item, and quick-saves there through the InGameMenuTest helpers. It
 * then quits to the menu, overwrites those values and picks continue. The second quits the
 * continued game and starts a new game, expecting fresh defaults.
 */
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs A4 and G1-G2 of jobs.md: a quick save on the field, "continue" loads it, a new game after it starts afresh. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest extends GameHarness {
    static void waitForControl() throws InterruptedException {
        waitFor("control", () -> MapScene.isControlsEnabled() && UiUtil.getPhase() == UiUtil.PHASE_NONE);
    }

    @Test
    public void a_continueLoadsTheQuickSave() throws Exception {
        walkToTheField();
        // These holds move the hero to at least (176, 140) on the field, a spot away from the
        // door, so the restored position can be told apart.
        hold(DOWN, 100, () -> MapScene.hero.posY >= 140);
        hold(RIGHT, 100, () -> MapScene.hero.posX >= 176);
        GameCanvas.money = 4321;
        GameCanvas.level = 3;
        GameView.storyStage = 5;
        GameData.tempBuffer[6] = 1; // HP-up skill level 1: 20 more max HP
        GameCanvas.buffer.add(8);
        InGameMenuTest.open(5);
        // The tile position is taken after the menu opens and before the save, which is the
        // position the save has to store.
        int x = MapScene.hero.posX / 8, y = MapScene.hero.posY / 8;
        InGameMenuTest.quickSave();
        InGameMenuTest.quit(0);
        waitForState(2);
        // These values are set away from the saved ones, and mapNumber is set to 1, so each value
        // checked after the continue has to come from the save.
        GameCanvas.money = 0;
        GameCanvas.level = 1;
        GameView.storyStage = 0;
        GameData.tempBuffer[6] = 0;
        GameCanvas.buffer.clear();
        MapScene.mapNumber = 1;
        moveTo(1);
        press(FIRE);
        waitForState(8);
        waitForControl();
        assertEquals(11, MapScene.mapNumber);
        assertEquals(x, MapScene.hero.posX / 8);
        assertEquals(y, MapScene.hero.posY / 8);
        assertEquals(4321, GameCanvas.money);
        assertEquals(3, GameCanvas.level);
        // 180 here, against 120 for the fresh game in the next test, reflects the restored level 3
        // and HP-up skill.
        assertEquals(180, MapScene.hero.maxHealth);
        assertEquals(5, GameView.storyStage);
        assertEquals(1, GameCanvas.buffer.getCount(GameCanvas.buffer.indexOf(8)));
        // The restored inventory holds item 8 once and four entries in all.
        assertEquals(4, GameCanvas.buffer.count());
    }

    @Test
    public void b_newGameAfterAContinueStartsAfresh() throws Exception {
        InGameMenuTest.open(5);
        InGameMenuTest.quit(0);
        waitForState(2);
        press(FIRE);
        // After a continue, a new game still answers the name question with left soft. It must
        // then reset level, money, strength, max health and the bag to their starting values.
        InGameMenuTest.answer(LEFT_SOFT);
        waitForState(8);
        advanceScript();
        assertEquals(1, MapScene.mapNumber);
        assertEquals("the intro's stage", 3, GameView.storyStage);
        assertEquals(1, GameCanvas.level);
        assertEquals(0, GameCanvas.money);
        assertEquals(5, GameCanvas.baseStrength);
        assertEquals(120, MapScene.hero.maxHealth);
        assertEquals(-1, GameCanvas.buffer.indexOf(8));
    }
}

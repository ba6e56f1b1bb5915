import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job C7 of jobs.md: the hero dies on the field, the revive offer is declined, game over, any key to the main menu. */
public class DeathTest extends GameHarness {
    @Test
    public void deathOffersAReviveThenTheGameIsOverAndAnyKeyGoesToTheMenu() throws Exception {
        walkToTheField();
        Sprite hero = MapScene.hero;
        // One HP, so the first hit kills.
        hero.health = 1;
        MapScene.spawnObject(0, -1, 28, 0, 0, 0x0C, 2, hero.posX, hero.posY + 14); // kind 2 as the map spawns it, facing up
        waitFor("the death animation", () -> hero.actionId == 33);
        assertEquals(0, hero.health);
        waitFor("the revive offer", () -> SmsPurchasePrompt.state == 0);
        // The offer uses promptTexts[9], and the hint text must start with it.
        assertEquals(9, SmsPurchasePrompt.selectedIndex);
        assertTrue(String.join("", GameCanvas.hints).startsWith(SmsPurchasePrompt.promptTexts[9]));
        // The right soft key declines the revive.
        press(RIGHT_SOFT);
        waitForState(9);
        assertNotNull("the game-over picture", GameCanvas.gameOverImage);
        // Any key leaves game over; '5' is one of them.
        press('5');
        waitForState(2);
    }
}

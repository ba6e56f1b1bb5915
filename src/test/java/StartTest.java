import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void splashSoundPromptLoadingAndMainMenu() throws Exception {
        waitFor("the sound prompt", new Condition() {
            public boolean holds() {
                return GameCanvas.pendingAction == 0 && GameCanvas.loadStatus == 1;
            }
        });
        press(RIGHT_SOFT);
        assertEquals(0, GameCanvas.volume);
        waitForState(2);
        assertEquals(0, GameCanvas.cursorX);
    }
}

/*
 * Drives startup by answering the sound prompt, then checks volume and cursor once state 2 is
 * reached.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void splashSoundPromptLoadingAndMainMenu() throws Exception {
        answerSoundPrompt(RIGHT_SOFT);
        // Answering the prompt with the right soft key must leave volume at zero.
        assertEquals(0, GameCanvas.volume);
        waitForState(2);
        assertEquals(0, GameCanvas.cursorX);
    }
}

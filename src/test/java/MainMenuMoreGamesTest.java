import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * Job A8 of jobs.md: "QQ游戏中心" asks the phone to open the QQGameUrl property (http://localhost:8080/
 * in the descriptor) and leaves the game. Headless MicroEmulator only reports the request as a Message.
 */
public class MainMenuMoreGamesTest extends GameHarness {
    @Test
    public void moreGamesRequestsQQGameUrlAndEndsTheLoop() throws Exception {
        final List<String> messages = new CopyOnWriteArrayList<String>();
        // Listen before pressing so the report is not missed; the list tolerates adds from another
        // thread while waitFor reads it.
        Message.addListener((level, title, text, error) -> messages.add(text));
        toMainMenu();
        moveTo(5);
        XMessage.canvas.keyPressed(FIRE); // no frames follow, so not press()
        waitFor("the platform request", () -> messages.contains(
            "MIDlet requests that the device handle the following URL: http://localhost:8080/"));
        // Leaving the game also ends the loop, as with "Exit game".
        waitFor("the game loop to end", () -> !XMessage.thread.isAlive());
    }
}

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job A9 of jobs.md: "Exit game" ends the game loop and the MIDlet is destroyed. */
public class MainMenuExitTest extends GameHarness {
    @Test
    public void exitEndsTheLoopAndDestroysTheMidlet() throws Exception {
        toMainMenu();
        moveTo(6);
        XMessage.canvas.keyPressed(FIRE); // no frames follow, so not press()
        // The loop thread and the MIDlet end after the key event without further frames, so both
        // are polled.
        waitFor("the game loop to end", () -> !XMessage.thread.isAlive());
        waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getMIDletContext(GameView.midlet) == null);
    }
}

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/** Job A3 of jobs.md: "New game" asks for the hero's name (native TextBox) and starts loading (state 7). */
public class MainMenuNewGameTest extends GameHarness {
    @Test
    public void newGameTakesTheTypedNameAndAnEmptyNameKeepsTheDefault() throws Exception {
        toMainMenu();
        press(FIRE);
        assertEquals(4, GameCanvas.cursorX);
        assertEquals("亚拉刚", GameCanvas.itemNames[0]);
        // DOWN answers no, which opens the name TextBox; UP answers yes and starts loading with
        // the current name.
        answer(DOWN);
        // An empty name leaves the default name in place.
        enterName("");
        assertEquals("亚拉刚", GameCanvas.itemNames[0]);
        answer(DOWN);
        enterName("阿明");
        assertEquals("阿明", GameCanvas.itemNames[0]);
        answer(UP);
        waitForState(7);
        // The loading state carries the chosen name in GameView.text.
        assertEquals("阿明", GameView.text);
    }

    /** Waits for the Yes/No question, highlights yes (UP) or no (DOWN) and confirms. */
    private static void answer(int key) throws InterruptedException {
        waitFor("the name question", () -> GameCanvas.animating == 2);
        press(key);
        press(FIRE);
    }

    /** Types the name into the TextBox and selects its OK command, as the phone does. */
    private static void enterName(String name) throws InterruptedException {
        final DisplayAccess display = MIDletBridge.getMIDletAccess(GameView.midlet).getDisplayAccess();
        waitFor("the name TextBox", () -> display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) display.getCurrent();
        assertEquals(GameData.menuLabels[65], box.getTitle());
        // The TextBox accepts at most three characters.
        assertEquals(3, box.getMaxSize());
        box.setString(name);
        // Only the OK command is selected, as the phone's OK softkey would do.
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getCommandType() == Command.OK) {
                display.commandAction(command, box);
            }
        }
        // After OK the question comes back with its first option focused, ready for the next
        // answer.
        waitFor("the question again", () -> shown() && GameCanvas.focusIndex == 0 && GameCanvas.animating != 0);
    }
}

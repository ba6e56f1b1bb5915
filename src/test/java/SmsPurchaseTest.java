import static org.junit.Assert.assertEquals;

import com.qq.sms.a_2;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Jobs F1 and F2 of jobs.md: the black market and its SMS purchase prompt; every test starts and ends on the map. */
public class SmsPurchaseTest extends GameHarness {
    @Before
    public void onTheMap() throws Exception {
        inGame();
        assertEquals(0, GameCanvas.dragState);
    }

    /** Moves the black-market cursor down to the row and chooses it. */
    private static void choose(int row) throws InterruptedException {
        // Only moves down, so it assumes the cursor starts at or above the row.
        while (GameCanvas.cursorRow < row) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Pages through the purchase prompt with left soft until it is sent, then waits for the answer. */
    private static void send(final int answerState) throws InterruptedException {
        // Left soft pages the prompt until state leaves 0 on sending; ten presses bound a prompt
        // that never sends.
        for (int i = 0; i < 10 && SmsPurchasePrompt.state == 0; i++) {
            press(LEFT_SOFT);
        }
        waitFor("the SMS answer", () -> SmsPurchasePrompt.state == answerState);
    }

    private static void leaveMarket() throws InterruptedException {
        press(RIGHT_SOFT);
        assertEquals(2, GameCanvas.dragState);
        press(RIGHT_SOFT);
        assertEquals(0, GameCanvas.dragState);
    }

    /** What a purchase may change: money, skill and attribute points, gear bag, item bag and the SMS count. */
    private static String holdings() {
        return GameCanvas.money + " " + GameCanvas.skillPoints + " " + GameCanvas.attributePoints + " " + GameCanvas.items
            + " " + Arrays.toString(GameCanvas.buffer.toBytes()) + " " + SmsPurchasePrompt.successCount;
    }

    @Test
    public void unpaidPurchaseFailsGrantsNothingAndCancelsBackToTheMarket() throws Exception {
        // Reaches the market through the in-game menu: six DOWNs to its last entry, then fire.
        press(LEFT_SOFT);
        waitFor("the in-game menu", () -> GameCanvas.dragState == 2);
        for (int i = 0; i < 6; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(14, GameCanvas.dragState);
        String before = holdings();
        choose(3);
        // Choosing a row only shows its prompt; nothing is sent yet.
        assertEquals(0, SmsPurchasePrompt.state);
        assertEquals(SmsPurchasePrompt.promptTexts[3], String.join("", GameCanvas.hints));
        press(FIRE);
        assertEquals("fire does not send", 0, SmsPurchasePrompt.state);
        // Without a_2.paid set, sending fails with state 4.
        send(4);
        assertEquals("发送失败，是否重新发送?", String.join("", GameCanvas.hints));
        press(RIGHT_SOFT);
        // Right soft on the failure cancels to state -1 and back to the market, granting nothing.
        assertEquals(-1, SmsPurchasePrompt.state);
        assertEquals(8, GameCanvas.pendingAction);
        assertEquals(14, GameCanvas.dragState);
        assertEquals(before, holdings());
        leaveMarket();
    }

    @Test
    public void paidPurchaseGrantsWhatItsTextSaysAndKeepsTheCount() throws Exception {
        int money = GameCanvas.money;
        int count = SmsPurchasePrompt.successCount;
        // Right soft on the map opens the market directly.
        press(RIGHT_SOFT);
        assertEquals(14, GameCanvas.dragState);
        // Set only around this purchase and reset in finally, so a failure cannot leave later
        // tests paid.
        a_2.paid = true;
        try {
            choose(3);
            send(3);
        } finally {
            a_2.paid = false;
        }
        assertEquals(SmsPurchasePrompt.resultTexts[3], String.join("", GameCanvas.hints));
        // Row 3 grants 30000 money.
        assertEquals(money + 30000, GameCanvas.money);
        assertEquals(count + 1, SmsPurchasePrompt.successCount);
        // The success count is also stored in the LEVEL9OPTION record at index 3.
        assertEquals(count + 1, GameView.loadRecord("LEVEL9OPTION")[3]);
        press(LEFT_SOFT);
        assertEquals(-1, SmsPurchasePrompt.state);
        leaveMarket();
    }
}

/*
 * Tests the shop run by the shopkeeper on map 1, in name order, with every test ending back on the
 * shop list. The @Before step walks right to the shopkeeper and opens the shop only when
 * pendingAction is not already 8. The open helper picks a row of the shop list, and trade picks a
 * quantity and confirms it. The potions helper reads the stack size that the potion checks
 * compare.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs E0-E4 of jobs.md: the shopkeeper on map 1 opens the shop; every test starts and ends on its list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends GameHarness {
    @Before
    public void inTheShop() throws Exception {
        if (GameCanvas.pendingAction != 8) {
            inGame();
            // The loop holds RIGHT for 5 frames at a time until the hero's x stops changing, which
            // leaves him facing the shopkeeper. The x of -1 forces at least one pass.
            for (int x = -1; MapScene.hero.posX != x; hold(RIGHT, 5, () -> false)) {
                x = MapScene.hero.posX;
            }
            press(FIRE);
            advanceScript();
        }
    }

    /** On the shop list: opens row 0 buy items, 1 sell items, 2 buy equipment or 3 sell equipment. */
    static void open(int row) throws InterruptedException {
        // dragState 8 with animating 2 is the shop list waiting for input. The next row is picked
        // only then.
        waitFor("the shop list", () -> GameCanvas.dragState == 8 && GameCanvas.animating == 2);
        InGameMenuTest.down(row);
        InGameMenuTest.confirm(0);
        waitFrames(1);
    }

    /** Buys or sells the item under the cursor, 1 + ups of it. */
    static void trade(int ups) throws InterruptedException {
        press(FIRE);
        waitFor("the quantity", () -> GameCanvas.animating == 2);
        // The quantity starts at 1, and moving by -ups raises it by ups. So trade(2) deals in 3
        // items.
        InGameMenuTest.down(-ups);
        InGameMenuTest.confirm(0);
    }

    /** Small potions, always the first entry of the inventory. */
    static int potions() {
        return GameCanvas.buffer.getCount(0);
    }

    @Test
    public void a_buyItemsCostsPriceTimesQuantity() throws Exception {
        GameCanvas.money = 1000;
        int potions = potions();
        open(0);
        // Three potions cost 1000 - 850 = 150, so one costs 50.
        trade(2);
        assertEquals(850, GameCanvas.money);
        assertEquals(potions + 3, potions());
        press(RIGHT_SOFT);
    }

    @Test
    public void b_sellItemsPaysHalfThePrice() throws Exception {
        GameCanvas.money = 0;
        int potions = potions();
        open(1);
        // Two potions sell for 50, which is 25 each, half the buying price of 50.
        trade(1);
        assertEquals(50, GameCanvas.money);
        assertEquals(potions - 2, potions());
        press(RIGHT_SOFT);
    }

    @Test
    public void c_buyEquipment() throws Exception {
        GameCanvas.money = 1000;
        open(2);
        press(FIRE);
        assertEquals(GameData.weaponNames[1], InGameMenuTest.dialog());
        InGameMenuTest.confirm(0);
        // Weapon 1 costs 1000 - 700 = 300. The next test sells it for 150, half of that.
        assertEquals(700, GameCanvas.money);
        assertEquals(Arrays.asList((byte) 1), GameCanvas.items);
        press(RIGHT_SOFT);
    }

    @Test
    public void d_sellEquipmentForHalfThePriceUntilTheBagIsEmpty() throws Exception {
        GameCanvas.money = 0;
        GameCanvas.items.removeAllElements();
        GameCanvas.addEquipment((byte) 1, false);
        open(3);
        press(FIRE);
        InGameMenuTest.answer(FIRE);
        assertEquals(GameData.menuLabels[62], InGameMenuTest.dialog());
        assertEquals(150, GameCanvas.money);
        assertTrue(GameCanvas.items.isEmpty());
        press(FIRE);
    }

    @Test
    public void e_moneyLimitsTheQuantityAndTooLittleIsRefused() throws Exception {
        GameCanvas.money = 120;
        int potions = potions();
        open(0);
        // Six potions would cost 300, but 120 only buys two (100), so the quantity is capped and
        // 20 is left. With 20, both another potion (50) and the weapon (300) are refused with
        // label 54, and neither bag changes.
        trade(5);
        assertEquals(20, GameCanvas.money);
        assertEquals(potions + 2, potions());
        press(FIRE);
        assertEquals(GameData.menuLabels[54], InGameMenuTest.dialog());
        InGameMenuTest.confirm(0);
        press(RIGHT_SOFT);
        open(2);
        press(FIRE);
        assertEquals(GameData.menuLabels[54], InGameMenuTest.dialog());
        InGameMenuTest.confirm(0);
        assertEquals(potions + 2, potions());
        assertTrue(GameCanvas.items.isEmpty());
        press(RIGHT_SOFT);
    }
}

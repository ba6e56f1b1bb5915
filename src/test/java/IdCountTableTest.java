/*
 * Unit tests of IdCountTable, a fixed-capacity table of id and count rows. They check that a stack
 * stops at 99, that ids stay in ascending order, that a full table refuses a new id but still
 * stacks one it already has, that removing a row's last unit closes the gap, and that toBytes and
 * fromBytes round-trip the rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCountTableTest {
    @Test
    public void stackStopsAt99() {
        IdCountTable table = new IdCountTable(10);
        for (int i = 0; i < 99; i++) {
            assertTrue(table.add(4));
        }
        // The 100th add of the same id returns false, and the count stays at 99.
        assertFalse(table.add(4));
        assertEquals(99, table.getCount(0));
    }

    @Test
    public void idsStaySortedAndAFullTableRefusesANewId() {
        IdCountTable table = new IdCountTable(3);
        table.add(9);
        table.add(2);
        table.add(5);
        assertEquals(2, table.getId(0));
        assertEquals(5, table.getId(1));
        assertEquals(9, table.getId(2));
        assertFalse(table.add(7));
        // The ids sort as 2, 5, 9, so id 5 sits in row 1; the refused 7 changes nothing, and
        // adding 5 again raises that row's count to 2.
        assertTrue(table.add(5));
        assertEquals(2, table.getCount(1));
    }

    @Test
    public void removingTheLastOneClosesTheGap() {
        IdCountTable table = new IdCountTable(3);
        table.add(2);
        table.add(5);
        assertTrue(table.remove(0));
        assertEquals(5, table.getId(0));
        assertEquals(1, table.count());
        assertFalse(table.remove(2));
    }

    @Test
    public void bytesRoundTrip() {
        IdCountTable table = new IdCountTable(10);
        table.add(3);
        table.add(3);
        table.add(8);
        // The copy is built with capacity 1, yet both rows are there after fromBytes.
        IdCountTable copy = new IdCountTable(1);
        copy.fromBytes(table.toBytes());
        assertEquals(2, copy.count());
        assertEquals(2, copy.getCount(copy.indexOf(3)));
        assertEquals(8, copy.getId(1));
    }
}

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** The sprite behaviour scripts of a map, run through ScriptInterpreter as Sprite.update runs them. */
public class SpriteScriptTest {
    /**
     * Packs the pages as a map's scene block hands them on (page count, then length-prefixed pages)
     * and runs page 0 for one frame on a sprite facing right.
     */
    private static Sprite run(byte[][] pages) {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write keeps only the low byte, so counts and page lengths must
        // stay below 256.
        packed.write(pages.length);
        for (int p = 0; p < pages.length; p++) {
            packed.write(pages[p].length);
            packed.write(pages[p], 0, pages[p].length);
        }
        ScriptInterpreter.reset();
        ScriptInterpreter.loadScript(packed.toByteArray());
        Sprite sprite = new BossEnemy();
        // Direction 2 is right; the turn test depends on this start.
        sprite.setDirection((byte) 2);
        sprite.behaviorScript.start((byte) 0);
        sprite.behaviorScript.execute(sprite);
        return sprite;
    }

    @Test
    public void pagesAndOffsetsPast127AreCalledJumpedToAndReturnedTo() {
        // 130 pages so page 129 is named by a byte above 127, which is negative as a Java byte.
        byte[][] pages = new byte[130][];
        for (int p = 0; p < pages.length; p++) {
            pages[p] = new byte[] {22}; // yield
        }
        // call page 129, then go to page 2 at offset 3
        pages[0] = new byte[] {20, (byte) 129, 19, 2, 3};
        pages[129] = new byte[] {3, 77, 21}; // state = 77, return
        // offset 3 on: no-ops up to a call made at offset 128, then state = 55 after the return
        pages[2] = new byte[133];
        pages[2][0] = 3;
        pages[2][1] = 11;
        pages[2][2] = 22;
        // Opcode 12 fills offsets 3 to 127, so the call sits at offset 128, past 127.
        Arrays.fill(pages[2], 3, 128, (byte) 12);
        pages[2][128] = 20;
        pages[2][129] = 3;
        pages[2][130] = 3;
        pages[2][131] = 55;
        pages[2][132] = 22;
        pages[3] = new byte[] {21};
        assertEquals(55, run(pages).state);
    }

    @Test
    public void turnsGoAQuarterOfTheEightDirectionsAndTheNoAnimationMarkerKeepsTheAnimation() {
        // facing right: turn right (down), then three turns left (right, up, left); change animation to "none"
        Sprite sprite = run(new byte[][] {{5, 4, 4, 4, 2, (byte) 255, 22}});
        // Quarter turns are 2 steps of 8: 2 + 2 = 4 (down), then 4, 2, 0 and wrapping to 6 (left).
        assertEquals(6, sprite.getDirection());
        // 255 leaves animData unchanged, which is null on this sprite.
        assertEquals(null, sprite.animData);
    }
}

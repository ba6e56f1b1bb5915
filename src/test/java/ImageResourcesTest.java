/*
 * Builds a tiny archive in the class path root: three chunk files and an index named level-9. It
 * sets a stub MIDlet, loads the index, then checks that an entry spanning three chunks reads back
 * whole, and that a false flag reads a file by its own name. All four files are deleted in
 * finally.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class ImageResourcesTest {
    /**
     * A MIDlet with empty life-cycle methods, set as GameView.midlet before loadIndex runs.
     */
    static class TestMidlet extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    private static void write(File dir, String name, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(data);
        out.close();
    }

    @Test
    public void entryIsReadAcrossChunkBoundaries() throws Exception {
        // The files go in the directory behind the class path root "/".
        File root = new File(ImageResourcesTest.class.getResource("/").toURI());
        // two entries packed in 6-byte chunks: "a" = bytes 0..3 of res0, "b" = res0[4..5] + res1 + res2[0..1]
        write(root, "res0", "012345".getBytes());
        write(root, "res1", "6789AB".getBytes());
        write(root, "res2", "CDEF".getBytes());
        DataOutputStream index = new DataOutputStream(new FileOutputStream(new File(root, "level-9")));
        // Index layout: chunk size 6 and 2 entries, then for each entry its name, byte length, a
        // byte kept at 0, and a start offset counted over the chunks as one stream.
        index.writeInt(6);
        index.writeInt(2);
        index.writeUTF("a");
        index.writeInt(4);
        index.writeByte(0);
        index.writeInt(0);
        index.writeUTF("b");
        index.writeInt(10);
        index.writeByte(0);
        index.writeInt(4);
        index.close();
        try {
            GameView.midlet = new TestMidlet();
            ImageResources.loadIndex();
            assertEquals("0123", new String(ImageResources.readEntry("a", true)));
            // Entry b starts at offset 4 and runs 10 bytes, so it covers bytes 4 to 13: "45" from
            // res0, "6789AB" from res1 and "CD" from res2.
            assertEquals("456789ABCD", new String(ImageResources.readEntry("b", true)));
            // With false the name is read as a file of its own, so the whole of chunk res0 comes
            // back.
            assertArrayEquals("012345".getBytes(), ImageResources.readEntry("res0", false));
        } finally {
            // the game's own archive in target/classes must not be shadowed for the other tests
            for (String name : new String[] {"level-9", "res0", "res1", "res2"}) {
                new File(root, name).delete();
            }
        }
    }
}

/*
 * Checks that every resource the game names loads from the packed archive. Each animation entry is
 * parsed again from its raw bytes through a stream that returns one byte per bulk read, and must
 * be consumed exactly; then every action frame of the animation MapScene already loaded is
 * painted. The listed PNG images, 14 sword palettes and every sound entry must load non-null, and
 * four maps must parse until the loader prints its finish line. toMainMenu runs first, so the
 * index and animations are already loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DataFilesTest extends GameHarness {
    /**
     * The PNG images checked by name; ".png" is added when each is loaded.
     */
    private static final String[] IMAGES = {"menu_bg", "hand", "softkey", "num", "english", "ingamemenu_0",
        "skillmenu", "skillnum", "statusbar", "press", "status_num", "hitnum", "hitnumeffect", "equip", "skill",
        "dropshadow", "gameover", "tiles"};

    @Test
    public void everyFileTheCodeNamesReadsWhole() throws Exception {
        toMainMenu(); // by now the archive index is loaded and MapScene has read every animation
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < GameData.animFileNames.length; i++) {
            String name = GameData.animFileNames[i];
            // The entry bytes are kept in their own stream so that available() can show afterwards
            // how much the parse left unread.
            ByteArrayInputStream in = new ByteArrayInputStream(ImageResources.readEntry(name, true));
            // a stream may hand over fewer bytes than a read asks for
            new Animation().load(new DataInputStream(new FilterInputStream(in) {
                // Capping every bulk read at one byte means a loader that expects a single read to
                // fill its buffer gets short data, which the available() check exposes.
                public int read(byte[] b, int off, int len) throws IOException {
                    return super.read(b, off, Math.min(len, 1));
                }
            }));
            assertEquals(name + " read to its end", 0, in.available());
            // The parsed copy above is dropped; images and painting use MapScene's animation at
            // the same index, so the two arrays share an order.
            Animation animation = MapScene.animations[i];
            animation.loadImages();
            for (int action = 0; action < animation.frameCounts.length; action++) {
                assertTrue(name + " action " + action, animation.frameCounts[action] > 0);
                for (int frame = 0; frame < animation.frameCounts[action]; frame++) {
                    // Each frame takes two slots in actionFrames; the even slot, read unsigned
                    // with &255, is what gets painted at (100,100) with both flags false.
                    animation.paint(g, animation.actionFrames[action][2 * frame] & 255, 100, 100, false, false);
                }
            }
        }
        for (int i = 0; i < IMAGES.length; i++) {
            assertNotNull(IMAGES[i], ImageResources.loadImage(IMAGES[i] + ".png", true, 0, 0));
        }
        // The same sword sheet is loaded once for each palette index from 0 to 13.
        for (int weapon = 0; weapon < 14; weapon++) {
            assertNotNull("sword palette " + weapon, ImageResources.loadImage("sword_0.pnp", false, weapon, 0));
        }
        for (int i = 0; i < GameData.soundFileNames.length; i++) {
            assertNotNull(GameData.soundFileNames[i], ImageResources.readEntry(GameData.soundFileNames[i], true));
        }
        int[] maps = {0, 1, 11, 34};
        for (int i = 0; i < maps.length; i++) {
            PrintStream out = System.out;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            // Here the only sign that loadMap finished is what it prints, so System.out is swapped
            // for a buffer and restored in finally, even when loading throws.
            System.setOut(new PrintStream(log, true));
            try {
                MapScene.loadMap((byte) maps[i], (byte) 0);
            } finally {
                System.setOut(out);
            }
            assertTrue("map" + maps[i] + " parsed to its end", log.toString().contains("bgCreate finish"));
        }
    }
}

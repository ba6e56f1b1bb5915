// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
// only what GameView calls. A manipulation turns the image counter-clockwise by
// ROTATE_*, then flips it; it is drawn as the matching MIDP 2.0 drawRegion transform.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    // The 2x2 matrix (x, y) -> (a*x + b*y, c*x + d*y) of each MIDP transform, indexed by Sprite.TRANS_*.
    private static final int[][] TRANSFORMS = {
        {1, 0, 0, 1}, {1, 0, 0, -1}, {-1, 0, 0, 1}, {-1, 0, 0, -1},
        {0, 1, 1, 0}, {0, -1, 1, 0}, {0, 1, -1, 0}, {0, -1, -1, 0}};

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int a = 1, b = 0, c = 0, d = 1;
        for (int turns = (manipulation & 0x1ff) / 90 % 4; turns > 0; turns--) {
            int a0 = a, b0 = b;
            a = c; b = d; c = -a0; d = -b0;
        }
        if ((manipulation & FLIP_HORIZONTAL) != 0) { a = -a; b = -b; }
        if ((manipulation & FLIP_VERTICAL) != 0) { c = -c; d = -d; }
        int transform = 0;
        while (TRANSFORMS[transform][0] != a || TRANSFORMS[transform][1] != b
                || TRANSFORMS[transform][2] != c || TRANSFORMS[transform][3] != d) {
            transform++;
        }
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}

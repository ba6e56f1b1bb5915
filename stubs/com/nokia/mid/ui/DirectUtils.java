// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
// only what GameView calls, drawing through MIDP 2.0 Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}

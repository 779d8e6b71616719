// Stand-in for the phone maker's DirectUtils (no registry serves it), written from the game's calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }

    /**
     * An image of the given size filled with one ARGB colour, alpha kept.
     */
    public static Image createImage(int width, int height, int argbColor) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argbColor;
        }
        // This image is immutable, while Nokia's version returns a mutable one.
        return Image.createRGBImage(pixels, width, height, true);
    }
}

// Stand-in for the phone maker's DirectGraphics (no registry serves it), written from the game's
// calls: draws onto the MIDP Graphics it wraps.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Draws 16-bit ARGB 4444 pixels at (x, y), turned counter-clockwise by manipulation degrees
     * (0, 90, 180 or 270). Goes through an image, so the translation and clip apply.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        // Flip flags are ignored here, while Nokia's version mirrors on them.
        boolean quarter = manipulation == 90 || manipulation == 270;
        int outWidth = quarter ? height : width;
        int outHeight = quarter ? width : height;
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col];
                int a = transparency ? (p >> 12) & 15 : 15;
                // each 4-bit channel times 17 fills its byte: 15 becomes 255
                int c = (a << 24 | (p >> 8 & 15) << 16 | (p >> 4 & 15) << 8 | (p & 15)) * 17;
                int outX = col, outY = row;
                if (manipulation == 90) {
                    outX = row;
                    outY = width - 1 - col;
                } else if (manipulation == 180) {
                    outX = width - 1 - col;
                    outY = height - 1 - row;
                } else if (manipulation == 270) {
                    outX = height - 1 - row;
                    outY = col;
                }
                argb[outY * outWidth + outX] = c;
            }
        }
        g.drawImage(Image.createRGBImage(argb, outWidth, outHeight, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        int color = g.getColor();
        // Alpha is dropped here, while Nokia's version blends by it.
        g.setColor(argbColor & 0xFFFFFF);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
        g.setColor(color);
    }
}

/*
 * Draws a time string with one sprite frame per character: frames 0 to 9 for digits, 10 for ':',
 * 11 for '/' and 12 for '.'.
 */
package Game;

import javax.microedition.lcdui.Graphics;

public class TimeText extends SpriteSheet {
      public TimeText(String path, int width, int height, int framenum) {
      super(path, width, height, framenum);
    }

    /**
     * Places glyphs from absolute (x, y), ignoring any earlier translation, and leaves g
     * translated past the last glyph. A space advances one width without drawing, and unknown
     * characters are skipped without advancing. With RIGHT, characters go right to left from one
     * width left of x, so "1:05" with 8-wide frames at x 100 draws '5' at 92 and '1' at 68.
     */
    public final void drawTime(Graphics g, String time, int x, int y, int anchor) {
        int offsetX = g.getTranslateX();
        int offsetY = g.getTranslateY();
        int xStep = frameWidth;
        int begin=0, end=time.length();
        int forward = 1;
        if ((anchor & Graphics.RIGHT) > 0) {
            xStep=-xStep;
            begin=time.length()-1;
            end=-1;
            forward=-1;
            x += xStep;
        }
        g.translate(-offsetX + x,
                    -offsetY + y);
        for (int i=begin; i!=end; i+=forward) {
            char c = time.charAt(i);
            int type;
            if (c>='0' && c<='9') {
                type = c - '0';
            } else if (c == '/') {
                type = 11;
            } else if (c == ':') {
                type = 10;
            } else if (c == '.') {
                type = 12;
            } else if (c == ' '){
                g.translate(xStep, 0);
                continue;
            }
            else continue;
            drawFrame(g, type);
            g.translate(xStep, 0);
        }
    }
}

/*
 * Draws a vertical menu of text labels and moves a selection through it. layout enables every item
 * and sizes the rows, and the select methods wrap around while skipping disabled items. drawMenu
 * draws one row per item under a pulsing highlight bar and translates the Graphics down one row
 * after each, so the caller's translation ends below the menu.
 */
package Game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SelectionList {
    public String[] labels;
    public int itemCount;
    public int selected = 0;
    public Font font = GameCanvas.smallFont;
    public int menuWidth = 0;
    public int menuHeight = 0;
    public int itemGap = 0;
    public int inset = 2;
    public int highlightRed = 59;
    public int highlightGreen = 152;
    public int highlightBlue = 217;
    public int normalColor = 0xFF44FFFF;
    public int disabledColor = 0xFFDCFAFA;
    public int selectedColor = 0xFFE2F3FF;
    /**
     * At least one item must be enabled, or the select loops never end; layout enables all of
     * them.
     */
    public boolean[] enabled;
    int pulse = 128;
    boolean pulseUp = true;

    public SelectionList(int count) {
        itemCount = count;
        labels = new String[itemCount];
        enabled = new boolean[itemCount];
    }

    public final void layout() {
        for (int i = 0; i < itemCount; i++) {
            enabled[i] = true;
        }
        menuWidth = GameCanvas.screenWidth;
        itemGap = 10;
        // Each row is itemGap plus an inset above and below, so 10 + 2 * 2 = 14 pixels.
        menuHeight = (itemGap + 2 * inset) * itemCount;
    }

    public final void selectPrevious() {
        // Steps back and wraps from 0 to the last item until an enabled item is found.
        do {
            selected--;
            if (selected < 0) {
                selected = itemCount - 1;
            }
        } while (!enabled[selected]);
    }

    public final void selectNext() {
        do {
            selected++;
            if (selected >= itemCount) {
                selected = 0;
            }
        } while (!enabled[selected]);
    }

    public final void drawMenu(Graphics g) {
        // The pulse rises and falls by 20 between 128 and 255, one step per draw.
        if (pulseUp) {
            pulse += 20;
            if (pulse > 255) {
                pulse = 255;
                pulseUp = false;
            }
        } else {
            pulse -= 20;
            if (pulse < 128) {
                pulse = 128;
                pulseUp = true;
            }
        }

        // The highlight is the base color scaled by pulse / 256, so red runs from 29 (59 * 128 /
        // 256) up to 58.
        int red = (highlightRed * pulse) / 256;
        int green = (highlightGreen * pulse) / 256;
        int blue = (highlightBlue * pulse) / 256;
        g.setFont(font);

        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
            if (enabled[itemIndex]) {
                if (selected != itemIndex) {
                    g.setColor(normalColor);
                } else {
                    g.setColor(0xFF000000 + (red << 16) + (green << 8) + blue);
                    g.fillRect(0, -1,
                            menuWidth + 1, itemGap + inset * 2 + 1);
                    g.setColor(selectedColor);
                }
            } else {
                g.setColor(disabledColor);
            }
            g.drawString(labels[itemIndex], menuWidth / 2, inset,
                    Graphics.TOP | Graphics.HCENTER);
            g.translate(0, itemGap + inset * 2);
        }
    }
}

package Game;

import javax.microedition.lcdui.Graphics;

public class TimedSprite {
    TimedSprite next;
    int x;
    int y;
    int vx; // velocity x
    int vy;
    int life;
    TimedSprite child;
    static SpriteSheet sheet;

    public TimedSprite(int xIn, int yIn, int vxIn, int vyIn) {
        this.x = xIn;
        this.y = yIn;
        this.vx = vxIn;
        this.vy = vyIn;
        this.life = 800;
    }

    public final boolean updateAndDraw(Graphics g, int a, int b, int c, int d, int i) {

        // Velocity is in units per second and i is elapsed milliseconds; with vx 300 and i 66, x
        // moves 300*66/1000 = 19.
        this.x += this.vx * i / 1000;
        this.y += this.vy * i / 1000;
        if (this.x > a && this.x < c && this.y > b && this.y < d) {
            // Moves the origin to the sprite's top-left relative to the view at (a, b), cancelling
            // whatever translation is already in place; 7 centres the frame.
            g.translate(this.x - 7 - a - g.getTranslateX(), this.y - 7 - b - g.getTranslateY());
            sheet.drawFrame(g, 0);
        }

        // Returns false once 800 ms of elapsed time have been used up, so the caller can drop the
        // sprite.
        this.life -= i;
        return this.life > 0;
    }
}

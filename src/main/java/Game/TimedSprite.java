package Game;

import javax.microedition.lcdui.Graphics;

public class TimedSprite {
    TimedSprite next;
    int x;
    int y;
    int vx; // velocity x
    int vy;
    int life;
    TimedSprite previous;
    static SpriteSheet sheet;

    public TimedSprite(int xIn, int yIn, int vxIn, int vyIn) {
        this.x = xIn;
        this.y = yIn;
        this.vx = vxIn;
        this.vy = vyIn;
        this.life = 800;
    }

    public final boolean updateAndDraw(Graphics g, int left, int top, int right, int bottom, int elapsed) {

        // Velocity is in units per second and elapsed is in milliseconds; with vx 300 and elapsed
        // 66, x moves 300*66/1000 = 19.
        this.x += this.vx * elapsed / 1000;
        this.y += this.vy * elapsed / 1000;
        if (this.x > left && this.x < right && this.y > top && this.y < bottom) {
            // Moves the origin to the sprite's top-left relative to the view at (left, top),
            // cancelling whatever translation is already in place; 7 centres the frame.
            g.translate(this.x - 7 - left - g.getTranslateX(), this.y - 7 - top - g.getTranslateY());
            sheet.drawFrame(g, 0);
        }

        // Returns false once 800 ms of elapsed time have been used up, so the caller can drop the
        // sprite.
        this.life -= elapsed;
        return this.life > 0;
    }
}

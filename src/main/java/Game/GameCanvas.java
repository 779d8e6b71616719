/*
 * Abstract full-screen canvas that runs a fixed-pace repaint loop on its own thread and keeps the
 * screen size, screen centre, two small system fonts and the midlet in statics shared by every
 * instance. startThread launches run, which repaints, waits for the paint to finish and sleeps out
 * the rest of each 66 ms frame; stopThread clears the thread field so the loop exits after its
 * current pass.
 */
package Game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;

public abstract class GameCanvas extends FullCanvas implements Runnable {
    private volatile Thread thread;
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static int screenWidth;
    static int screenHeight;
    static int centerX;
    static int centerY;
    static GameMIDlet midlet;


    public final void updateScreenSize() {
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
    }

    final synchronized void startThread() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    final synchronized void stopThread() {
        this.thread = null;
    }

    public final void run() {
        Thread currentThread = Thread.currentThread();

        // The loop runs only while this thread is still the one stored in the field, so stopThread
        // or a new startThread ends it without interrupting it.
        while (currentThread == this.thread) {
            long startTime = System.currentTimeMillis();
            this.repaint(0, 0, screenWidth, screenHeight);
            this.serviceRepaints();
            this.tick();
            Thread.yield();

            try {
                long sleepTime = System.currentTimeMillis() - startTime;
                if (sleepTime < 66L) {
                    synchronized (this) {
                        this.wait(66L - sleepTime);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private synchronized void tick() {
    }
}

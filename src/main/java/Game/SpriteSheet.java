/*
 * Loads frames from a resource into 16-bit ARGB 4444 pixel arrays and draws them through
 * DirectGraphics with transparency. The resource is one strip with all frames side by side, read
 * row by row, so each image row holds one row of every frame in turn. One constructor unpacks one
 * bit per pixel into two given colours; the other reads one short per pixel.
 */
package Game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class SpriteSheet {

    /**
     * One array per frame, holding frameWidth * frameHeight pixels in row order; entries become
     * null after releaseFramesExcept.
     */
    short[][] frames = null;
    String path = null;
    int frameWidth, frameHeight, imageWidth, centerX, centerY, frameNum = 1, spare = 1;

    public SpriteSheet(String path, int frameWidth, int frameHeight, int frames, short onColor, short offColor) {
        this.path = path;
        try {
            InputStream im = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(im);
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            frameNum = frames;
            imageWidth = frameWidth * frameNum;
            centerX = this.frameWidth / 2;
            centerY = this.frameHeight / 2;
            this.frames = new short[frameNum][];
            for (int k = 0; k < frameNum; k++) {
                this.frames[k] = new short[this.frameWidth * this.frameHeight];
            }
            // Bits are used most significant first, and a new byte is read after bit 1, so with
            // 8-pixel-wide frames one byte covers one frame row.
            byte data = dis.readByte();
            int mask = 128;
            for (int i = 0; i < this.frameHeight; i++) {
                for (int k = 0; k < frameNum; k++) {
                    for (int j = 0; j < this.frameWidth; j++) {
                        this.frames[k][i * this.frameWidth + j] = ((data & mask) > 0) ? onColor : offColor;
                        if (mask == 1) {
                            data = dis.readByte();
                            mask = 128;
                        } else {
                            mask /= 2;
                        }
                    }
                }
            }
            dis.close();
        } catch (IOException e) {
            // The exception is printed with the path, and any pixels not yet read stay 0.
            System.out.println(e + ":" + path);
        }
    }

    public SpriteSheet(String path, int frameWidth, int frameHeight, int frames) {
        this.path = path;
        try {
            InputStream im = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(im);
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            frameNum = frames;
            imageWidth = frameWidth * frameNum;
            centerX = this.frameWidth / 2;
            centerY = this.frameHeight / 2;
            this.frames = new short[frameNum][];
            for (int k = 0; k < frameNum; k++) {
                this.frames[k] = new short[this.frameWidth * this.frameHeight];
            }
            for (int i = 0; i < this.frameHeight; i++) {
                for (int k = 0; k < frameNum; k++) {
                    for (int j = 0; j < this.frameWidth; j++) {
                        this.frames[k][i * this.frameWidth + j] = dis.readShort();
                    }
                }
            }
            dis.close();
        } catch (IOException e) {
            System.out.println(e + ":" + path);
        }
    }

    /**
     * Frees every frame except one, so afterwards only frame index can be drawn.
     */
    public final void releaseFramesExcept(int index) {
        for (int i = 0; i < frameNum; i++) {
            if (i == index) {
                continue;
            }
            frames[i] = null;
        }
    }

    /**
     * Draws at the current translation origin, so callers position the frame with translate. An
     * index past the end falls back to frame 0.
     */
    final void drawFrame(Graphics g, int frame) {
        if (frame >= frameNum) {
            frame = 0;
        }
        DirectUtils.getDirectGraphics(g).drawPixels(frames[frame], true, 0, frameWidth, 0, 0, frameWidth, frameHeight, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    /**
     * Centres the frame on (x, y). rotation is passed to drawPixels as its manipulation value, and
     * Car passes only 0, 90, 180 or 270.
     */
    final void drawFrameAt(Graphics g, int index, int x, int y, int rotation) {
        DirectUtils.getDirectGraphics(g).drawPixels(frames[index], true, 0, frameWidth, x - centerX, y - centerY, frameWidth, frameHeight, rotation, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }
}

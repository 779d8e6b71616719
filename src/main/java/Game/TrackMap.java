/*
 * Holds one track's tile grid and checkpoint rectangles, read from bundled resources, and answers
 * position queries against them: a direction-weighted road cost, and whether a point lies in a
 * checkpoint. It also draws the grid scrolled so that a target world point lands at screen centre.
 * load must run before cellCost, inCheckpoint or draw, because they read the grid, tile size and
 * ranges that it sets.
 */
package Game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class TrackMap {
    RaceScreen game;
    byte[][] mapData;

    SpriteSheet tile;

    int tileWidth;
    int tileHeight;

    int mapWidth;
    int mapHeight;

    int originX;
    int originY;

    int visibleRows;
    int visibleCols;

    int lapCount;
    int checkpointCount; // total lap portion count
    byte[][] cpXRanges; // per-portion cell column bounds
    byte[][] cpYRanges; // per-portion cell row bounds
    int startX; // start x coordinate
    int startY; // start y coordinate

    boolean reversed;
    int layer; // layer assignment (road1/road2 tileset)
    static final short[] tileSizes = {8, 8, 12, 12, 8, 9, 8, 8, 11, 11, 8, 8};
    /**
     * Twelve entries: 0 to 5 for forward tracks and 6 to 11 for their reversed runs, because load
     * adds 6 to the index when reversed.
     */
    static final int[] startXs = {35, 70, 70, 980, 140, 70, 35, 70, 70, 980, 140, 70}; // starting x positions per track
    static final int[] startYs = {225, 365, 329, 574, 714, 365, 195, 335, 299, 544, 684, 335}; // starting y positions per track
    static final short[] roadLayer = {0, 0, 1, 1, 1, 0}; // layer index per track (0=road1, 1=road2)

    // lookup tables indexed by tile type
    static final int[] dirDx = {0, 0, 0, 0, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 0}; // direction x components
    /**
     * Together with dirDx, this is indexed by tile type 0 to 16; cellCost takes the dot product of
     * a point's pixel offset inside its tile with these components.
     */
    static final int[] dirDy = {0, 0, -1, 1, 0, 0, 1, -1, -1, 1, 1, -1, -1, 1, 0, 0, 0}; // direction y components
    static final int[] cellBias = {100, -100, -17, 17, 17, -17, 17, -51, -17, -17, 51, -17, 17, 17, 17, -17, -100}; // track direction bias values


    /**
     * The origin is half the screen size read at construction, so the screen dimensions must
     * already be set.
     */
    public TrackMap(RaceScreen gameIn) {
        this.game = gameIn;
        this.originX = this.game.screenWidth / 2;
        this.originY = this.game.screenHeight / 2;
    }

    public final void load(int trackIndex, boolean reverseIn) {
        this.reversed = reverseIn;
        // The layer comes from the unshifted index, before reversal adds 6, and selects /road1.bin
        // with 19 frames or /road2.bin with 18.
        this.layer = roadLayer[trackIndex];

        // Load sprite sheet tiles
        this.tile = new SpriteSheet("/road" + (this.layer + 1) + ".bin", 35, 35, 19 - this.layer);
        this.tileWidth = tile.frameWidth;
        this.tileHeight = tile.frameHeight;

        // Two more tiles than fit on screen, so part-tiles at both edges stay covered while
        // scrolling; a 128-pixel width with 35-pixel tiles gives 128/35 + 2 = 5 columns.
        this.visibleCols = this.game.screenWidth / this.tileWidth + 2;
        this.visibleRows = this.game.screenHeight / this.tileHeight + 2;

        // Load map
        String mapPath = "/map" + trackIndex + ".bin";

        try {
            InputStream entryIn = this.getClass().getResourceAsStream(mapPath);
            DataInputStream dis = new DataInputStream(entryIn);

            // The map resource holds a width byte, a height byte, then width times height tile
            // types, row by row.
            this.mapWidth = dis.readByte();
            this.mapHeight = dis.readByte();
            this.mapData = new byte[this.mapHeight][this.mapWidth];

            for (int y = 0; y < this.mapHeight; ++y) {
                for (int x = 0; x < this.mapWidth; ++x) {
                    this.mapData[y][x] = dis.readByte();
                }
            }

            this.lapCount = 5;
            dis.close();

            // Reversal moves the index to the second half of the checkpoint files and start
            // tables; track 2 reversed reads /cp8.bin and starts at (70, 299).
            if (reverseIn) {
                trackIndex += 6;
            }

            System.out.println("read");
            String cpPath = "/cp" + trackIndex + ".bin";
            InputStream cpIn = this.getClass().getResourceAsStream(cpPath);
            DataInputStream cpDis = new DataInputStream(cpIn);
            // The checkpoint layout is a count, a range length, then every X range followed by
            // every Y range; inCheckpoint uses entries 0 and 1 of each range as inclusive tile
            // bounds.
            this.checkpointCount = cpDis.readByte();
            byte rangeLen = cpDis.readByte();
            this.cpXRanges = new byte[this.checkpointCount][rangeLen];
            this.cpYRanges = new byte[this.checkpointCount][rangeLen];
            System.out.println("" + this.checkpointCount + "," + rangeLen);

            for (int i = 0; i < this.checkpointCount; ++i) {
                for (int j = 0; j < rangeLen; ++j) {
                    this.cpXRanges[i][j] = cpDis.readByte();
                    System.out.println(this.cpXRanges[i][j] + ", ");
                }
            }

            for (int i = 0; i < this.checkpointCount; ++i) {
                for (int j = 0; j < rangeLen; ++j) {
                    this.cpYRanges[i][j] = cpDis.readByte();
                    System.out.println(this.cpYRanges[i][j] + ", ");
                }
            }

            cpDis.close();
            this.startX = startXs[trackIndex];
            this.startY = startYs[trackIndex];
        } catch (IOException e) {
            System.out.println(e);
        }

    }

    /**
     * Off-road tiles score -100; road tiles score the offset inside the tile along the tile's
     * direction, minus its bias. With 35-pixel tiles, point (50, 40) sits at offset (15, 5), and
     * tile type 4 gives 15 - 17 = -2. The point must lie inside the map.
     */
    final int cellCost(int worldX, int worldY) {
        int tileCol = worldX / this.tileWidth;
        int tileRow = worldY / this.tileHeight;
        int pixelOffsetX = worldX - tileCol * this.tileWidth;
        int pixelOffsetY = worldY - tileRow * this.tileHeight;
        byte tileType = this.mapData[tileRow][tileCol];

        // layer 0 (road1): tiles > 15 are off-road
        if (this.layer == 0 && tileType > 15) {
            return -100;
        }

        // layer 1 (road2): tiles > 16 are off-road
        if (this.layer == 1 && tileType > 16) {
            return -100;
        }

        // return directional cost based on track direction
        return pixelOffsetX * dirDx[tileType] + pixelOffsetY * dirDy[tileType] - cellBias[tileType];
    }

    /**
     * Converts pixels to tile cells and checks both axes against inclusive bounds; with 35-pixel
     * tiles, (100, 80) is cell (2, 2).
     */
    public final boolean inCheckpoint(int checkpointIndex, int x, int y) {
        int tileCol = x / this.tileWidth;
        int tileRow = y / this.tileHeight;
        return tileCol >= this.cpXRanges[checkpointIndex][0] && tileRow >= this.cpYRanges[checkpointIndex][0] && tileCol <= this.cpXRanges[checkpointIndex][1] && tileRow <= this.cpYRanges[checkpointIndex][1];
    }

    public final void draw(Graphics g, int targetX, int targetY) {
        int offsetX = targetX - this.originX;
        int offsetY = targetY - this.originY;
        // Division truncates toward zero, so a negative offset steps back one cell: offsetX -10
        // with 35-pixel tiles gives 0, then -1, and that column starts at -35 + 10 = -25, which
        // covers the left edge.
        int startCol = offsetX / this.tileWidth;
        int startRow = offsetY / this.tileHeight;
        if (offsetX < 0) {
            --startCol;
        }

        if (offsetY < 0) {
            --startRow;
        }

        g.translate(startCol * this.tileWidth - offsetX - g.getTranslateX(), startRow * this.tileHeight - offsetY - g.getTranslateY());

        for (int row = startRow; row < startRow + this.visibleRows; ++row) {
            for (int col = startCol; col < startCol + this.visibleCols; ++col) {
                if (col >= 0 && row >= 0 && col < this.mapWidth && row < this.mapHeight) {
                    this.tile.drawFrame(g, this.mapData[row][col]);
                } else {
                    this.tile.drawFrame(g, 0);
                }

                g.translate(this.tileWidth, 0);
            }

            g.translate(-this.tileWidth * this.visibleCols, this.tileHeight);
        }

    }

    /**
     * After this call, load must run again before cellCost or draw can use the grid.
     */
    final void reset() {
        this.tile = null;
        this.mapData = null;
    }
}

/*
 * Steers a computer car by setting its heading outright. chooseDirection looks ahead along the
 * current velocity for the first blocked cell and reads that tile's direction steps from TrackMap.
 * It then picks one of the twelve headings from the car's position relative to the last passed
 * checkpoint. drawOpponent places the car on screen relative to the camera car.
 */
package Game;

import javax.microedition.lcdui.Graphics;

public class ComputerCar extends Car {

    // Direction to take, indexed by the turn's y and x step
    static int[][] turnTable = new int[][]{
        {11, 9, 8},
        {0, 0, 6},
        {2, 3, 5}};

    /**
     * Look-ahead in milliseconds for each levelId, so levelId must be 0 to 5.
     */
    static int[] lookAheads = new int[]{800, 600, 1100, 1100, 1100, 1100};
    int lookAhead;

    public ComputerCar(int passedSpriteBase, int initPosX, int initPosY, RaceScreen passedWorld) {
        super(passedSpriteBase, initPosX, initPosY, passedWorld);

        lookAhead = lookAheads[passedWorld.levelId];
    }

    /**
     * Sets direction directly, so the heading can jump several steps in one call. It does not
     * touch turnTimer or effectTimer the way turnLeft and turnRight do.
     */
    public final void chooseDirection() {
        byte mapValue = -1;
        // Probes points ahead along the velocity at 100 ms, 300 ms and so on, stopping before
        // lookAhead; the first one on a cell with negative cost picks the map tile.
        for (int aheadDist = 100; aheadDist < lookAhead; aheadDist += 200) {
            int aheadX = posX + velX * aheadDist / 1000;
            int aheadY = posY + velY * aheadDist / 1000;
            if (track.cellCost(aheadX, aheadY) < 0) {
                int mapX = aheadX / track.tileWidth;
                int mapY = aheadY / track.tileHeight;
                mapValue = track.mapData[mapY][mapX];
                break;
            }
        }

        // With no blocked cell ahead, mapValue stays -1. Only tiles 2 to 16 steer; otherwise the
        // heading is kept.
        if (mapValue < 2 || mapValue > 16) {
            return;
        }

        int cpIdx = nextCheckpoint - 1;
        if (cpIdx == -1) {
            cpIdx = track.checkpointCount - 1;
        }
        // Position relative to the third range entry of the last passed checkpoint, scaled by 35.
        int zeroX = posX - track.cpXRanges[cpIdx][2] * 35;
        int zeroY = posY - track.cpYRanges[cpIdx][2] * 35;

        // When the steps are equal, the side of the x = y line picks heading 1, 2, 7 or 8.
        // Opposite steps use the x = -y line and headings 4, 5, 10 and 11.
        if (TrackMap.dirDx[mapValue] == TrackMap.dirDy[mapValue]) {
            if (zeroX > zeroY) {
                if (TrackMap.dirDx[mapValue] == 1) {
                    direction = 2;
                } else {
                    direction = 1;
                }
            } else {
                if (TrackMap.dirDx[mapValue] == 1) {
                    direction = 7;
                } else {
                    direction = 8;
                }
            }
        } else if (TrackMap.dirDx[mapValue] + TrackMap.dirDy[mapValue] == 0) {
            if (zeroX > -zeroY) {
                if (TrackMap.dirDx[mapValue] == 1) {
                    direction = 4;
                } else {
                    direction = 5;
                }
            } else {
                if (TrackMap.dirDx[mapValue] == 1) {
                    direction = 11;
                } else {
                    direction = 10;
                }
            }
        } else {
            // Otherwise the sign of dy * zeroX + dx * zeroY picks the table entry for the steps or
            // for their negation, which are opposite headings. For example, steps dy -1, dx 0 give
            // 9, and their negation gives 3.
            if (TrackMap.dirDy[mapValue] * zeroX
                    + TrackMap.dirDx[mapValue] * zeroY > 0) {
                direction = turnTable[TrackMap.dirDy[mapValue] + 1][TrackMap.dirDx[mapValue] + 1];
            } else {
                direction = turnTable[-TrackMap.dirDy[mapValue] + 1][-TrackMap.dirDx[mapValue] + 1];
            }
        }
    }

    /**
     * Skips the car when it lies more than 20 pixels off screen. Subtracting the current
     * translation puts the sprite at absolute screen coordinates.
     */
    public final void drawOpponent(Graphics g, Car cameraRef) {
        int screenX = posX - cameraRef.posX + world.screenWidth / 2,
                screenY = posY - cameraRef.posY + world.screenHeight / 2;
        if ((screenX < -20 || screenX > world.screenWidth + 20 || screenY < -20 || screenY > world.screenHeight + 20)) {
            return;
        }
        spriteSheet.drawFrameAt(g, spriteBase + direction % 3, screenX - g.getTranslateX(), screenY - g.getTranslateY(), rotations[direction]);
    }
}

/*
 * Simulates one car each frame. update applies drag, braking and thrust to a velocity kept as
 * separate X and Y parts, caps the speed, then moves the car unless the target cell is blocked or
 * another car is in reach. It then updates the checkpoint, lap, wrong-way and score counters. The
 * car reads the track's cells and checkpoint ranges and the race screen's player, rivals and
 * options, and reports lap times and the finish back to that screen. turnLeft and turnRight step
 * the heading through twelve 30-degree directions, which index the tables and the sprite frame in
 * draw.
 */
package Game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Graphics;

public class Car {
    // Constant array for direction

    static final int[] cosTable = new int[]{
        0, 500, 866, 1000, 866, 500, 0, -500, -866, -1000, -866, -500
    },
            sinTable = new int[]{
        -1000, -866, -500, 0, 500, 866, 1000, 866, 500, 0, -500, -866
    };

    /**
     * Direction 0 points up (sine -1000 with y growing downward), and each step turns 30 degrees
     * clockwise, so 3 is right, 6 down and 9 left. The sprite holds three frames for one quarter
     * turn; draw picks frame direction % 3 and rotates it by the angle here, so direction 4 uses
     * frame 1 rotated by 270.
     */
    static final int[] rotations = {
        0,
        0,
        0,
        270,
        270,
        270,
        180,
        180,
        180,
        90,
        90,
        90
    };

    // Constant arrays for the car stats
    static final int[] speedCaps = {
        90,
        100,
        110,
        115};
    /**
     * setStats adds one of these to the drag, so acceleration always exceeds drag by 30, 60 or
     * 100.
     */
    static final int[] accelerationOffsets = {
        30,
        60,
        100};
    /**
     * Speed lost per second; update takes drag * timeDiff / 1000 off the speed each frame.
     */
    static final int[] drags = {
        50,
        80,
        120};
    // Per car: speed cap, acceleration offset and drag indices
    static final int[][] carStats = {
        {0, 1, 2},
        {1, 1, 1},
        {1, 2, 1},
        {2, 1, 0},
        {2, 2, 1},
        {2, 2, 2}
    };

    /**
     * Shared by every car; spriteBase selects this car's block of three frames, so it must be
     * loaded before any draw.
     */
    static SpriteSheet spriteSheet;
    /**
     * Velocity is in position units per second, and direction stays within 0 to 11 so it can index
     * the tables above.
     */
    int spriteBase, posX, posY, velX, velY, direction, thrust, acceleration,
            drag, speedMagnitude, speedCap, brakeForce;
    RaceScreen world;
    TrackMap track;
    /**
     * Counts down by the distance travelled; once it drops below zero, update asks the screen for
     * a trail effect.
     */
    int effectTimer = 1000;
    /**
     * Set to 100 by a turn and counted down by the frame time of each moving frame; while it is
     * positive, effects come more often.
     */
    long turnTimer = 0;
    boolean braking;
    
    /**
     * The checkpoint the car must enter to make progress; it wraps to 0 when a lap completes.
     */
    int nextCheckpoint;
    /**
     * The checkpoint watched for entry; after the car backs up it trails nextCheckpoint until the
     * car drives forward again.
     */
    int currentCheckpoint;
    /**
     * Kept two behind currentCheckpoint, wrapping by the checkpoint count; entering it steps
     * currentCheckpoint back.
     */
    int backCheckpoint;
    int lap = 1;
    int score;
    /**
     * -1 means no lap has been completed yet.
     */
    long bestLap = -1;
    long lapTime = -1;
    long lapStartTime;
    long wrongWayTime;
    byte[] soundData = {2, 74, 58, -128, 64, 0, 112, 72, 35, 64, 0};
    Sound sound = new Sound(soundData, Sound.FORMAT_TONE);
    

    /**
     * The car starts at rest with default stats until setStats is called. A flipped world faces it
     * down (direction 6) instead of up. world.track must already be set, and backCheckpoint starts
     * at count - 2 to keep the two-behind rule for checkpoint 0.
     */
    public Car(int passedSpriteBase, int initPosX, int initPosY, RaceScreen passedWorld) {
        spriteBase = passedSpriteBase * 3;
        posX = initPosX;
        posY = initPosY;
        acceleration = 150;
        drag = 100;
        speedCap = 100;
        speedMagnitude = 0;
        direction = (passedWorld.flipped) ? 6 : 0;
        brakeForce = 50;
        braking = false;

        world = passedWorld;
        track = world.track;
        nextCheckpoint = 0;
        currentCheckpoint = 0;
        backCheckpoint = track.checkpointCount - 2;
    }

    /**
     * car indexes carStats, so it must be 0 to 5. Car 0, for example, gets speedCap 90, drag 120
     * and acceleration 120 + 60 = 180, which becomes drag 150 and acceleration 210 on road layer
     * 1.
     */
    final void setStats(int car) {
        speedCap = speedCaps[carStats[car][0]];
        drag = drags[carStats[car][2]];
        // Road layer 1 adds 30 to drag and acceleration.
        if (TrackMap.roadLayer[world.levelId] == 1) {
            drag += 30;
        }
        // This runs after the road-layer bonus, so acceleration inherits it.
        acceleration = drag + accelerationOffsets[carStats[car][1]];
    }

    /**
     * Estimates the length of (x, y) without a square root: about 0.983 of the larger part plus
     * 0.431 of the smaller, in 1/1024 steps, with BIAS for rounding. For (3, 4) it gives (4*1007 +
     * 3*441 + 512) >> 10 = 5863 >> 10 = 5.
     */
    public static final int approxMagnitude(int x, int y) {
        final int XWEIGHT = 1007;
        final int YWEIGHT = 441;
        final int BIAS = 512;
        x = Math.abs(x);
        y = Math.abs(y);
        if (x < y) {
            int swapTemp = x;
            x = y;
            y = swapTemp;
        }

        return (x * XWEIGHT + y * YWEIGHT + BIAS) >> 10;
    }

    /**
     * timeDiff is the frame time in milliseconds. The checkpoint, wrong-way and score steps still
     * run in frames where the car could not move; a finishing lap returns before the wrong-way and
     * score steps.
     */
    public final void update(int timeDiff) {
        System.out.println("start car");
        // Vectors are separated into X & Y so they aren't screwed up when
        // we adjust them
        int velAdjust = drag * timeDiff / 1000;
        // Braking lasts one frame, because the flag is cleared here; the caller has to set it
        // again each frame.
        if (braking) {
            velAdjust += brakeForce;
            braking = false;
        }
        // The car stops when the loss exceeds its speed, and the division is skipped when the
        // speed is 0. Otherwise each part shrinks by velAdjust * part / speed, which shortens the
        // vector by about velAdjust and keeps its heading: at speed 100 with velX 60, a loss of 10
        // takes 6 off velX.
        if (speedMagnitude == 0 | velAdjust > speedMagnitude) {
            velX = velY = 0;
        } else {
            velX -= velAdjust * velX / speedMagnitude;
            velY -= velAdjust * velY / speedMagnitude;
        }
        // thrust times a table value over a million scales by timeDiff in ms, giving velocity in
        // units per second.
        velX += thrust * cosTable[direction] * timeDiff / 1000000;
        velY += thrust * sinTable[direction] * timeDiff / 1000000;
        // Recomputed after thrust, so the cap and the later checks see the new speed.
        speedMagnitude = approxMagnitude(velX, velY);
        if (speedMagnitude > speedCap) // Is the car moving above the speed limit?
        {
            // Scale both directions to adjust for the speed limit
            velX = velX * speedCap / speedMagnitude;
            velY = velY * speedCap / speedMagnitude;
            speedMagnitude = speedCap;
        }
        // The position the car would reach after timeDiff; it only moves there if the cell is
        // drivable and no car is in the way.
        int nextX = posX + velX * timeDiff / 1000,
                nextY = posY + velY * timeDiff / 1000;
        // A negative cell cost blocks the move and takes the else branch below; costs 0 to 2 limit
        // the car to half its cap.
        if (track.cellCost(nextX, nextY) >= 0) {
            if (track.cellCost(nextX, nextY) < 3 && speedMagnitude > speedCap / 2) {
                // Scale both directions to adjust for the speed limit
                velX = velX * speedCap / speedMagnitude / 2;
                velY = velY * speedCap / speedMagnitude / 2;
                speedMagnitude = speedCap / 2;
            }

            boolean carCrashed = false; // Hit another player?
            // Index -1 stands for the player, so one loop checks the player and every rival; the
            // this test skips the car itself.
            for (int k = -1; k < world.rivalCount; k++) {
                Car other;
                if (k == -1) {
                    other = world.player;
                } else {
                    other = world.rivals[k];
                }
                // Two cars touch when their centres are less than 13 units apart on both axes,
                // measured at this car's candidate position.
                if (other != this && Math.abs(other.posX - nextX)
                        < 13 && Math.abs(other.posY - nextY)
                        < 13) // Physics for inelastic collision
                {
                    // Sound and vibration happen only above two thirds of the cap and only when
                    // the player is one of the two cars; failures are ignored.
                    if (speedMagnitude > speedCap * 2 / 3 && (world.player == this || world.player == other)) {
                        if (world.soundOn) { try { sound.play(1); } catch (Exception e) {} }                            
                        if (world.vibrationOn) { try { DeviceControl.startVibra(50, 200); } catch (Exception e) {System.out.println(e);} }
                    }
                    // This car keeps a third of its velocity and hands it to the other car, which
                    // keeps half of its own. Each overlapping car receives this again.
                    velX /= 3;
                    velY /= 3;
                    other.velX = other.velX / 2 + velX;
                    other.velY = other.velY / 2 + velY;
                    carCrashed = true; // Don't move this car, just react to the collision
                }
            }

            if (!carCrashed) {
                turnTimer -= timeDiff;
                // This shrinks by the distance covered this frame, so faster cars leave effects
                // more often, and a car at speed 0 never makes one.
                effectTimer -= speedMagnitude * timeDiff / 1000; // Add effects to the screen
                if (effectTimer < 0) {
                    // Get the screen to add a new effect for car
                    world.addEffect(posX, posY, velX, velY);
                    // Figure out how long until the try to add an effect again
                    if (turnTimer > 0) {
                        // Fast effects when turning
                        effectTimer += 10;
                    } else {
                        effectTimer += 100; //Slower when not turning
                    }
                }
                posX = nextX;
                posY = nextY;
            }
        } else {
            // Unlike car-to-car contact, a wall bump plays only for the player's own car.
            if (speedMagnitude > speedCap * 2 / 3 && world.player == this) {
                if (world.soundOn) { try { sound.play(1); } catch (Exception e) {} }                            
                if (world.vibrationOn) { try { DeviceControl.startVibra(50, 200); } catch (Exception e) {System.out.println(e);} }
            }
            // Hitting a blocked cell halves the speed, and the car does not move.
            velX /= 2;
            velY /= 2;
            speedMagnitude /= 2;            
        }
                
        // Checkpoints count only in order. Entering currentCheckpoint while it equals
        // nextCheckpoint advances both; entering it after backing up only moves currentCheckpoint
        // forward until it catches up. With 5 checkpoints and both at 2, entering 2 sets them to 3
        // and backCheckpoint to 1.
        if (track.inCheckpoint(currentCheckpoint, posX, posY)) {
            if (currentCheckpoint == nextCheckpoint) {
                nextCheckpoint++;
                // Passing the last checkpoint completes a lap. lapTime is measured from
                // lapStartTime, which is then reset for the next lap.
                if (nextCheckpoint >= track.checkpointCount) {
                    lap++;
                    nextCheckpoint = 0;
                    lapTime = System.currentTimeMillis() - lapStartTime;
                    if (world.player == this) {
                        world.lastLapTime = RaceScreen.formatTime(lapTime);
                        // With bestLap at -1, the first lap always becomes the best.
                        if (lapTime < bestLap || bestLap == -1) {
                            bestLap = lapTime;
                            world.bestLapTime = RaceScreen.formatTime(bestLap);
                        }
                        // The race ends when lap exceeds track.lapCount; lap is clamped back for
                        // display.
                        if (lap > track.lapCount) {
                            // The return skips the wrong-way and score steps below, so this score
                            // is the one left after the finish.
                            score = lap * 1000000;
                            lap = track.lapCount;
                            world.finishRun();
                            return;
                        } else {
                            lapStartTime = System.currentTimeMillis();
                        }
                    } else {
                        lapStartTime = System.currentTimeMillis();
                    }                                      
                }
                currentCheckpoint = nextCheckpoint;
            } else {
                currentCheckpoint++;
                if (currentCheckpoint >= track.checkpointCount) {
                    currentCheckpoint = 0;
                }
            }
            backCheckpoint = currentCheckpoint - 2;
            if (backCheckpoint < 0) {
                backCheckpoint += track.checkpointCount;
            }
        } else if (track.inCheckpoint(backCheckpoint, posX, posY)) {
            // Entering the checkpoint two behind means the car is driving backwards.
            // currentCheckpoint steps back one, and progress resumes only after the car enters the
            // checkpoints again in order.
            currentCheckpoint--;
            if (currentCheckpoint < 0) {
                currentCheckpoint = track.checkpointCount - 1;
            }
            backCheckpoint = currentCheckpoint - 2;
            if (backCheckpoint < 0) {
                backCheckpoint += track.checkpointCount;
            }
        }
        System.out.println("Further Point: " + nextCheckpoint + ", Current Point: " + currentCheckpoint + ", Back Point: " + backCheckpoint);
        if (this == world.player) {
            // The centre of the current checkpoint in position units. Tile ranges are inclusive,
            // so a range of 2 to 4 with 35-unit tiles gives (2 + 4 + 1) * 35 / 2 = 122.
            int dx = (track.cpXRanges[currentCheckpoint][0] + track.cpXRanges[currentCheckpoint][1] + 1) * track.tileWidth / 2 - posX,
                    dy = (track.cpYRanges[currentCheckpoint][0] + track.cpYRanges[currentCheckpoint][1] + 1) * track.tileHeight / 2 - posY;
            // At least 1, so a car right on the centre does not divide by zero.
            int m = Math.max(1, approxMagnitude(dx, dy));
            // Unit direction scaled to 10; a negative dot product with velocity below -10 means
            // driving away from the checkpoint centre, which accumulates wrongWayTime.
            int a = 10 * dx / m, b = 10 * dy / m;
            // Within 35 units of the centre the car never counts as going the wrong way. The timer
            // adds the screen's frameDelta, not timeDiff.
            if (m > 35 && a * velX + b * velY < -10) {
                wrongWayTime += world.frameDelta;
            } else {
                wrongWayTime = 0;
            }
        }
        // On road layer 1 the score weighs each lap as 1000000 and each checkpoint as 10000. It
        // then adds the distance from a point set by the third range entry of the last passed
        // checkpoint, times 35.
        if (TrackMap.roadLayer[world.levelId] == 1) {
            // nextCheckpoint 0 means the last checkpoint passed was the final one, so cpIdx wraps
            // to count - 1.
            int cpIdx = nextCheckpoint - 1;
            if (cpIdx == -1) {
                cpIdx = track.checkpointCount - 1;
            }
            score = lap * 1000000 + nextCheckpoint * 10000 + approxMagnitude(posX - track.cpXRanges[cpIdx][2] * 35 + 17, posY - track.cpYRanges[cpIdx][2] * 35 + 17);
        }
        System.out.println("end car");
    }

    /**
     * Turns 30 degrees anticlockwise, wrapping 0 to 11. effectTimer 0 makes the next moving update
     * emit an effect, and turnTimer 100 keeps effects frequent afterwards.
     */
    public final void turnLeft() {
        direction--;
        if (direction < 0) {
            direction += 12;
        }
        turnTimer = 100;
        effectTimer = 0;
    }

    /**
     * The mirror of turnLeft: it turns clockwise and wraps 11 to 0.
     */
    public final void turnRight() {
        direction++;
        if (direction >= 12) {
            direction -= 12;
        }
        turnTimer = 100;
        effectTimer = 0;
    }

    /**
     * Clears any translation and draws this car at the canvas centre, because the view follows it;
     * ComputerCar.drawOpponent places other cars relative to it.
     */
    public final void draw(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        spriteSheet.drawFrameAt(g, spriteBase + direction % 3, GameCanvas.centerX, GameCanvas.centerY, rotations[direction]);
    }
}

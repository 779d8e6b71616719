/*
 * Runs one race on a canvas. startLevel reads the menu settings and builds the player's car, the
 * computer cars and an empty effect list. paint then drives everything: it advances the cars by
 * the measured frame time, draws the track, effects, cars and HUD, and moves from the countdown
 * into racing. The key handlers pause, steer and brake during the race, and they step through the
 * post-race screens, which judge the run with Stage, save best times and return control to the
 * midlet. Timing is kept as absolute start times that resume and the stall check shift forward, so
 * paused time is not counted. loadImages must run before the first paint, because paint uses the
 * sheets it creates.
 */
package Game;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Graphics;

public class RaceScreen extends GameCanvas {
    TrackMap track;
    SpriteSheet minimap;
    SpriteSheet speedBar;
    SpriteSheet smallTitleSheet;
    SpriteSheet cupSheet;
    TimeText timeText;
    /**
     * World-to-minimap factor in thousandths, set by startLevel.
     */
    int scale;
    int levelId;
    boolean flipped;
    Car player;
    ComputerCar[] rivals;
    int rivalCount;
    /**
     * Values used here: 0 countdown, 1 racing, 3 paused, 4 run summary, 5 target verdict, 6 car
     * reward, 7 reverse unlocked, 8 game complete.
     */
    int state;
    /**
     * Saved when the pause key is pressed and restored by resume, so the race returns to the state
     * it left.
     */
    int stateBeforePause;

    // countdown and lap tracking
    long countdownStart;
    long elapsedTime;
    long lastFrameTime;
    /**
     * Milliseconds a held turn key waits before each repeated turn.
     */
    static int repeatDelay = 200;
    long frameTime;
    long pauseStart;
    long oneSecond = 1000;

    String lastLapTime;
    String bestLapTime;
    String averageLapTime;
    String currentTime;
    TimedSprite spriteHead;
    TimedSprite spriteTail;
    int frameDelta;
    /**
     * Recomputed by the HUD on every race or result frame; keyPressed reads the last value when
     * judging the run.
     */
    int rank;

    // stage progression
    Stage judge;
    byte mode;
    boolean passed;
    int rewardIndex;

    // victory animation colors
    int colorR;
    int colorG;
    int colorB;
    /**
     * The three steps differ, so the channels bounce out of step and the victory text cycles
     * through mixed colors.
     */
    int stepR = 17;
    int stepG = 13;
    int stepB = 11;

    short[] scratch;

    // input state
    boolean soundOn = true;
    boolean vibrationOn = true;
    boolean backLightOn = true;
    boolean repeatEnabled = true;
    boolean holdingLeft;
    boolean holdingRight;
    long holdTime;

    // sound
    Sound sound;
    byte[] melodyData = {
        0x02, 0x4A, 0x3A, (byte) 0x80, 0x40, 0x00, (byte) 0xE8, 0x20,
        (byte) 0xC2, 0x6C, 0x20, (byte) 0xC2, 0x6C, 0x20, (byte) 0xC3, 0x0C, 0x00
    };

    /**
     * The track keeps a reference to this screen, and the tone sound is built once and replayed on
     * each level start.
     */
    public RaceScreen() {
        track = new TrackMap(this);
        judge = new Stage();
        sound = new Sound(melodyData, Sound.FORMAT_TONE);
    }

    // load effect and HUD sprite sheets
    public final void loadImages() {
        // The effect sheet is static, so every TimedSprite draws from this one sheet.
        TimedSprite.sheet = new SpriteSheet("/effects.bin", 15, 15, 2);
        speedBar = new SpriteSheet("/speedbar.bin", 59, 3, 1);
        timeText = new TimeText("/number.bin", 5, 7, 13);
        smallTitleSheet = new SpriteSheet("/small-title.bin", 17, 16, 2);
    }

    // start a new level from saved settings
    public final void startLevel() {
        levelId = GameCanvas.midlet.menuScreen.selectedTrack;
        flipped = GameCanvas.midlet.menuScreen.reverse;
        rivalCount = GameCanvas.midlet.menuScreen.rivalCount;
        mode = GameCanvas.midlet.menuScreen.mode;

        // init laps
        track.lapCount = GameCanvas.midlet.menuScreen.laps;
        // Laps come from the saved settings into lapCount; finishRun and the result saves divide
        // by it, so it must be nonzero before the race ends.
        scale = 40000 / track.mapWidth / track.tileWidth;

        // The race starts three seconds from now; the lap clocks are pinned to that moment so lap
        // timing begins at the start signal.
        countdownStart = System.currentTimeMillis() + 3000;
        lastFrameTime = countdownStart;
        rivals = new ComputerCar[rivalCount];
        // Rival vehicle indices count down from rivalCount and skip the player's car. With
        // rivalCount 3 and carIndex 2 the rivals get 3, 1, 0.
        int vehicleIdx = rivalCount;
        // Grid rows are 35 units apart, laid out the other way on a reversed track.
        int rowOffset = flipped ? -35 : 35;

        // place computer cars
        for (int i = 0; i < rivalCount; i++) {
            if (vehicleIdx == GameCanvas.midlet.menuScreen.carIndex) {
                vehicleIdx--;
            }

            // Even grid slots sit on the start line and odd ones 25 units back, so cars stagger in
            // two columns.
            if (i % 2 == 0) {
                rivals[i] = new ComputerCar(vehicleIdx, track.startX, track.startY + i * rowOffset, this);
            } else {
                rivals[i] = new ComputerCar(vehicleIdx, track.startX - 25, track.startY + i * rowOffset, this);
            }
            rivals[i].lapStartTime = countdownStart;
            rivals[i].setStats(1);
            // In mode 3 the cap scales with difficulty and drops for later slots: difficulty 1,
            // slot 2 gives cap * 8 / 10. Otherwise the cap follows the stage, so stage 5, slot 2
            // gives 85 * 18 / 20 = 76.
            if (mode == 3) {
                rivals[i].speedCap = rivals[i].speedCap
                        * (8 + GameCanvas.midlet.menuScreen.difficultyIndex * 2 - i) / 10;
            } else {
                rivals[i].speedCap = (80 + judge.stage)
                        * (20 - i) / 20;
                rivals[i].drag += judge.maxStage;
                rivals[i].acceleration += judge.maxStage * 2;
            }
            vehicleIdx--;
        }
        // The player takes grid slot rivalCount, behind every rival, and uses the same column rule
        // as the rivals.
        if (rivalCount % 2 == 0) {
            player = new Car(GameCanvas.midlet.menuScreen.carIndex, track.startX, track.startY + rivalCount * rowOffset, this);
        } else {
            player = new Car(GameCanvas.midlet.menuScreen.carIndex, track.startX - 25, track.startY + rivalCount * rowOffset, this);
        }
        player.setStats(GameCanvas.midlet.menuScreen.carIndex);
        player.lapStartTime = countdownStart;
        // A dummy head node keeps the effect list non-empty, so add and unlink never test for a
        // null head; pointing the tail at it clears effects from a previous race.
        spriteHead = new TimedSprite(0, 0, 0, 0);
        spriteTail = spriteHead;
        lastLapTime = "0:00.00";
        bestLapTime = "0:00.00";
        state = 0;
        scratch = null;
        if (soundOn) {
            try {
                // Failures to play are swallowed so sound trouble never blocks the start of a
                // race.
                sound.play(1);
            } catch (Exception e) {
            }
        }
    }

    // append a timed effect sprite to the list
    public final void addEffect(int x, int y, int vx, int vy) {
        // Effects drift at two thirds of the given velocity; 30 becomes 20.
        spriteTail.next = new TimedSprite(x, y, vx * 2 / 3, vy * 2 / 3);
        // The back link makes the list doubly linked, so paint can unlink in place.
        spriteTail.next.previous = spriteTail;
        spriteTail = spriteTail.next;
    }

    // end run and compute total and average times
    public final void finishRun() {
        state = 4;
        // Measured from the start signal; resume and the stall check shift countdownStart forward,
        // so paused time is excluded.
        elapsedTime = System.currentTimeMillis() - countdownStart;
        // For example, 90500 ms over 3 laps gives 30166 ms, shown as "0:30.16".
        averageLapTime = formatTime(elapsedTime / track.lapCount);
    }

    // resume from pause
    public final void resume() {
        // Every reference time moves forward by the pause length, so lap clocks and the race total
        // skip the pause.
        long pausedFor = System.currentTimeMillis() - pauseStart;
        countdownStart += pausedFor;
        player.lapStartTime += pausedFor;
        int carIndex = 0;
        while (carIndex < rivalCount) {
            rivals[carIndex].lapStartTime += pausedFor;
            carIndex++;
        }
        // Resetting the frame clock keeps the next frameDelta small, so the first frame after a
        // pause does not take the stall path in paint.
        lastFrameTime = System.currentTimeMillis();
        state = stateBeforePause;
    }

    // handle key input
    protected final void keyPressed(int keyCode) {
        int actionCode;
        // Keys are ignored during the countdown.
        if (state == 0) {
            return;
        }
        if (state == 3) {
            // The left soft key resumes and the right one exits, matching the Resume and Exit
            // labels drawn in the pause screen.
            if (keyCode == -6) {
                resume();
            } else if (keyCode == -7) {
                GameCanvas.midlet.endRace();
            }
            return;
        }
        if (state == 4) {
            // Mode 3 saves times and leaves straight from the summary; other modes first show
            // whether the stage target was met.
            if (mode == 3) {
                GameCanvas.midlet.updateBestTimes(elapsedTime / track.lapCount, player.bestLap);
                GameCanvas.midlet.endRace();
            } else {
                state = 5;
                if (judge.isTargetMet(rank, elapsedTime)) {
                    passed = true;
                } else {
                    passed = false;
                }
            }
            return;
        }
        // The reward and victory screens leave on any key, advancing the stage once if the run
        // passed.
        if (state == 6 || state == 7 || state == 8) {
            if (passed) {
                judge.advanceStage();
            }
            GameCanvas.midlet.updateBestTimes(elapsedTime / track.lapCount, player.bestLap);
            GameCanvas.midlet.endRace();
            return;
        }
        // Chooses the next screen after the verdict. A pass on stage 29 shows the victory screen,
        // a stage that awards a car shows it, a stage that unlocks a reverse track shows that, and
        // otherwise the race ends at once.
        if (state == 5) {
            if (judge.stage == 29 && passed) {
                state = 8;
                return;
            } else {
                rewardIndex = judge.rankIndexOfStage();
                if (rewardIndex >= 0 && passed) {
                    state = 6;
                } else {
                    rewardIndex = judge.unlockIndex();
                    if (rewardIndex >= 0 && passed) {
                        state = 7;
                    } else {
                        if (passed) {
                            judge.advanceStage();
                        }
                        GameCanvas.midlet.updateBestTimes(elapsedTime / track.lapCount, player.bestLap);
                        GameCanvas.midlet.endRace();
                    }
                }
                return;
            }
        }
        // The right soft key pauses; the current state is kept so resume can restore it.
        if (keyCode == -7) {
            pauseStart = System.currentTimeMillis();
            stateBeforePause = state;
            state = 3;
            return;
        }
        actionCode = getGameAction(keyCode);
        if (actionCode == DOWN) {
            player.braking = true;
        } else if (actionCode == RIGHT || keyCode == KEY_POUND) {
            // A press turns once immediately; holding the key adds repeats in paint, and the
            // shared hold timer restarts so the first repeat waits a full delay.
            player.turnRight();
            holdingRight = true;
            holdTime = 0;
        } else if (actionCode == LEFT || keyCode == KEY_STAR) {
            player.turnLeft();
            holdingLeft = true;
            holdTime = 0;
        }
    }

    // handle key release
    protected final void keyReleased(int keyCode) {
        // Only the hold flags are cleared; braking is left as it is here.
        int actionCode = getGameAction(keyCode);

        if (actionCode == RIGHT || keyCode == KEY_POUND) {
            holdingRight = false;
        } else if (actionCode == LEFT || keyCode == KEY_STAR) {
            holdingLeft = false;
        }
    }

    // paint the current frame
    protected final void paint(Graphics g) {
        if (state == 8) {
            // Resources are released before the cup loads, because releaseResources also nulls
            // cupSheet and would drop it if called afterwards.
            if (cupSheet == null) {
                releaseResources();
                cupSheet = new SpriteSheet("/cup.bin", 40, 40, 1);
            }
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
            g.setFont(GameCanvas.smallFont);
            g.drawString("Congratulation!",
                    GameCanvas.centerX, GameCanvas.centerY - 45,
                    Graphics.TOP | Graphics.HCENTER);
            g.drawString("You completed the game",
                    GameCanvas.centerX, GameCanvas.centerY - 30,
                    Graphics.TOP | Graphics.HCENTER);
            g.translate(GameCanvas.centerX - cupSheet.frameWidth / 2,
                    GameCanvas.centerY);
            cupSheet.drawFrame(g, 0);
            // Each channel moves by its step and reverses at 0 or 255, so the text color keeps
            // bouncing while the screen is shown.
            colorR = colorR + stepR;
            if (colorR > 255 || colorR < 0) {
                stepR *= -1;
                colorR += stepR;
            }
            colorG = colorG + stepG;
            if (colorG > 255 || colorG < 0) {
                stepG *= -1;
                colorG += stepG;
            }
            colorB = colorB + stepB;
            if (colorB > 255 || colorB < 0) {
                stepB *= -1;
                colorB += stepB;
            }
            g.setColor(colorR, colorG, colorB);
            g.setFont(GameCanvas.boldFont);
            // Subtracting the current translation turns screen coordinates back into drawing
            // coordinates after the cup translate.
            g.drawString("Press any key",
                    GameCanvas.screenWidth / 2 - g.getTranslateX(),
                    GameCanvas.screenHeight - 3 - g.getTranslateY(),
                    Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            // advance frame timing
            long frameNow;
            // The world only advances in the countdown and race states. Pause and result screens
            // run with frameDelta 0, which freezes cars and effects but still draws them.
            if (state < 3 || state >= 8) {
                frameTime = System.currentTimeMillis();
                frameDelta = (int) (frameTime - lastFrameTime);
                // A gap over a second is treated like a pause: every reference time shifts by the
                // gap and the frame is skipped. A 3000 ms stall moves all start times 3000 ms
                // later.
                if (frameDelta > 1000) {
                    countdownStart += frameDelta;
                    player.lapStartTime += frameDelta;
                    int carIndex = 0;
                    while (carIndex < rivalCount) {
                        rivals[carIndex].lapStartTime += frameDelta;
                        carIndex++;
                    }
                    lastFrameTime = System.currentTimeMillis();
                    return;
                } else {
                    lastFrameTime = frameTime;
                }

                // repeat turn input while held
                if (holdingLeft && repeatEnabled) {
                    holdTime += frameDelta;
                    if (holdTime > repeatDelay) {
                        player.turnLeft();
                        holdTime -= repeatDelay;
                    }
                }

                if (holdingRight && repeatEnabled) {
                    holdTime += frameDelta;
                    if (holdTime > repeatDelay) {
                        player.turnRight();
                        holdTime -= repeatDelay;
                    }
                }

                player.update(frameDelta);

                int carIndex = 0;
                while (carIndex < rivalCount) {
                    // Each rival picks its heading before it moves, on the same frameDelta as the
                    // player.
                    rivals[carIndex].chooseDirection();
                    rivals[carIndex].update(frameDelta);
                    carIndex++;
                }
            } else {
                frameDelta = 0;
            }

            // render track and effects
            track.draw(g, player.posX, player.posY);

            // Expired effects are unlinked while walking the list; the dummy head means
            // effect.previous is never null.
            TimedSprite effect = spriteHead.next;
            while (effect != null) {
                // The visible window is the player position plus or minus half the screen, so
                // effects can skip drawing when off screen.
                if (!effect.updateAndDraw(g,
                        player.posX - GameCanvas.centerX, player.posY - GameCanvas.centerY,
                        player.posX + GameCanvas.centerX, player.posY + GameCanvas.centerY,
                        frameDelta)) {
                    effect.previous.next = effect.next;
                    if (effect.next != null) {
                        effect.next.previous = effect.previous;
                    } else {
                        // Removing the last node moves the tail back, so addEffect keeps appending
                        // to a live node.
                        spriteTail = effect.previous;
                    }
                }
                effect = effect.next;
            }

            // Rivals are drawn relative to the player, who stays at the screen centre.
            player.draw(g);
            int carIndex = 0;
            while (carIndex < rivalCount) {
                rivals[carIndex].drawOpponent(g, player);
                carIndex++;
            }

            // draw HUD based on state
            if (state != 0) {
                // Each caption is drawn twice, in black offset by one pixel and then in white,
                // giving a shadow.
                if (state == 3) {
                    g.setFont(GameCanvas.smallFont);
                    g.setColor(0);
                    g.drawString("Paused",
                            GameCanvas.centerX + 1 - g.getTranslateX(),
                            GameCanvas.centerY - 1 - g.getTranslateY(),
                            Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xFFFFFF);
                    g.drawString("Paused",
                            GameCanvas.centerX - g.getTranslateX(),
                            GameCanvas.centerY - g.getTranslateY(),
                            Graphics.TOP | Graphics.HCENTER);

                    // pause menu buttons
                    g.setColor(0);
                    g.drawString("Resume", 4 - g.getTranslateX(),
                            GameCanvas.screenHeight - 4 - g.getTranslateY(),
                            Graphics.BOTTOM | Graphics.LEFT);
                    g.setColor(0xFFFFFF);
                    g.drawString("Resume", 3 - g.getTranslateX(),
                            GameCanvas.screenHeight - 3 - g.getTranslateY(),
                            Graphics.BOTTOM | Graphics.LEFT);

                    g.setColor(0);
                    g.drawString("Exit", GameCanvas.screenWidth - 3 - g.getTranslateX(),
                            GameCanvas.screenHeight - 4 - g.getTranslateY(),
                            Graphics.BOTTOM | Graphics.RIGHT);
                    g.setColor(0xFFFFFF);
                    g.drawString("Exit", GameCanvas.screenWidth - 4 - g.getTranslateX(),
                            GameCanvas.screenHeight - 3 - g.getTranslateY(),
                            Graphics.BOTTOM | Graphics.RIGHT);
                } else if (state < 4 || state >= 8) {
                    // Current lap time, measured from the player's own lap start.
                    frameNow = System.currentTimeMillis() - player.lapStartTime;
                    g.setFont(smallFont);
                    currentTime = formatTime(frameNow);
                    // wrong direction warning
                    if (player.wrongWayTime > 500) {
                        g.setColor(0xFF0000);
                        g.drawString("Wrong Direction!",
                                GameCanvas.centerX + 1 - g.getTranslateX(),
                                GameCanvas.centerY - 1 - g.getTranslateY(),
                                Graphics.TOP | Graphics.HCENTER);
                        g.setColor(0xFFFFFF);
                        g.drawString("Wrong Direction!",
                                GameCanvas.centerX - g.getTranslateX(),
                                GameCanvas.centerY - g.getTranslateY(),
                                Graphics.TOP | Graphics.HCENTER);
                    }

                    // mini-map
                    g.setClip(5, GameCanvas.screenHeight - 35, 30, 30);
                    int offsetX = player.posX * scale / 1000;
                    int offsetY = player.posY * scale / 1000;
                    g.translate(20 - offsetX,
                            GameCanvas.screenHeight - 20 - offsetY);
                    minimap.drawFrame(g, levelId);

                    g.setColor(0x0000FF);
                    carIndex = 0;
                    while (carIndex < rivalCount) {
                        // Each rival's offset from the player in minimap pixels is drawn as a
                        // small blue box around the centre, and the red box at the centre is the
                        // player.
                        int dx = rivals[carIndex].posX * scale / 1000 - offsetX;
                        int dy = rivals[carIndex].posY * scale / 1000 - offsetY;
                        g.drawRect(20 + dx - g.getTranslateX(),
                                GameCanvas.screenHeight - 20 + dy - g.getTranslateY(),
                                1, 1);
                        carIndex++;
                    }

                    g.setColor(0xFF0000);
                    g.drawRect(20 - g.getTranslateX(),
                            GameCanvas.screenHeight - 20 - g.getTranslateY(),
                            1, 1);

                    // speed bar
                    int speedWidth = player.speedMagnitude * 59 / 100;
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.setClip(screenWidth - 5 - speedWidth,
                            GameCanvas.screenHeight - 8, speedWidth, 3);
                    g.translate(GameCanvas.screenWidth - 64,
                            GameCanvas.screenHeight - 8);
                    speedBar.drawFrame(g, 0);
                    // Translation and clip are reset so the drawing after this starts from screen
                    // coordinates.
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.setClip(0, 0,
                            GameCanvas.screenWidth, GameCanvas.screenHeight);
                } else {
                    // States 4 to 7 share a dark banner across the middle of the screen.
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.setColor(0xFF000011);
                    g.fillRect(0, GameCanvas.centerY - 30,
                            GameCanvas.screenWidth, 60);
                    g.setFont(smallFont);
                    g.drawString("Press any key", screenWidth / 2,
                            GameCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);

                    if (state == 4) {
                        g.setFont(smallFont);
                        String totalText = new StringBuffer().append("Total :").append(formatTime(elapsedTime)).toString();
                        g.setColor(0xFFFFFF);
                        g.drawString(totalText,
                                GameCanvas.centerX - g.getTranslateX(),
                                GameCanvas.centerY - 20 - g.getTranslateY(),
                                Graphics.TOP | Graphics.HCENTER);
                        g.drawString(new StringBuffer().append("Single :").append(bestLapTime).toString(),
                                GameCanvas.centerX - g.getTranslateX(),
                                GameCanvas.centerY - 5 - g.getTranslateY(),
                                Graphics.TOP | Graphics.HCENTER);
                        g.drawString(new StringBuffer().append("Average:").append(averageLapTime).toString(),
                                GameCanvas.centerX - g.getTranslateX(),
                                GameCanvas.centerY + 10 - g.getTranslateY(),
                                Graphics.TOP | Graphics.HCENTER);
                    }
                    if (state == 5) {
                        g.setFont(smallFont);
                        g.setColor(0xFFFFFF);
                        g.drawString(judge.getTargetText(),
                                GameCanvas.centerX - g.getTranslateX(),
                                GameCanvas.centerY - 20 - g.getTranslateY(),
                                Graphics.TOP | Graphics.HCENTER);
                        // Stages of kind 1 report a finishing place, with rank picking the ordinal
                        // suffix; other stages report the total time.
                        byte stageKind = Stage.stageModes[judge.stage];
                        String madeText;
                        if (stageKind == 1) {
                            madeText = new StringBuffer().append("You made: ").append(rank).append(MissionText.ordinalSuffixes[rank - 1]).append(" place").toString();
                        } else {
                            madeText = new StringBuffer().append("You made: ").append(formatTime(elapsedTime)).toString();
                        }
                        g.drawString(madeText,
                                GameCanvas.centerX - g.getTranslateX(),
                                GameCanvas.centerY - 5 - g.getTranslateY(),
                                Graphics.TOP | Graphics.HCENTER);
                        g.drawString(passed ? "You passed the Level" : "You failed",
                                GameCanvas.centerX - g.getTranslateX(),
                                GameCanvas.centerY + 10 - g.getTranslateY(),
                                Graphics.TOP | Graphics.HCENTER);
                    } else if (state == 6) {
                        g.setColor(0xFFFFFF);
                        g.setFont(smallFont);
                        g.drawString("You gained ", centerX - 40,
                                GameCanvas.centerY - 5, Graphics.TOP | Graphics.LEFT);
                        g.translate(centerX + 15,
                                GameCanvas.screenHeight / 2 - 12);
                        // Frame rewardIndex * 3 is the car picture used for the gained car.
                        Car.spriteSheet.drawFrame(g, rewardIndex * 3);
                    } else if (state == 7) {
                        g.setColor(0xFFFFFF);
                        g.setFont(smallFont);
                        g.drawString(MissionText.trackNames[rewardIndex],
                                GameCanvas.centerX, GameCanvas.centerY - 15,
                                Graphics.TOP | Graphics.HCENTER);
                        g.drawString("reverse unlocked.",
                                GameCanvas.centerX, GameCanvas.centerY + 5,
                                Graphics.TOP | Graphics.HCENTER);
                    }

                    g.setFont(boldFont);
                    // The channel bounces between 50 and 255, and the prompt is drawn only while
                    // it is above 100.
                    colorR = colorR + stepR;
                    if (colorR > 255 || colorR < 0x32) {
                        stepR *= -1;
                        colorR += stepR;
                    }
                    if (colorR > 100) {
                        g.setColor(0xFFFFFF);
                        g.drawString("Press any key",
                                GameCanvas.screenWidth / 2 - g.getTranslateX(),
                                GameCanvas.screenHeight - 3 - g.getTranslateY(),
                                Graphics.HCENTER | Graphics.BOTTOM);
                        g.setColor(0);
                        g.drawString("Press any key",
                                GameCanvas.screenWidth
                                        / 2 - g.getTranslateX() + 1,
                                GameCanvas.screenHeight - 2 - g.getTranslateY(),
                                Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }

                // timers and lap info
                timeText.drawTime(g, currentTime,
                        GameCanvas.screenWidth - 5, 23, Graphics.TOP | Graphics.RIGHT);
                // The lap counter, position and lap times below are drawn in every state except
                // the countdown.
                String lapText = new StringBuffer().append(player.lap).append("/").append(track.lapCount).toString();
                g.translate(5 - g.getTranslateX(), 5 - g.getTranslateY());
                smallTitleSheet.drawFrame(g, 1);
                timeText.drawTime(g, lapText, 20, 5, Graphics.TOP | Graphics.LEFT);
                // Rank is one plus the number of rivals with a strictly higher score, so ties keep
                // the player ahead. Scores 5 against 7, 5, 3 give 2/4.
                rank = 1;
                carIndex = 0;
                while (carIndex < rivalCount) {
                    if (player.score < rivals[carIndex].score) {
                        rank++;
                    }
                    carIndex++;
                }
                String rankText = new StringBuffer().append(rank).append("/").append(rivalCount + 1).toString();
                timeText.drawTime(g, rankText, 20, 14, Graphics.TOP | Graphics.LEFT);
                timeText.drawTime(g, bestLapTime, GameCanvas.screenWidth - 5, 5, Graphics.TOP | Graphics.RIGHT);
                timeText.drawTime(g, lastLapTime, GameCanvas.screenWidth - 5, 14, Graphics.TOP | Graphics.RIGHT);
                g.translate(-19, 5 - g.getTranslateY());
                smallTitleSheet.drawFrame(g, 0);
                // Every non-countdown state returns here, so the code below runs only in state 0.
                return;
            }

            // pre-race countdown
            frameNow = System.currentTimeMillis() - countdownStart;
            // When the countdown ends the race starts and every car takes its acceleration as its
            // thrust.
            if (frameNow > 0) {
                state = 1;
                carIndex = 0;
                while (carIndex < rivalCount) {
                    rivals[carIndex].thrust = rivals[carIndex].acceleration;
                    carIndex++;
                }
                player.thrust = player.acceleration;
                return;
            }

            g.setFont(GameCanvas.smallFont);
            g.setColor(0xFFFFFF);
            // frameNow is negative during the countdown: -2500 shows 3 and -400 shows 1.
            g.drawString(new StringBuffer().append("").append(-frameNow / 1000 + 1).toString(),
                    centerX - 5 - g.getTranslateX(),
                    centerY - 5 - g.getTranslateY(),
                    Graphics.BOTTOM | Graphics.RIGHT);

            g.setColor(0);
            g.drawString("Pause Key Here",
                    screenWidth - 3 - g.getTranslateX(),
                    screenHeight - 4 - g.getTranslateY(),
                    Graphics.BOTTOM | Graphics.RIGHT);
            g.setColor(0xFFFFFF);
            g.drawString("Pause Key Here",
                    screenWidth - 4 - g.getTranslateX(),
                    screenHeight - 3 - g.getTranslateY(),
                    Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    // clear assets for victory screen
    public final void releaseResources() {
        // Track data and the minimap are dropped so the cup sheet can load for the victory screen.
        track.reset();
        minimap = null;
        cupSheet = null;
    }

    // convert millis to m:ss.hh
    public static final String formatTime(long millis) {
        // 75432 ms gives seconds 75, hundredths 7543 - 7500 = 43 and minutes 1, then "1:15.43".
        // 5070 ms gives "0:05.07". Minutes are not padded.
        long seconds = millis / 1000;
        long hundredths = millis / 10 - seconds * 100;
        long minutes = seconds / 60;
        seconds -= 60 * minutes;
        String timeText = seconds < 10 ? new StringBuffer().append(minutes).append(":0").append(seconds).toString() : new StringBuffer().append(minutes).append(":").append(seconds).toString();
        timeText = hundredths < 10 ? new StringBuffer().append(timeText).append(".0").append(hundredths).toString() : new StringBuffer().append(timeText).append(".").append(hundredths).toString();
        return timeText;
    }
}

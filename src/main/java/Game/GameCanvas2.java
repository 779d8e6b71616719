/*
 * Runs the game's front end as a state machine held in the state field, using the Nokia UI
 * extensions for drawing, backlight and fades: 0 is a timed logo fade, 1 the title splash, 2, 3
 * and 8 the main, race and options menus, 4 the track picker, 5 and 9 car choice, 6 best times, 7
 * challenge stage choice, and 10 and 11 loading. keyPressed changes the selection fields and moves
 * between states, mostly through the show* helpers that rebuild the shared SelectionList. paint
 * reads the same fields to draw the current screen and steps its animation counters once per call.
 * The title splash calls the game's loadImages and loads the car sprites on its second paint,
 * before keys are accepted there. Starting a race from state 3 or 9 fills rivalCount, laps,
 * selectedTrack, reverse and mode, starts a MapLoader and switches to a loading state whose paint
 * launches the race once loadFinished is true.
 */
package Game;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Navigation lives in keyPressed and drawing in paint, and both switch on state, so a new screen
 * needs a case in each, plus an entry in MissionText.menuTitles if it draws the shared background.
 */
public class GameCanvas2 extends GameCanvas {

    /**
     * Starts in the logo state with only the small logo sheet loaded; lastTime is seeded here so
     * the first elapsed-time step in state 0 counts from construction.
     */
    public GameCanvas2() {
        this.state = 0;
        this.logo = new SpriteSheet("/renderoc.bin", 96, 33, 1);
        this.lastTime = System.currentTimeMillis();
    }

    /**
     * Handles one key per call according to the current state; arrows are read through the MIDP
     * game action, while the soft keys are matched by raw key code.
     */
    protected final void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        // -6 and -7 are the left and right soft keys
        switch (this.state) {
            case 1:
                // In state 1 any key drops the splash images and opens the main menu, once the
                // second title frame has loaded the race images and car sprites.
                if (this.frameCount < 2) {
                    break;
                }
                this.titleSprite = null;
                this.logo = null;
                this.showMainMenu();
                break;
            case 2:
                // Main menu: the arrows move the highlight, the left soft key or FIRE runs the
                // highlighted item, the right soft key exits the game, and any other key does
                // nothing more.
                if (gameAction == UP) {
                    this.menu.selectPrevious();
                }
                if (gameAction == DOWN) {
                    this.menu.selectNext();
                }
                if (keyCode != -6 && gameAction != FIRE) {
                    if (keyCode == -7) {
                        this.midlet.exitGame();
                    }

                    return;
                }

                switch (this.menu.selected) {
                    case 0:
                        this.state = 7;
                        return;
                    case 1:
                        this.showRaceMenu();
                        return;
                    case 2:
                        this.showOptionsMenu();
                        return;
                    case 3:
                        // showTrackPreview loads the minimap and sets state 4, so state 6 has to
                        // be assigned after it to turn the picker into the read-only best-time
                        // screen.
                        this.showTrackPreview();
                        this.state = 6;
                        return;
                    case 4:
                        this.midlet.showInstructions();
                        return;
                    default:
                        return;
                }
            case 3:
                // Race menu: same highlight handling as the main menu, except that the right soft
                // key returns to the main menu.
                if (gameAction == UP) {
                    this.menu.selectPrevious();
                }

                if (gameAction == DOWN) {
                    this.menu.selectNext();
                }

                if (keyCode != -6 && gameAction != FIRE) {
                    if (keyCode == -7) {
                        this.showMainMenu();
                    }

                    return;
                }

                switch (this.menu.selected) {
                    case 0:
                        this.showTrackPreview();
                        return;
                    case 1:
                        this.showCarSelect();
                        return;
                    case 2:
                        // Cycles the opponent level 0, 1, 2, 0 and rewrites that label in place;
                        // the menu is not rebuilt, so the highlight stays on this item.
                        ++this.difficultyIndex;
                        if (this.difficultyIndex > 2) {
                            this.difficultyIndex = 0;
                        }

                        this.menu.labels[2] = MissionText.opponentLevels[this.difficultyIndex];
                        return;
                    case 3:
                        // Single race start: dropping minimap and backdrop releases those images
                        // before the map loads, and state 10 keeps the loading screen up until
                        // loadFinished is set.
                        this.state = 10;
                        this.minimap = null;
                        this.backdrop = null;
                        // Rival count is three times the TrackMap.roadLayer entry of the chosen
                        // track, e.g. an entry of 2 gives 6.
                        this.rivalCount = TrackMap.roadLayer[this.selectedTrack] * 3;
                        this.mode = 3;
                        this.loader = new MapLoader(this.midlet.game, this);
                        this.loadFinished = false;
                        this.loadProgress = 0;
                        this.loader.start();
                        return;
                    default:
                        return;
                }
            case 4:
                // Track picker: subSelect chooses the row (0 track, 1 direction, 2 laps) and LEFT
                // or RIGHT change that row; either soft key or FIRE falls through to the return to
                // the race menu below.
                if (keyCode != -6 && keyCode != -7 && gameAction != FIRE) {
                    if (gameAction == LEFT) {
                        switch (this.subSelect) {
                            case 0:
                                // The track index stays within 0..5, and landing on a locked track
                                // clears reverse, since direction can only be toggled on unlocked
                                // tracks.
                                this.selectedTrack = Math.max(0, this.selectedTrack - 1);
                                if (!this.midlet.game.judge.isUnlocked(this.selectedTrack)) {
                                    this.reverse = false;
                                }
                                break;
                            case 1:
                                if (this.midlet.game.judge.isUnlocked(this.selectedTrack)) {
                                    this.reverse = !this.reverse;
                                }
                                break;
                            case 2:
                                // Laps stay within 1..9, this branch holding the lower bound and
                                // the RIGHT branch the upper one.
                                this.laps = Math.max(1, this.laps - 1);
                        }

                        return;
                    }

                    if (gameAction == RIGHT) {
                        switch (this.subSelect) {
                            case 0:
                                this.selectedTrack = Math.min(5, this.selectedTrack + 1);
                                if (!this.midlet.game.judge.isUnlocked(this.selectedTrack)) {
                                    this.reverse = false;
                                }
                                break;
                            case 1:
                                if (this.midlet.game.judge.isUnlocked(this.selectedTrack)) {
                                    this.reverse = !this.reverse;
                                }
                                break;
                            case 2:
                                this.laps = Math.min(9, this.laps + 1);
                        }

                        return;
                    }

                    // DOWN cycles rows 0, 1, 2, 0; on a locked track row 1 is skipped, so 0 goes
                    // straight to 2.
                    if (gameAction == DOWN) {
                        ++this.subSelect;
                        if (this.subSelect > 2) {
                            this.subSelect = 0;
                        }

                        if (!this.midlet.game.judge.isUnlocked(this.selectedTrack) && this.subSelect == 1) {
                            this.subSelect = 2;
                        }

                        return;
                    }

                    // UP cycles the other way, and on a locked track 2 goes straight to 0, past
                    // the direction row.
                    if (gameAction == UP) {
                        --this.subSelect;
                        if (this.subSelect < 0) {
                            this.subSelect = 2;
                        }

                        if (!this.midlet.game.judge.isUnlocked(this.selectedTrack) && this.subSelect == 1) {
                            this.subSelect = 0;
                        }
                        return;
                    }

                    return;
                }

                // Leaving the picker frees the minimap; showTrackPreview loads it again when the
                // picker is next opened.
                this.minimap = null;
                this.showRaceMenu();
                return;
            case 5:
                // Car select for a single race: carIndex stays within 0..listSize-1, where
                // listSize came from getCarCount in showCarSelect, and any soft key or FIRE
                // returns to the race menu.
                if (keyCode != -6 && keyCode != -7 && gameAction != FIRE) {
                    if (gameAction == LEFT) {
                        this.carIndex = Math.max(0, this.carIndex - 1);
                        return;
                    }

                    if (gameAction == RIGHT) {
                        this.carIndex = Math.min(this.listSize - 1, this.carIndex + 1);
                        return;
                    }

                    return;
                }

                this.showRaceMenu();
                return;
            case 6:
                // Best times: LEFT and RIGHT only step selectedTrack within 0..5, and paint then
                // moves on to a track that has a record; any soft key or FIRE returns to the main
                // menu.
                if (keyCode != -6 && keyCode != -7 && gameAction != FIRE) {
                    if (gameAction == LEFT) {
                        this.selectedTrack = Math.max(0, this.selectedTrack - 1);
                    } else if (gameAction == RIGHT) {
                        this.selectedTrack = Math.min(5, this.selectedTrack + 1);
                    }
                    break;
                }

                this.minimap = null;
                this.showMainMenu();
                return;
            case 7:
                // Challenge stage select edits the shared Stage object directly, so the chosen
                // stage is kept after leaving this screen.
                Stage stage = this.midlet.game.judge;
                if (keyCode == -6 || gameAction == FIRE) {
                    this.minimap = null;
                    this.state = 9;
                    // For a challenge the car count comes from getRank, and the last car of that
                    // range is preselected.
                    this.listSize = stage.getRank();
                    this.carIndex = this.listSize - 1;
                    return;
                }

                if (keyCode == -7) {
                    this.minimap = null;
                    this.showMainMenu();
                    return;
                }

                if (gameAction == LEFT) {
                    // LEFT below stage 0 wraps to maxStage, with 30 mapped down to 29; e.g.
                    // maxStage 30 gives 29 and maxStage 12 gives 12.
                    --stage.stage;
                    if (stage.stage < 0) {
                        stage.stage = stage.maxStage;
                        if (stage.stage == 30) {
                            stage.stage = 29;
                        }
                    }
                    return;
                }

                if (gameAction == RIGHT) {
                    // RIGHT wraps to 0 at 30 or past maxStage, so with maxStage 30 the reachable
                    // stages are 0..29 in both directions.
                    ++stage.stage;
                    if (stage.stage == 30) {
                        stage.stage = 0;
                    }

                    if (stage.stage > stage.maxStage) {
                        stage.stage = 0;
                    }
                    return;
                }

                return;
            case 8:
                // Options: same highlight handling; each confirm flips one setting on the game
                // object and rewrites that item's label from the on/off pair in MissionText.
                if (gameAction == UP) {
                    this.menu.selectPrevious();
                }

                if (gameAction == DOWN) {
                    this.menu.selectNext();
                }

                if (keyCode != -6 && gameAction != FIRE) {
                    if (keyCode == -7) {
                        this.showMainMenu();
                    }

                    return;
                }

                switch (this.menu.selected) {
                    case 0:
                        this.midlet.game.soundOn = !this.midlet.game.soundOn;
                        this.menu.labels[0] = this.midlet.game.soundOn ? MissionText.soundOptions[0] : MissionText.soundOptions[1];
                        return;
                    case 1:
                        this.midlet.game.vibrationOn = !this.midlet.game.vibrationOn;
                        this.menu.labels[1] = this.midlet.game.vibrationOn ? MissionText.vibrationOptions[0] : MissionText.vibrationOptions[1];
                        return;
                    case 2:
                        this.midlet.game.backLightOn = !this.midlet.game.backLightOn;
                        this.menu.labels[2] = this.midlet.game.backLightOn ? MissionText.backLightOptions[0] : MissionText.backLightOptions[1];
                        // Applies the backlight choice at once through DeviceControl, light 0 at
                        // level 100 when on and 0 when off.
                        DeviceControl.setLights(0, this.midlet.game.backLightOn ? 100 : 0);
                        return;
                    case 3:
                        this.midlet.game.repeatEnabled = !this.midlet.game.repeatEnabled;
                        this.menu.labels[3] = this.midlet.game.repeatEnabled ? MissionText.autoKeyOptions[0] : MissionText.autoKeyOptions[1];
                        return;
                    default:
                        return;
                }
            case 9:
                // Challenge car select: the right soft key goes back to stage select, LEFT and
                // RIGHT move carIndex within 0..listSize-1, and the left soft key or FIRE starts
                // the stage.
                if (keyCode != -6 && gameAction != FIRE) {
                    if (keyCode == -7) {
                        this.state = 7;
                        return;
                    }

                    if (gameAction == LEFT) {
                        this.carIndex = Math.max(0, this.carIndex - 1);
                        return;
                    }

                    if (gameAction == RIGHT) {
                        this.carIndex = Math.min(this.listSize - 1, this.carIndex + 1);
                    }
                    break;
                }

                // Every race setting comes from the Stage tables at the current stage index,
                // replacing whatever the single-race screens had chosen.
                this.rivalCount = Stage.stageRivals[this.midlet.game.judge.stage];
                this.laps = Stage.stageLaps[this.midlet.game.judge.stage];
                this.selectedTrack = Stage.stageTracks[this.midlet.game.judge.stage];
                // Ids above 5 fold onto the six tracks with reverse set, e.g. 8 becomes track 2
                // driven in reverse.
                if (this.selectedTrack > 5) {
                    this.selectedTrack -= 6;
                    this.reverse = true;
                } else {
                    this.reverse = false;
                }

                // State 11 is the challenge loading screen; paint draws it the same as state 10.
                this.state = 11;
                this.mode = Stage.stageModes[this.midlet.game.judge.stage];
                this.minimap = null;
                this.backdrop = null;
                this.loader = new MapLoader(this.midlet.game, this);
                this.loadFinished = false;
                this.loadProgress = 0;
                this.loader.start();
        }

    }

    /**
     * Draws one frame for the current state and steps the per-frame counters, so animation speed
     * follows how often paint is called; only state 0 uses elapsed wall-clock time.
     */
    protected final void paint(Graphics graphics) {
        if (this.state == 1) {
            // The heavy loading runs on the splash's second paint, so the title picture has been
            // shown once before the pause.
            if (this.frameCount == 1) {
                this.midlet.game.loadImages();
                Car.spriteSheet = new SpriteSheet("/car.bin", 25, 25, 18);
            }

            // setColor(-1) is opaque white, as only the low 24 bits set the colour.
            graphics.setColor(-1);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.titleSprite.drawFrameAt(graphics, 0, this.screenWidth / 2, this.screenHeight / 2, 0);
            // The prompt is hidden on the first frame and blinks afterwards: redLevel bounces
            // within 50..255 and the text shows only while it is above 100.
            if (this.frameCount != 0) {
                // When a step leaves 50..255 the direction flips and the step is undone, e.g.
                // 248+11=259 becomes 248 with step -11, and later 50-11=39 becomes 50 with step
                // 11.
                this.redLevel += this.redStep;
                if (this.redLevel > 255 || this.redLevel < 50) {
                    this.redStep *= -1;
                    this.redLevel += this.redStep;
                }

                if (this.redLevel > 100) {
                    graphics.setFont(this.boldFont);
                    graphics.setColor(-16777216);
                    // The black copy is drawn first and the white copy one pixel right and down
                    // over it; anchor 33 is HCENTER|BOTTOM, and subtracting the translation keeps
                    // it in screen coordinates.
                    graphics.drawString("Press any key to start!", this.screenWidth / 2 - graphics.getTranslateX(), this.screenHeight - 2 - graphics.getTranslateY(), 33);
                    graphics.setColor(-1);
                    graphics.drawString("Press any key to start!", this.screenWidth / 2 - graphics.getTranslateX() + 1, this.screenHeight - 1 - graphics.getTranslateY(), 33);
                }
            }

            // Counting on after the load lets keyPressed accept keys once frameCount reaches 2.
            ++this.frameCount;
        } else if (this.state == 0) {
            // Intro timing: scrollOffset falls from 0 by elapsed milliseconds until it passes
            // -1000, about one second of plain logo, then resets and rises, and past 500 the
            // splash takes over.
            long now = System.currentTimeMillis();
            this.scrollOffset += this.scrollDir * (int) (now - this.lastTime);
            this.lastTime = now;
            if (this.frameCount == 1) {
                // Loads the title picture during the intro so it is ready when state 1 begins.
                this.titleSprite = new SpriteSheet("/title.bin", 128, 128, 1);
            }

            ++this.frameCount;
            if (this.scrollOffset < -1000) {
                this.scrollOffset = 0;
                this.scrollDir = 1;
            }

            // Switching to state 1 resets frameCount so the splash's own loading happens on its
            // second frame; nothing is drawn on this call.
            if (this.scrollOffset > 500) {
                this.state = 1;
                this.frameCount = 0;
                this.drawImage = null;
                return;
            }

            graphics.setColor(-1);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.logo.drawFrameAt(graphics, 0, this.screenWidth / 2 - graphics.getTranslateX(), this.screenHeight / 2 - 5 - graphics.getTranslateY(), 0);
            // Resets the translation to the origin so the overlay below is placed in screen
            // coordinates.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            if (this.scrollOffset > 0) {
                // white overlay over the logo, growing more opaque as scrollOffset rises
                int alpha = Math.min(255, this.scrollOffset * 255 / 500);
                // Alpha goes into the top byte and white into the rest, e.g. scrollOffset 250
                // gives alpha 127 and colour 0x7FFFFFFF, reaching full opacity at 500.
                int argb = alpha * 16777216 + 16777215;
                // A new image of that colour, the size of one logo frame, is made on each fading
                // frame and drawn over the logo area; anchor 20 is TOP|LEFT.
                this.drawImage = DirectUtils.createImage(this.logo.frameWidth, this.logo.frameHeight, argb);
                graphics.drawImage(this.drawImage, (this.screenWidth - this.logo.frameWidth) / 2, (this.screenHeight - this.logo.frameHeight) / 2 - 5, 20);
            }
        }

        // Screens after the intro: menus 2, 3 and 8 share the final branch, pickers 4 and 6 share
        // the track branch, and the other states are tested one by one; states 0 and 1 match none
        // of them.
        if (this.state != 3 && this.state != 2 && this.state != 8) {
            if (this.state != 4 && this.state != 6) {
                if (this.state == 5 || this.state == 9) {
                    this.drawBackground(graphics);
                    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                    int y = this.screenHeight / 2 - 20;
                    // animTick runs 0..119, so frame runs 0..11; it picks Car.rotations[frame]
                    // and, through frame % 3, one of three sprite frames per car, e.g. animTick 57
                    // gives frame 5 and sprite carIndex*3+2.
                    int frame = this.animTick / 10;
                    Car.spriteSheet.drawFrameAt(graphics, this.carIndex * 3 + frame % 3, this.screenWidth / 2, y, Car.rotations[frame]);
                    ++this.animTick;
                    if (this.animTick >= 120) {
                        this.animTick = 0;
                    }

                    this.redLevel += this.redStep;
                    if (this.redLevel > 255 || this.redLevel < 50) {
                        this.redStep *= -1;
                        this.redLevel += this.redStep;
                    }

                    // opaque grey whose brightness follows redLevel
                    int arrowColor = -16777216 + this.redLevel * 65793;
                    // Neighbouring cars are previewed in their first sprite frame at x 40 and
                    // screenWidth-40, each beside an arrow, and are left out at the ends of the
                    // list.
                    if (this.carIndex != 0) {
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                        directGraphics.fillTriangle(5, y - 0, 15, y - 5, 15, y + 5, arrowColor);
                        Car.spriteSheet.drawFrameAt(graphics, (this.carIndex - 1) * 3, 40, y, 0);
                    }

                    if (this.carIndex != this.listSize - 1) {
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                        directGraphics.fillTriangle(this.screenWidth - 5, y, this.screenWidth - 15, y - 5, this.screenWidth - 15, y + 5, arrowColor);
                        Car.spriteSheet.drawFrameAt(graphics, (this.carIndex + 1) * 3, this.screenWidth - 40, y, 0);
                    }

                    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                    graphics.setColor(-1);
                    graphics.setFont(this.smallFont);
                    // Labels sit at y+30, y+42 and y+54, and the bar rows start at y+31 stepping
                    // 12, so each bar row lines up with its label.
                    int x = this.screenWidth / 2 - 50;
                    graphics.drawString("Max Spd", x, y + 30, 4 | 16);
                    graphics.drawString("Accel", x, y + 42, 4 | 16);
                    graphics.drawString("Handling", x, y + 54, 4 | 16);
                    y += 31;
                    x = this.screenWidth / 2;

                    for (int stat = 0; stat < 3; ++stat) {
                        int bar;
                        // A stat of s draws s+3 squares of 6 by 6 pixels spaced 10 apart, e.g. s =
                        // 2 gives five squares from x to x+46, filled in the stat's barColors
                        // entry and outlined in white.
                        for (bar = 0; bar < Car.carStats[this.carIndex][stat] + 3; ++bar) {
                            graphics.setColor(barColors[stat]);
                            graphics.fillRect(x + bar * 10, y, 6, 6);
                            graphics.setColor(-1);
                            graphics.drawRect(x + bar * 10, y, 6, 6);
                        }

                        y += 12;
                    }

                    graphics.setFont(this.smallFont);
                    graphics.setColor(-3355444);
                    // State 9 labels both soft keys because its right soft key goes back; in state
                    // 5 both soft keys confirm, so only Select is shown.
                    if (this.state == 9) {
                        graphics.drawString("Race!", 3 - graphics.getTranslateX(), this.screenHeight - 1 - graphics.getTranslateY(), 36);
                        graphics.drawString("Back", this.screenWidth - 4 - graphics.getTranslateX(), this.screenHeight - 1 - graphics.getTranslateY(), 40);
                    } else {
                        graphics.drawString("Select", 3 - graphics.getTranslateX(), this.screenHeight - 1 - graphics.getTranslateY(), 36);
                    }
                } else if (this.state == 7) {
                    this.drawBackground(graphics);
                    Stage stage = this.midlet.game.judge;
                    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                    // The goal text has one or two lines; a null second line puts the single line
                    // between the two-line slots.
                    String[] goalText = MissionText.getGoalText(Stage.stageModes[stage.stage], Stage.stageLaps[stage.stage], Stage.targetTimes[stage.stage]);
                    graphics.setColor(-13421773);
                    graphics.setFont(this.boldFont);
                    graphics.drawString("Stage " + (stage.stage + 1), 17, this.screenHeight / 2 - 60, 4 | 16);
                    this.redLevel += this.redStep;
                    if (this.redLevel > 255 || this.redLevel < 50) {
                        this.redStep *= -1;
                        this.redLevel += this.redStep;
                    }

                    // The stage title's colour pulses with redLevel from (255,205,0) to (255,0,0),
                    // over a dark grey copy one pixel right and down.
                    graphics.setColor(255, 255 - this.redLevel, 0);
                    graphics.drawString("Stage " + (stage.stage + 1), 16, this.screenHeight / 2 - 61, 4 | 16);
                    int y = this.screenHeight / 2;
                    graphics.setColor(-1);
                    graphics.setFont(this.smallFont);
                    graphics.setColor(-4474112);
                    if (goalText[1] == null) {
                        graphics.drawString(goalText[0], this.screenWidth / 2, this.screenHeight / 2 - 37, 1 | 16);
                    } else {
                        graphics.drawString(goalText[0], this.screenWidth / 2, this.screenHeight / 2 - 42, 1 | 16);
                        graphics.drawString(goalText[1], this.screenWidth / 2, this.screenHeight / 2 - 30, 1 | 16);
                    }

                    graphics.setColor(-3355444);
                    graphics.drawString("Select", 3 - graphics.getTranslateX(), this.screenHeight - 1 - graphics.getTranslateY(), 36);
                    graphics.drawString("Main Menu", this.screenWidth - 4 - graphics.getTranslateX(), this.screenHeight - 1 - graphics.getTranslateY(), 40);
                    y = this.centerY + 20;
                    // The arrows appear only when stages beyond the first are open.
                    if (this.midlet.game.judge.maxStage > 0) {
                        int arrowColor = -16777216 + this.redLevel * 65793;
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                        directGraphics.fillTriangle(5, y - 0, 15, y - 5, 15, y + 5, arrowColor);
                        directGraphics.fillTriangle(this.screenWidth - 5, y, this.screenWidth - 15, y - 5, this.screenWidth - 15, y + 5, arrowColor);
                    }

                    // ids above 5 are the reversed versions of the six tracks
                    int track = Stage.stageTracks[stage.stage];
                    if (track > 5) {
                        graphics.setColor(-65536);
                        graphics.drawString("R", this.centerX + 32, y + 25, 8 | 32);
                        track -= 6;
                    }

                    // The strip is loaded on first use here, and the key handler nulls it on
                    // leaving, so it is loaded again on the next visit.
                    if (this.minimap == null) {
                        this.minimap = new SpriteSheet("/minimap.bin", 360, 60, 1, (short)-1, (short)0);
                    }

                    // Shows one 60 by 60 slice of the 360-pixel strip: the clip marks the window
                    // and the strip shifts left by 60 per track, e.g. track 2 shows strip x
                    // 120..179.
                    graphics.translate((this.screenWidth - 60) / 2, this.screenHeight / 2 - 12);
                    graphics.clipRect(0, 0, 60, 60);
                    graphics.translate(-60 * track, 0);
                    this.minimap.drawFrame(graphics, 0);
                } else if (this.state == 10 || this.state == 11) {
                    // Loading screen: the dark blue fill matches drawBackground, and the text and
                    // bar colour drifts because the three channels bounce within 50..255 at steps
                    // 11, 5 and 7.
                    graphics.setColor(-16777104);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    this.redLevel += this.redStep;
                    if (this.redLevel > 255 || this.redLevel < 50) {
                        this.redStep *= -1;
                        this.redLevel += this.redStep;
                    }

                    this.greenLevel += this.greenStep;
                    if (this.greenLevel > 255 || this.greenLevel < 50) {
                        this.greenStep *= -1;
                        this.greenLevel += this.greenStep;
                    }

                    this.blueLevel += this.blueStep;
                    if (this.blueLevel > 255 || this.blueLevel < 50) {
                        this.blueStep *= -1;
                        this.blueLevel += this.blueStep;
                    }

                    graphics.setColor(this.redLevel, this.greenLevel, this.blueLevel);
                    graphics.setFont(this.boldFont);
                    graphics.drawString("Loading", 3 - graphics.getTranslateX(), this.centerY + 5 - graphics.getTranslateY(), 36);
                    // The bar grows one unit per paint and wraps after 140, so its width runs
                    // 0..70 pixels from x 45, e.g. loadProgress 100 gives 50.
                    graphics.fillRect(45, this.centerY - 3, this.loadProgress / 2, 8);
                    ++this.loadProgress;
                    if (this.loadProgress > 140) {
                        this.loadProgress = 0;
                    }

                    // loadFinished is set from outside this class; once it is true the loader
                    // reference is dropped and the race starts from the paint thread.
                    if (this.loadFinished) {
                        this.loader = null;
                        this.midlet.game.startLevel();
                        this.midlet.startRace();
                    }
                }
            } else {
                // Track picker (4) and best times (6) share this drawing.
                this.drawBackground(graphics);
                // 6000000 marks a track without a recorded time
                if (this.state == 6 && this.midlet.bestTimes[this.selectedTrack * 2] == 6000000L) {
                    // The search checks the other five tracks forward with wrap-around, e.g. from
                    // track 4 offset 3 gives 7, that is track 1, and adopts the first with a
                    // record; if none has one, only No Record is drawn and the minimap is skipped.
                    boolean found = false;
                    for (int offset = 1; offset < 6; ++offset) {
                        int candidate = this.selectedTrack + offset;
                        int track;
                        if (candidate >= 6) {
                            track = candidate - 6;
                        } else {
                            track = candidate;
                        }

                        if (this.midlet.bestTimes[track * 2] != 6000000L) {
                            this.selectedTrack = track;
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        graphics.setColor(-16777216);
                        graphics.drawString("No Record", this.centerX + 1 - graphics.getTranslateX(), this.centerY - 1 - graphics.getTranslateY(), 1 | 16);
                        graphics.setColor(-1);
                        graphics.drawString("No Record", this.centerX - graphics.getTranslateX(), this.centerY - graphics.getTranslateY(), 1 | 16);
                        return;
                    }
                }

                DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                int arrowY = this.screenHeight / 2 - 10;
                this.redLevel += this.redStep;
                if (this.redLevel > 255 || this.redLevel < 50) {
                    this.redStep *= -1;
                    this.redLevel += this.redStep;
                }

                // 65793 is 0x010101, so redLevel fills all three channels, e.g. redLevel 128 gives
                // 0xFF808080.
                int arrowColor = -16777216 + this.redLevel * 65793;
                // Track arrows appear only where a move is possible, and in the picker only while
                // the track row is selected.
                if (this.selectedTrack != 0 && (this.state != 4 || this.subSelect == 0)) {
                    directGraphics.fillTriangle(5, arrowY, 15, arrowY - 5, 15, arrowY + 5, arrowColor);
                }

                if (this.selectedTrack != 5 && (this.state != 4 || this.subSelect == 0)) {
                    directGraphics.fillTriangle(this.screenWidth - 5, arrowY, this.screenWidth - 15, arrowY - 5, this.screenWidth - 15, arrowY + 5, arrowColor);
                }

                graphics.setFont(this.smallFont);
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                graphics.setColor(-4474112);
                graphics.drawString(MissionText.trackNames[this.selectedTrack], this.screenWidth / 2, this.centerY - 45, 16 | 1);
                graphics.setColor(-1);
                if (this.state == 6) {
                    // bestTimes holds two entries per track: the average at index 2t and the
                    // single time at 2t+1.
                    graphics.drawString("Average:", 10, this.screenHeight / 2 + 25, 4 | 16);
                    graphics.drawString(RaceScreen.formatTime(this.midlet.bestTimes[this.selectedTrack * 2]), this.screenWidth - 10, this.screenHeight / 2 + 25, 8 | 16);
                    graphics.drawString("Single :", 10, this.screenHeight / 2 + 37, 4 | 16);
                    graphics.drawString(RaceScreen.formatTime(this.midlet.bestTimes[this.selectedTrack * 2 + 1]), this.screenWidth - 10, this.screenHeight / 2 + 37, 8 | 16);
                    graphics.setFont(this.smallFont);
                    graphics.setColor(-3355444);
                    graphics.drawString("Main Menu", 3 - graphics.getTranslateX(), this.screenHeight - 1 - graphics.getTranslateY(), 36);
                } else {
                    // In the picker, a pair of arrows marks the direction row (1) or the laps row
                    // (2); row 1 falls back to row 0 when the track is locked.
                    if (this.subSelect == 1) {
                        if (!this.midlet.game.judge.isUnlocked(this.selectedTrack)) {
                            this.subSelect = 0;
                        }

                        arrowY = this.screenHeight / 2 + 28;
                        directGraphics.fillTriangle(5, arrowY, 15, arrowY - 4, 15, arrowY + 4, arrowColor);
                        directGraphics.fillTriangle(this.screenWidth - 5, arrowY, this.screenWidth - 15, arrowY - 4, this.screenWidth - 15, arrowY + 4, arrowColor);
                    }
                    else if (this.subSelect == 2) {
                        arrowY = this.screenHeight / 2 + 40;
                        directGraphics.fillTriangle(5, arrowY, 15, arrowY - 4, 15, arrowY + 4, arrowColor);
                        directGraphics.fillTriangle(this.screenWidth - 5, arrowY, this.screenWidth - 15, arrowY - 4, this.screenWidth - 15, arrowY + 4, arrowColor);
                    }

                    graphics.drawString("Number of Laps: " + this.laps, this.screenWidth / 2, this.screenHeight / 2 + 37, 16 | 1);
                    if (!this.midlet.game.judge.isUnlocked(this.selectedTrack)) {
                        // Dims the direction line on a locked track, where it cannot be changed.
                        graphics.setColor(2004318071);
                    }

                    graphics.drawString(this.reverse ? MissionText.directionOptions[1] : MissionText.directionOptions[0], this.screenWidth / 2, this.screenHeight / 2 + 25, 16 | 1);
                    graphics.setFont(this.smallFont);
                    graphics.setColor(-3355444);
                    graphics.drawString("Select", 3 - graphics.getTranslateX(), this.screenHeight - 1 - graphics.getTranslateY(), 36);
                }

                // slide the minimap strip towards the selected track
                int targetX = this.selectedTrack * 60;
                // Moves 5 pixels per frame, and since every target is a multiple of 60 it lands
                // exactly, e.g. going from track 0 to 2 takes 24 frames.
                if (targetX < this.scrollX) {
                    this.scrollX -= 5;
                }

                if (targetX > this.scrollX) {
                    this.scrollX += 5;
                }

                // Same 60 by 60 window as the stage screen; translation and clip are reset
                // afterwards for the next frame.
                graphics.translate((this.screenWidth - 60) / 2, this.centerY - 38);
                graphics.clipRect(0, 0, 60, 60);
                graphics.translate(-this.scrollX, 0);
                this.minimap.drawFrame(graphics, 0);
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
        } else {
            // Menu states 2, 3 and 8 share the background, the Select label and the centred
            // SelectionList.
            this.drawBackground(graphics);
            graphics.setFont(this.smallFont);
            graphics.setColor(-3355444);
            graphics.drawString("Select", 3 - graphics.getTranslateX(), this.screenHeight - 1 - graphics.getTranslateY(), 36);
            // Only the main menu gets Exit and the scrolling description of the highlighted item.
            if (this.state != 3 && this.state != 8) {
                graphics.drawString("Exit", this.screenWidth - 4 - graphics.getTranslateX(), this.screenHeight - 1 - graphics.getTranslateY(), 40);
                // The ticker moves 6 pixels left per frame and restarts at x 150 once past -320;
                // the clip keeps it 10 pixels in from each side.
                this.titleX -= 6;
                if (this.titleX < -320) {
                    this.titleX = 150;
                }

                graphics.setColor(-12255420);
                graphics.setClip(10, 0, this.screenWidth - 20, this.screenHeight);
                graphics.drawString(MissionText.descriptions[this.menu.selected], this.titleX - graphics.getTranslateX(), this.screenHeight - 15 - graphics.getTranslateY(), 36);
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            } else {
                graphics.drawString("Main Menu", this.screenWidth - 4 - graphics.getTranslateX(), this.screenHeight - 1 - graphics.getTranslateY(), 40);
            }

            // Centres the list on screen from menuWidth and menuHeight.
            graphics.translate((this.screenWidth - this.menu.menuWidth) / 2 - graphics.getTranslateX(), (this.screenHeight - this.menu.menuHeight) / 2 - graphics.getTranslateY());
            this.menu.drawMenu(graphics);
        }

    }

    /**
     * Shared backdrop for the menu and selection screens: a dark blue fill with three stripes, the
     * bg1 image loaded on first use, a header bar with the state's title and a footer bar behind
     * the soft-key labels; it leaves the translation at the origin.
     */
    private final void drawBackground(Graphics graphics) {
        graphics.setColor(-16777104);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.backdrop == null) {
            this.backdrop = new SpriteSheet("/bg1.bin", 80, 58, 1);
        }

        graphics.setColor(-16777120);
        graphics.fillRect(0, this.screenHeight / 2 - 30, this.screenWidth, 4);
        graphics.fillRect(this.centerX, this.screenHeight / 2 - 10, this.centerX, 4);
        graphics.fillRect(0, this.screenHeight / 2 + 10, this.screenWidth, 4);
        // The backdrop image's top edge is put at the vertical middle minus 10, the same height as
        // the middle stripe.
        graphics.translate(-graphics.getTranslateX(), this.screenHeight / 2 - 10 - graphics.getTranslateY());
        this.backdrop.drawFrame(graphics, 0);
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setColor(-11184641);
        graphics.fillRect(0, 0, this.screenWidth, 14);
        graphics.setColor(-13421620);
        graphics.fillRect(0, this.screenHeight - 11, this.screenWidth, 11);
        graphics.setFont(this.boldFont);
        graphics.setColor(-6710785);
        // menuTitles is indexed by state, so every state that calls this needs an entry; a light
        // copy one pixel right sits under the black title.
        graphics.drawString(MissionText.menuTitles[this.state], 4, 3, 4 | 16);
        graphics.setColor(-16777216);
        graphics.drawString(MissionText.menuTitles[this.state], 3, 3, 4 | 16);
    }

    /**
     * Rebuilds the five-item main menu and restarts the ticker at x 150; the item order has to
     * match the state 2 cases in keyPressed and MissionText.descriptions.
     */
    private final void showMainMenu() {
        this.menu = new SelectionList(5);
        this.menu.labels[0] = "Challenge!";
        this.menu.labels[1] = "Single Race";
        this.menu.labels[2] = "Options";
        this.menu.labels[3] = "Best Time";
        this.menu.labels[4] = "Instructions";
        this.menu.layout();
        this.titleX = 150;
        this.state = 2;
    }

    /**
     * Rebuilds the race menu with Race! highlighted, refreshes the car count, clamps carIndex to
     * it and clears reverse on a locked track before entering state 3, so the menu never carries a
     * stale car or direction.
     */
    final void showRaceMenu() {
        this.menu = new SelectionList(4);
        this.menu.labels[0] = "Select Track";
        this.menu.labels[1] = "Select Car";
        this.menu.labels[2] = MissionText.opponentLevels[this.difficultyIndex];
        this.menu.labels[3] = "Race!";
        this.menu.layout();
        this.menu.selected = 3;
        this.listSize = this.midlet.game.judge.getCarCount();
        if (this.carIndex >= this.listSize) {
            this.carIndex = this.listSize - 1;
        }

        if (!this.midlet.game.judge.isUnlocked(this.selectedTrack)) {
            this.reverse = false;
        }

        this.state = 3;
    }

    /**
     * Builds the four toggles from the current game settings, in the order the state 8 key cases
     * expect.
     */
    private final void showOptionsMenu() {
        this.menu = new SelectionList(4);
        this.menu.labels[0] = this.midlet.game.soundOn ? MissionText.soundOptions[0] : MissionText.soundOptions[1];
        this.menu.labels[1] = this.midlet.game.vibrationOn ? MissionText.vibrationOptions[0] : MissionText.vibrationOptions[1];
        this.menu.labels[2] = this.midlet.game.backLightOn ? MissionText.backLightOptions[0] : MissionText.backLightOptions[1];
        this.menu.labels[3] = this.midlet.game.repeatEnabled ? MissionText.autoKeyOptions[0] : MissionText.autoKeyOptions[1];
        this.menu.layout();
        this.menu.selected = 0;
        this.state = 8;
    }

    /**
     * Prepares the track picker by loading the minimap strip if absent and setting state 4; a
     * caller showing best times sets its own state afterwards.
     */
    private final void showTrackPreview() {
        if (this.minimap == null) {
            this.minimap = new SpriteSheet("/minimap.bin", 360, 60, 1, (short)-1, (short)0);
        }

        this.state = 4;
        // Entering the track picker clears reverse on a locked track.
        if (!this.midlet.game.judge.isUnlocked(this.selectedTrack)) {
            this.reverse = false;
        }

    }

    /**
     * Enters car select with listSize from getCarCount and carIndex clamped to the last car, e.g.
     * carIndex 4 with three cars becomes 2.
     */
    private final void showCarSelect() {
        this.state = 5;
        this.listSize = this.midlet.game.judge.getCarCount();
        if (this.carIndex >= this.listSize) {
            this.carIndex = this.listSize - 1;
        }

    }

    /**
     * Current list for states 2, 3 and 8, replaced by each menu builder.
     */
    SelectionList menu;
    /**
     * Strip of six track maps, 360 by 60; loaded when needed and set to null when leaving the
     * screens that show it.
     */
    SpriteSheet minimap = null;
    SpriteSheet logo = null;
    SpriteSheet titleSprite = null;
    SpriteSheet backdrop = null;
    /**
     * Fade overlay for state 0, made again on each fading frame and dropped on entering state 1.
     */
    Image drawImage;
    long lastTime;
    /**
     * Intro timer in milliseconds: falls from 0 to below -1000, then rises to 500 once scrollDir
     * becomes 1.
     */
    int scrollOffset = 0;
    int scrollDir = -1;
    /**
     * Paints since the current intro stage began; state 1 loads images at 1 and accepts keys from
     * 2.
     */
    int frameCount = 0;
    /**
     * Track index 0..5; reversed running is kept separately in reverse.
     */
    int selectedTrack = 0;
    boolean reverse = false;
    /**
     * Laps for a single race, 1..9.
     */
    int laps = 5;
    int rivalCount;
    /**
     * Offset into the minimap strip; starts from selectedTrack, which is 0 here, and moves 5
     * pixels per frame toward selectedTrack*60.
     */
    int scrollX = this.selectedTrack * 60;
    int carIndex;
    int animTick = 0;
    /**
     * Highlighted row of the track picker: 0 track, 1 direction, 2 laps.
     */
    int subSelect = 0;
    /**
     * Number of selectable cars, from getCarCount for single races and getRank for challenges;
     * carIndex is kept below it.
     */
    int listSize;
    byte mode;
    /**
     * Opponent level 0..2, shown through MissionText.opponentLevels.
     */
    int difficultyIndex = 0;
    MapLoader loader;
    /**
     * Loading bar length 0..140, stepped by paint.
     */
    int loadProgress = 0;
    /**
     * x position of the main menu description ticker.
     */
    int titleX;
    /**
     * Screen state code read by both keyPressed and paint.
     */
    int state;
    /**
     * Stat bar colours in row order: opaque red, yellow and green.
     */
    static final int[] barColors = new int[]{-65536, -256, -16711936};
    /**
     * Pulsing colour levels for blinking text, arrows and the loading screen, each kept within
     * 50..255.
     */
    int redLevel = 50;
    int greenLevel = 50;
    int blueLevel = 50;
    /**
     * Per-paint steps of the three levels; the sign flips at each bound.
     */
    int redStep = 11;
    int greenStep = 5;
    int blueStep = 7;
    int reserved = 0;
    /**
     * Cleared before each load starts; the loading branch of paint starts the race once it turns
     * true.
     */
    boolean loadFinished = false;
}

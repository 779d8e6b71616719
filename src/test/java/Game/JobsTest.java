/*
 * Runs each player-facing path end to end: startup, a Challenge! stage, a single race, lap
 * counting, rivals driving alone, pause, options, best times, instructions and saving on exit.
 * Each test starts a fresh MIDlet in the headless emulator through Phone. Phone stops the
 * canvases' frame threads, so only the test's key presses and painted frames move the game.
 * Preconditions such as stage progress or best times are written straight into fields, and results
 * are read back from state numbers and fields.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** One test for each job the game offers, driven through the game's own canvases. */
public class JobsTest {

    @Test
    public void startShowsSplashThenTitleThenMainMenu() {
        GameMIDlet midlet = start();
        GameCanvas2 menu = midlet.menuScreen;
        assertEquals(0, menu.state);
        // The splash is timed from menu.lastTime, so each splash call pretends that many
        // milliseconds have passed. After the first 1001 ms, a further 250 + 251 = 501 ms reaches
        // the title, as in mainMenu.
        splash(menu, 1001);
        splash(menu, 250);
        assertNotNull("the logo fades out under a white overlay", menu.drawImage);
        splash(menu, 251);
        assertEquals(1, menu.state);
        menu.keyPressed(Canvas.KEY_NUM5);
        paint(menu);
        paint(menu);
        // The first key arrives before the two title frames are painted. After those paints, this
        // key opens state 2.
        menu.keyPressed(Canvas.KEY_NUM5);
        assertEquals(2, menu.state);
        assertNotNull("a key before the second title frame waits for the race images", midlet.game.smallTitleSheet);
        assertArrayEquals(new String[]{"Challenge!", "Single Race", "Options", "Best Time", "Instructions"}, menu.menu.labels);
    }

    @Test
    public void challengeStageIsRacedJudgedRewardedAndAdvanced() throws InterruptedException {
        GameMIDlet midlet = mainMenu();
        Stage judge = midlet.game.judge;
        // maxStage 5 lets RIGHT move the stage picker from 4 to 5. Slot 4 is track 2's race time
        // (slot 2 * track); it is set above any finish so that the race replaces it.
        judge.maxStage = 5;
        judge.stage = 4;
        midlet.bestTimes[4] = 6000000;
        keys(midlet, FIRE, RIGHT);
        paint(midlet.menuScreen);
        assertEquals(7, midlet.menuScreen.state);
        assertEquals(5, judge.stage);
        keys(midlet, FIRE);
        paint(midlet.menuScreen);
        assertEquals(9, midlet.menuScreen.state);
        assertEquals(2, midlet.menuScreen.listSize);
        keys(midlet, FIRE);
        RaceScreen race = race(midlet);
        assertEquals(2, race.levelId);
        assertTrue(race.flipped);
        assertEquals(3, race.track.lapCount);
        assertEquals(3, race.rivalCount);
        finish(race);
        assertEquals(4, race.state);
        // FIRE steps through the result states: 4 at the finish, 5 with the verdict, and 7 for the
        // unlock. The last press advances the stage to 6 and raises maxStage with it.
        race.keyPressed(FIRE);
        assertEquals(5, race.state);
        assertTrue("place " + race.rank, race.passed);
        race.keyPressed(FIRE);
        assertEquals("the reverse of Wild 2 is unlocked", 7, race.state);
        assertEquals(1, race.rewardIndex);
        race.keyPressed(FIRE);
        assertEquals(6, judge.stage);
        assertEquals(6, judge.maxStage);
        assertTrue(midlet.bestTimes[4] < 6000000);
        assertEquals(7, midlet.menuScreen.state);
    }

    @Test
    public void singleRaceTakesTheMenusSettingsAndSavesBestTimes() throws InterruptedException {
        GameMIDlet midlet = mainMenu();
        // 30 is the stage that advanceStage stops at, so the reversed track is open. Track 3's
        // slots 6 and 7 start above any result.
        midlet.game.judge.maxStage = 30;
        midlet.bestTimes[6] = midlet.bestTimes[7] = 6000000;
        keys(midlet, DOWN, FIRE, UP, UP, FIRE, RIGHT, FIRE, UP, FIRE);
        assertEquals("Opponents: Amateur", midlet.menuScreen.menu.labels[2]);
        keys(midlet, RIGHT_SOFT);
        RaceScreen race = singleRace(midlet, 3, true, 1);
        assertEquals(3, race.levelId);
        assertTrue(race.flipped);
        assertEquals(1, race.track.lapCount);
        assertEquals("car 1", 3, race.player.spriteBase);
        assertEquals(3, race.rivalCount);
        assertEquals("Amateur rivals", 90, race.rivals[1].speedCap);
        finish(race);
        assertEquals(4, race.state);
        // KEY_NUM0 saves the race time and best lap into slots 2 * 3 and 2 * 3 + 1.
        race.keyPressed(Canvas.KEY_NUM0);
        assertEquals(race.elapsedTime, midlet.bestTimes[6]);
        assertEquals(race.player.bestLap, midlet.bestTimes[7]);
        assertEquals(3, midlet.menuScreen.state);
    }

    @Test
    public void lapsCountOnlyInCheckpointOrderAndTheRaceEndsAfterThem() throws InterruptedException {
        RaceScreen race = singleRace(mainMenu(), 0, false, 2);
        Car player = race.player;
        TrackMap track = race.track;
        // The last checkpoint is the start line. Each leg is capped at 300 frames, so a car that
        // never arrives cannot hang the test.
        int startLine = track.checkpointCount - 1;
        for (int shuttle = 0; shuttle < 5; shuttle++) {
            for (int i = 0; i < 300 && !track.inCheckpoint(0, player.posX, player.posY); i++) {
                drive(race, 0);
            }
            for (int i = 0; i < 300 && !track.inCheckpoint(startLine, player.posX, player.posY); i++) {
                drive(race, startLine);
            }
        }
        assertEquals("to the first corner and back, five times", 1, player.lap);
        long wrongWay = 0;
        int checkpoint = 0;
        // Drives towards backCheckpoint until currentCheckpoint falls from a non-zero value to 0,
        // meaning the car has gone round backwards. The longest wrongWayTime seen is kept.
        for (int i = 0; i < 2000 && !(checkpoint != 0 && player.currentCheckpoint == 0); i++) {
            checkpoint = player.currentCheckpoint;
            drive(race, player.backCheckpoint);
            wrongWay = Math.max(wrongWay, player.wrongWayTime);
        }
        assertEquals("round the wrong way", 0, player.currentCheckpoint);
        assertEquals(1, player.lap);
        assertTrue("Wrong Direction! shows", wrongWay > 500);
        for (int i = 0; i < 2000 && player.lap == 1; i++) {
            drive(race, player.currentCheckpoint);
        }
        assertEquals(2, player.lap);
        assertEquals(1, race.state);
        for (int i = 0; i < 2000 && player.lap == 2 && race.state == 1; i++) {
            drive(race, player.currentCheckpoint);
        }
        assertEquals("over after the second lap", 4, race.state);
    }

    @Test
    public void rivalsLapByThemselvesBothWays() throws InterruptedException {
        for (int track = 2; track <= 4; track++) {
            for (int reverse = 0; reverse < 2; reverse++) {
                GameMIDlet midlet = mainMenu();
                midlet.game.judge.maxStage = 30;
                RaceScreen race = singleRace(midlet, track, reverse == 1, 5);
                // the player's car waits in the infield, out of the rivals' way
                race.player.posX = (race.track.cpXRanges[0][0] + race.track.cpXRanges[1][1] + 1) * 35 / 2;
                race.player.posY = (race.track.cpYRanges[1][0] + race.track.cpYRanges[2][1] + 1) * 35 / 2;
                // 2500 frames of 66 ms make 165 s of race. Only the rivals are stepped, each
                // choosing its heading before its update.
                for (int frame = 0; frame < 2500; frame++) {
                    for (ComputerCar rival : race.rivals) {
                        rival.chooseDirection();
                        rival.update(66);
                    }
                }
                for (ComputerCar rival : race.rivals) {
                    assertTrue("track " + track + " reverse " + reverse + ": lap " + rival.lap, rival.lap >= 3);
                }
            }
        }
    }

    @Test
    public void pauseLeavesThePausedTimeOutAndExitReturnsToTheMenu() throws InterruptedException {
        GameMIDlet midlet = mainMenu();
        RaceScreen race = singleRace(midlet, 2, false, 5);
        drive(race, 0);
        midlet.pauseApp();
        midlet.startApp();
        assertSame("the host's pause and resume keep the race", race, midlet.game);
        assertEquals("and pause it", 3, race.state);
        race.keyPressed(LEFT_SOFT);
        assertEquals(1, race.state);
        race.keyPressed(RIGHT_SOFT);
        assertEquals(3, race.state);
        int y = race.player.posY;
        long start = race.countdownStart, lap = race.player.lapStartTime, rivalLap = race.rivals[2].lapStartTime;
        frame(race, 66);
        assertEquals("nothing moves while paused", y, race.player.posY);
        // Moving pauseStart back by 5000 ms makes the pause look five seconds long. On resume,
        // countdownStart and every lapStartTime shift by the same amount, so the paused time is
        // left out of the race and lap times.
        race.pauseStart -= 5000;
        race.keyPressed(LEFT_SOFT);
        assertEquals(1, race.state);
        assertTrue(race.countdownStart - start >= 5000);
        assertEquals(race.countdownStart - start, race.player.lapStartTime - lap);
        assertEquals(race.countdownStart - start, race.rivals[2].lapStartTime - rivalLap);
        race.keyPressed(RIGHT_SOFT);
        race.keyPressed(RIGHT_SOFT);
        quiet(midlet);
        assertEquals(3, midlet.menuScreen.state);
        assertSame(midlet.menuScreen, shown(midlet, midlet.menuScreen));
    }

    @Test
    public void optionsToggleTheirFlagsAndAutoKeyRepeatsHeldKeys() throws InterruptedException {
        GameMIDlet midlet = mainMenu();
        RaceScreen game = midlet.game;
        game.soundOn = game.vibrationOn = game.backLightOn = game.repeatEnabled = true;
        // DOWN DOWN FIRE opens options. After that, each FIRE toggles the selected flag and each
        // DOWN moves on, so all four flags switch off once.
        keys(midlet, DOWN, DOWN, FIRE, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE);
        assertEquals(8, midlet.menuScreen.state);
        assertArrayEquals(new String[]{"Sound: Off", "Virbation: Off", "Back Light: Off", "Auto Key: Off"}, midlet.menuScreen.menu.labels);
        assertFalse(game.soundOn || game.vibrationOn || game.backLightOn || game.repeatEnabled);
        keys(midlet, RIGHT_SOFT);
        RaceScreen race = singleRace(midlet, 0, false, 5);
        // RIGHT is pressed and never released; ten frames of 66 ms last 660 ms.
        race.keyPressed(RIGHT);
        for (int i = 0; i < 10; i++) {
            frame(race, 66);
        }
        assertEquals("held key, Auto Key off", 1, race.player.direction);
        race.repeatEnabled = true;
        for (int i = 0; i < 10; i++) {
            frame(race, 66);
        }
        // In 660 ms, one turn every 200 ms gives 3 more turns, so the direction goes from 1 to 4.
        assertEquals("held key, Auto Key on: a turn each 200 ms", 4, race.player.direction);
    }

    @Test
    public void bestTimeSkipsTracksWithoutRecordAndSaysNoRecordWithoutAny() {
        GameMIDlet midlet = mainMenu();
        java.util.Arrays.fill(midlet.bestTimes, 6000000);
        keys(midlet, UP, UP, FIRE);
        assertEquals(6, midlet.menuScreen.state);
        paint(midlet.menuScreen);
        assertTrue("No Record", whiteAcross(GameCanvas.centerY + 5));
        // Slot 6 is track 3's race time, and 61000 ms would show as 1:01.00. The screen then
        // selects track 3, skipping the tracks that still have no record.
        midlet.bestTimes[3 * 2] = 61000;
        paint(midlet.menuScreen);
        assertEquals(3, midlet.menuScreen.selectedTrack);
        assertFalse(whiteAcross(GameCanvas.centerY + 5));
    }

    /** Whether a screen row holds white pixels across the middle, as the "No Record" text does. */
    private static boolean whiteAcross(int y) {
        // Samples 60 pixels centred on centerX in one row of the screen image. Alpha is masked
        // off, and a single pure white pixel makes the result true.
        int[] row = new int[60];
        screen.getRGB(row, 0, 60, GameCanvas.centerX - 30, y, 60, 1);
        for (int pixel : row) {
            if ((pixel & 0xFFFFFF) == 0xFFFFFF) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void instructionsShowInstTxtAndFinishReturnsToTheMenu() throws InterruptedException {
        GameMIDlet midlet = mainMenu();
        keys(midlet, UP, FIRE);
        assertSame(midlet.instructionForm, shown(midlet, midlet.instructionForm));
        String text = ((StringItem) midlet.instructionForm.get(0)).getText();
        assertTrue(text, text.startsWith("Challenge! takes you through 30 stages") && text.endsWith("leaves the race."));
        midlet.commandAction(midlet.finishCommand, midlet.instructionForm);
        quiet(midlet);
        assertEquals(2, midlet.menuScreen.state);
        assertSame(midlet.menuScreen, shown(midlet, midlet.menuScreen));
    }

    @Test
    public void exitSavesOptionsProgressAndBestTimesForTheNextStart() {
        GameMIDlet midlet = mainMenu();
        midlet.game.soundOn = false;
        midlet.game.vibrationOn = true;
        midlet.game.backLightOn = true;
        midlet.game.repeatEnabled = false;
        midlet.game.judge.maxStage = 12;
        midlet.bestTimes[5] = 12345;
        // The host runs with a file-backed record store. The next start reads the saved values
        // back, and its stage begins at maxStage.
        keys(midlet, RIGHT_SOFT);
        GameMIDlet next = start();
        assertNotSame(midlet, next);
        assertFalse(next.game.soundOn);
        assertTrue(next.game.vibrationOn && next.game.backLightOn);
        assertFalse(next.game.repeatEnabled);
        assertEquals(12, next.game.judge.maxStage);
        assertEquals(12, next.game.judge.stage);
        assertEquals(12345, next.bestTimes[5]);
    }
}

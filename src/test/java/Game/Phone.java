package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, in this JVM, and drives its canvases with
 * the phone's keys and with frames of a set length.
 */
class Phone {
    /**
     * Key codes as the canvases receive them. -6 and -7 are the soft keys of the full-screen
     * canvases.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static Image screen;

    /** A new start of the MIDlet, as the host does it. */
    static GameMIDlet start() {
        // With file record stores, the next start reads what an exit saved. The system class
        // loader puts the MIDlet in this JVM, so tests can read its fields.
        Headless.main(new String[]{"--rms", "file", "--usesystemclassloader", "Game.GameMIDlet"});
        screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        quiet(GameCanvas.midlet);
        return GameCanvas.midlet;
    }

    /** Stops the canvases' own frame threads, so that only the test paints. */
    static void quiet(GameMIDlet midlet) {
        midlet.menuScreen.stopThread();
        midlet.game.stopThread();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
    }

    /** What the phone shows, once the host has carried out the MIDlet's last setCurrent. */
    static Displayable shown(GameMIDlet midlet, Displayable expected) throws InterruptedException {
        // Waits at most 100 × 20 ms, which is 2 s. On timeout it returns whatever is shown, so the
        // caller's assertSame can report it.
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() != expected; i++) {
            Thread.sleep(20);
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    static void paint(GameCanvas2 menu) {
        menu.paint(screen.getGraphics());
    }

    /** Paints the splash as if the given milliseconds had passed since its last frame. */
    static void splash(GameCanvas2 menu, int millis) {
        // Backdating the last frame time gives the elapsed time without sleeping.
        menu.lastTime -= millis;
        paint(menu);
    }

    /** A new start, past the splash and the title, on the main menu. */
    static GameMIDlet mainMenu() {
        GameMIDlet midlet = start();
        // 1001 and 501 ms pass the splash and its fade. Then come two title frames, and FIRE opens
        // the main menu.
        splash(midlet.menuScreen, 1001);
        splash(midlet.menuScreen, 501);
        paint(midlet.menuScreen);
        paint(midlet.menuScreen);
        keys(midlet, FIRE);
        return midlet;
    }

    /** Presses keys on the menu canvas, one after the other. */
    static void keys(GameMIDlet midlet, int... codes) {
        for (int code : codes) {
            midlet.menuScreen.keyPressed(code);
        }
    }

    /** From the main menu, sets up a single race in the race menu's pickers and starts it. */
    static RaceScreen singleRace(GameMIDlet midlet, int track, boolean reverse, int laps) throws InterruptedException {
        keys(midlet, DOWN, FIRE, UP, UP, UP, FIRE);
        for (int i = 0; i < track; i++) {
            keys(midlet, RIGHT);
        }
        keys(midlet, DOWN);
        if (reverse) {
            keys(midlet, RIGHT);
        }
        keys(midlet, DOWN);
        // The laps picker starts at the menu's value and LEFT lowers it by one, so a larger count
        // cannot be asked for.
        for (int i = midlet.menuScreen.laps; i > laps; i--) {
            keys(midlet, LEFT);
        }
        keys(midlet, FIRE, FIRE);
        return race(midlet);
    }

    /** Waits for the track to load, then lets the menu start the race and its countdown end. */
    static RaceScreen race(GameMIDlet midlet) throws InterruptedException {
        // The track loads on its own thread, and joining it lets the next paint start the race.
        midlet.menuScreen.loader.join();
        paint(midlet.menuScreen);
        RaceScreen race = midlet.game;
        quiet(midlet);
        // Skips the 3000 ms countdown.
        race.countdownStart -= 3000;
        frame(race, 0);
        return race;
    }

    /** One frame of the race, drawn as if the given milliseconds had passed since the last. */
    static void frame(RaceScreen race, int millis) {
        race.lastFrameTime = System.currentTimeMillis() - millis;
        race.paint(screen.getGraphics());
    }

    /** Steers the player with the arrow keys towards the centre of a checkpoint, for one frame. */
    static void drive(RaceScreen race, int checkpoint) {
        Car player = race.player;
        TrackMap track = race.track;
        // This is the centre of an inclusive cell range, with cells of 35 units. For cells 2 to 4:
        // (2 + 4 + 1) × 35 / 2 = 122.
        int dx = (track.cpXRanges[checkpoint][0] + track.cpXRanges[checkpoint][1] + 1) * 35 / 2 - player.posX;
        int dy = (track.cpYRanges[checkpoint][0] + track.cpYRanges[checkpoint][1] + 1) * 35 / 2 - player.posY;
        // Directions run 0 to 11 clockwise: 0 is up, 3 right, 6 down and 9 left. The larger of dx
        // and dy picks the axis.
        int want = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 3 : 9) : (dy > 0 ? 6 : 0);
        while (player.direction != want) {
            // Turns the shorter way. From 9 to 0, (0 - 9 + 12) % 12 = 3, so RIGHT.
            int key = (want - player.direction + 12) % 12 <= 6 ? RIGHT : LEFT;
            race.keyPressed(key);
            race.keyReleased(key);
        }
        frame(race, 66);
    }

    /** Drives the player round the track until the race is over. */
    static void finish(RaceScreen race) {
        // 20000 frames of 66 ms cap the drive at 22 minutes of race time.
        for (int i = 0; i < 20000 && race.state == 1; i++) {
            drive(race, race.player.currentCheckpoint);
        }
    }
}

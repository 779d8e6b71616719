package Game;

/**
 * Loads the minimap sheet and the track map off the UI thread, then sets menuScreen.loadFinished
 * so the caller can tell loading has finished.
 */
public class MapLoader extends Thread {
    GameCanvas2 menuScreen;
    RaceScreen game;

    public MapLoader(RaceScreen gameIn, GameCanvas2 menuScreenIn) {
        this.game = gameIn;
        this.menuScreen = menuScreenIn;
    }

    public final void run() {
        this.game.minimap = new SpriteSheet("/minimapalpha.bin", 40, 40, 6, (short) 24576, (short) 0);
        this.game.minimap.releaseFramesExcept(this.menuScreen.selectedTrack);
        this.game.track.load(this.menuScreen.selectedTrack, this.menuScreen.reverse);
        // Set last, so a reader of loadFinished only sees it true once minimap and track are both
        // populated.
        this.menuScreen.loadFinished = true;
        System.out.println("Loader finished");
    }
}

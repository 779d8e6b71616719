package Game;

/**
 * Loads the minimap sheet and the track map off the UI thread, then sets resources.loadStarted so
 * the caller can tell loading has finished.
 */
public class MapLoader extends Thread {
    GameCanvas2 resources;
    RaceScreen state;

    public MapLoader(RaceScreen stateIn, GameCanvas2 resourcesIn) {
        this.state = stateIn;
        this.resources = resourcesIn;
    }

    public final void run() {
        this.state.background = new SpriteSheet("/minimapalpha.bin", 40, 40, 6, (short) 24576, (short) 0);
        this.state.background.releaseFramesExcept(this.resources.selectedTrack);
        this.state.track.load(this.resources.selectedTrack, this.resources.reverse);
        // Set last, so a reader of loaded only sees it true once background and track are both
        // populated.
        this.resources.loadStarted = true;
        System.out.println("Loader finished");
    }
}

/*
 * Loads shipped maps and checks cellCost and inCheckpoint on them, in units where a cell is 35
 * wide. cellCost is negative on walls, 100 on road and -100 in the infield; edge tiles are wall on
 * one half. Whether tile 16 counts as road depends on the track.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The tile and checkpoint rules, on the shipped maps (cells are 35 units). */
public class TrackMapTest {

    /**
     * Each call starts a new MIDlet and reloads that game's TrackMap.
     */
    private static TrackMap load(int track, boolean reverse) {
        TrackMap map = Phone.start().game.track;
        map.load(track, reverse);
        return map;
    }

    @Test
    public void wallsRoadAndHalfRoadEdges() {
        TrackMap map = load(2, false);
        assertTrue("corner wall", map.cellCost(20, 20) < 0);
        assertTrue("left edge: wall on its left half", map.cellCost(10, 200) < 0);
        assertTrue("left edge: road on its right half", map.cellCost(20, 200) >= 0);
        assertEquals(100, map.cellCost(70, 200));
        assertEquals("infield", -100, map.cellCost(7 * 35, 9 * 35));
    }

    @Test
    public void tile16IsRoadOnlyInTheSecondRoadSet() {
        TrackMap map = load(2, false);
        map.mapData[5][2] = 16;
        assertTrue(map.cellCost(2 * 35 + 5, 5 * 35 + 5) >= 0);
        map = load(0, false);
        map.mapData[5][2] = 16;
        assertEquals(-100, map.cellCost(2 * 35 + 5, 5 * 35 + 5));
    }

    @Test
    public void checkpointsAreInclusiveCellRanges() {
        TrackMap map = load(2, false);
        // Checkpoint 4 covers columns 0 to 3 of row 9. x = 3 * 35 + 34 = 139 is the last unit
        // inside it, while x = 140, row 10 and y = 314 all fall outside.
        assertTrue("start row: columns 0-3 of row 9", map.inCheckpoint(4, 3 * 35 + 34, 9 * 35));
        assertFalse(map.inCheckpoint(4, 4 * 35, 9 * 35));
        assertFalse(map.inCheckpoint(4, 35, 10 * 35));
        assertFalse(map.inCheckpoint(4, 35, 9 * 35 - 1));
    }

    @Test
    public void aReversedTrackTakesTheGridAndCheckpointsSixOn() {
        TrackMap map = load(2, true);
        assertEquals(70, map.startX);
        assertEquals(299, map.startY);
        assertTrue("first the bottom left corner", map.inCheckpoint(0, 35, 16 * 35));
    }
}

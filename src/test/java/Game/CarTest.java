/*
 * Runs Car.update for single 66 ms frames on cars taken from a forward five-lap race on track 2.
 * The moving helper overwrites a car's position, heading and velocity before each frame, so every
 * case starts from exact numbers and not from the race's own motion.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

/** A car against the walls and against another car, one frame of 66 ms at a time. */
public class CarTest {

    /**
     * Changes the car in place and returns it, with speedMagnitude recomputed so that it agrees
     * with the new velocity.
     */
    private static Car moving(Car car, int x, int y, int direction, int velX, int velY) {
        car.posX = x;
        car.posY = y;
        car.direction = direction;
        car.velX = velX;
        car.velY = velY;
        car.speedMagnitude = Car.approxMagnitude(velX, velY);
        return car;
    }

    @Test
    public void theWallsEdgeHalvesTheSpeedCapAndTheWallStopsTheCar() throws InterruptedException {
        RaceScreen race = Phone.singleRace(Phone.mainMenu(), 2, false, 5);
        // Heading 9 points left, the heading Phone.drive picks for a negative dx.
        Car car = moving(race.player, 25, 200, 9, -100, 0);
        car.update(66);
        assertEquals("onto the edge of the left wall", 19, car.posX);
        assertEquals(car.speedCap / 2, car.speedMagnitude);
        // From 22, the same frame would end six units further left, on the wall half of the edge
        // cell that TrackMapTest describes. The car therefore stays at 22, and its speed again
        // drops to half the cap.
        moving(car, 22, 200, 9, -100, 0);
        car.update(66);
        assertEquals(22, car.posX);
        assertEquals(car.speedCap / 2, car.speedMagnitude);
    }

    @Test
    public void aPlayerStoppedOnTheCentreOfItsNextCheckpointKeepsRacing() throws InterruptedException {
        RaceScreen race = Phone.singleRace(Phone.mainMenu(), 2, false, 5);
        TrackMap track = race.track;
        // a track whose first two checkpoints cover the same cells
        track.cpXRanges[1] = track.cpXRanges[0];
        track.cpYRanges[1] = track.cpYRanges[0];
        // (lo + hi + 1) * 35 / 2 is the centre of an inclusive cell range. For example, cells 2 to
        // 4 give 7 * 35 / 2 = 122.
        Car car = moving(race.player, (track.cpXRanges[0][0] + track.cpXRanges[0][1] + 1) * 35 / 2, (track.cpYRanges[0][0] + track.cpYRanges[0][1] + 1) * 35 / 2, 0, 0, 0);
        car.thrust = 0;
        car.update(66);
        assertEquals(1, car.currentCheckpoint);
        assertEquals(0, car.wrongWayTime);
    }

    @Test
    public void aCarRunningIntoAnotherStaysAndPushesIt() throws InterruptedException {
        RaceScreen race = Phone.singleRace(Phone.mainMenu(), 2, false, 5);
        Car rival = moving(race.rivals[0], 100, 200, 0, 0, 0);
        Car car = moving(race.player, 100, 215, 0, 0, -90);
        car.update(66);
        assertEquals(215, car.posY);
        // A third of -90 is -30, which lies inside this window.
        assertTrue("a third of its speed kept: " + car.velY, car.velY < -25 && car.velY > -40);
        assertEquals(car.velY, rival.velY);
    }
}

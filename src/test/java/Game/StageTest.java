/*
 * Stage indices count from zero, so at(0, 0) is stage 1. isTargetMet takes a place and a time in
 * milliseconds: time stages need strictly less than the target, and place stages need at most the
 * place. advanceStage raises maxStage only when the stage passes it, and it holds the stage at 29.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

public class StageTest {

    private static Stage at(int stage, int maxStage) {
        Stage judge = new Stage();
        judge.stage = (byte) stage;
        judge.maxStage = (byte) maxStage;
        return judge;
    }

    @Test
    public void timeStagesNeedLessThanTheTargetTimeAndPlaceStagesAtMostThePlace() {
        // The target is 135000 ms, so 134999 passes and 135000 fails whatever the place.
        assertTrue("stage 1: 2:15.00", at(0, 0).isTargetMet(4, 134999));
        assertFalse(at(0, 0).isTargetMet(1, 135000));
        assertTrue("stage 3: 2nd place", at(2, 2).isTargetMet(2, 999999));
        assertFalse(at(2, 2).isTargetMet(3, 1));
    }

    @Test
    public void advancingRaisesMaxStageOnlyPastItAndStopsOnTheLastStage() {
        Stage judge = at(3, 10);
        judge.advanceStage();
        assertEquals(4, judge.stage);
        assertEquals("replaying an earlier stage", 10, judge.maxStage);
        judge = at(29, 29);
        judge.advanceStage();
        assertEquals(30, judge.maxStage);
        assertEquals(29, judge.stage);
        assertEquals("the sixth car", 6, judge.getCarCount());
    }

    @Test
    public void carsFollowTheStageMilestones() {
        assertEquals(1, at(1, 1).getRank());
        assertEquals(2, at(2, 2).getRank());
        assertEquals(6, at(29, 29).getRank());
    }

    @Test
    public void rewardsComeFromTheStageAfterMaxStage() {
        // At maxStage 1, the reward comes from index 2, which is stage 3.
        assertEquals("stage 3 brings the second car", 1, at(1, 1).rankIndexOfStage());
        assertEquals(-1, at(1, 1).unlockIndex());
        assertEquals("stage 5 unlocks Wild 1 reversed", 0, at(3, 3).unlockIndex());
        assertEquals(-1, at(3, 3).rankIndexOfStage());
    }

    @Test
    public void aTrackReversesOnceMaxStageReachesItsUnlockStage() {
        // The unlock stage of track 0 is index 4, the stage 5 named in
        // rewardsComeFromTheStageAfterMaxStage.
        assertFalse(at(3, 3).isUnlocked(0));
        assertTrue(at(4, 4).isUnlocked(0));
        assertFalse(at(4, 4).isUnlocked(1));
    }
}

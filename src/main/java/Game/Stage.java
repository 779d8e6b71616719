/*
 * Holds campaign progress: stage is the stage being played and maxStage the highest reached. The
 * static tables give each of the 30 stages its track, rival count, mode, laps and target, and the
 * two milestone tables derive ranks and unlocks from stage or maxStage.
 */
package Game;

public class Stage {

    byte maxStage = 0;
    byte stage = 0;
    static final byte[] stageTracks = {
        2, 0, 2, 1, 3, 8, 6, 4, 9, 0,
        7, 2, 3, 1, 5, 10, 6, 8, 9, 11,
        0, 7, 4, 2, 5, 2, 11, 10, 8, 6
    };
    static final byte[] stageRivals = {
        0, 0, 2, 0, 2, 3, 0, 3, 3, 0,
        0, 3, 3, 0, 0, 3, 0, 3, 3, 0,
        0, 0, 4, 4, 0, 4, 0, 4, 4, 0
    };
    static final byte[] stageModes = {
        0, 0, 1, 0, 1, 1, 0, 1, 1, 0,
        0, 1, 1, 0, 0, 1, 0, 1, 1, 0,
        0, 0, 1, 1, 0, 1, 0, 1, 1, 0
    };
    static final byte[] stageLaps = {
        2, 3, 3, 3, 3, 3, 3, 4, 4, 4,
        4, 4, 4, 4, 4, 5, 5, 6, 6, 5,
        5, 5, 7, 7, 5, 7, 5, 7, 7, 5
    };
    // Seconds where stageModes is 0, finishing place otherwise
    static final short[] targetTimes = {
        135, 165, 2, 150, 2, 2, 135, 2, 2, 168,
        155, 2, 2, 150, 205, 1, 194, 1, 1, 245,
        190, 172, 1, 1, 230, 1, 222, 1, 1, 165
    };
    /**
     * The stage counts at which each rank begins; getRank returns the position plus one.
     */
    static final byte[] rankMilestones = {
        0, 2, 9, 16, 23, 27
    };
    static final byte[] unlockStages = {
        4, 6, 11, 17, 20, 25
    };

    /**
     * The sixth car appears only after all 30 stages are cleared.
     */
    final int getCarCount() {
        if (maxStage >= 30) {
            return 6;
        }
        return 5;
    }

    /**
     * Searches from the top milestone down, so stage 10 first passes milestone 9 and gets rank 3.
     */
    final int getRank() {
        for (int i = rankMilestones.length - 1; i >= 0; i--) {
            if (stage >= rankMilestones[i]) {
                return i + 1;
            }
        }
        return 1;
    }

    final boolean isUnlocked(int index) {
        return maxStage >= unlockStages[index];
    }

    /**
     * Time mode compares milliseconds, so stage 0 needs a time under 135000. Place mode needs a
     * rank no worse than the target, such as 2nd or better on stage 2.
     */
    final boolean isTargetMet(int rank, long raceTime) {
        if (stageModes[stage] == 0) {
            return raceTime < Stage.targetTimes[stage] * 1000;
        } else {
            return rank <= targetTimes[stage];
        }
    }

    /**
     * maxStage can reach 30 while stage stays at 29, the last table index; getCarCount tests for
     * that 30.
     */
    final void advanceStage() {
        stage++;
        if (stage > maxStage) {
            maxStage = stage;
        }
        if (stage >= 30) {
            stage = 29;
        }
    }

    /**
     * Matches maxStage + 1, the count the next advance would reach, so maxStage 8 gives index 2;
     * any other value gives -1.
     */
    final int rankIndexOfStage() {
        for (int i = 0; i < rankMilestones.length; i++) {
            if (maxStage + 1 == rankMilestones[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The same test against unlockStages: maxStage 3 gives index 0, the unlock at stage 4.
     */
    final int unlockIndex() {
        for (int i = 0; i < unlockStages.length; i++) {
            if (maxStage + 1 == unlockStages[i]) {
                return i;
            }
        }
        return -1;
    }

    final String getTargetText() {
        if (stageModes[stage] == 0) {
            return "Target: " + RaceScreen.formatTime(Stage.targetTimes[stage] * 1000);
        } else {
            // Place targets index ordinalSuffixes by place - 1.
            return "Target: " + Stage.targetTimes[stage] + MissionText.ordinalSuffixes[Stage.targetTimes[stage] - 1] + " place";
        }
    }
}

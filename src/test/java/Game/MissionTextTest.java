/*
 * getGoalText turns a goal type, a lap or place count and a target into two lines, with null when
 * one line is enough. For example, the time target 135 s becomes 2:15.00.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

public class MissionTextTest {

    @Test
    public void goalsOfTimePlaceAndOvertakeStages() {
        assertArrayEquals(new String[]{"Complete 2 laps", "within 2:15.00"}, MissionText.getGoalText((byte) 0, (byte) 2, (short) 135));
        assertArrayEquals(new String[]{"Win the Racing!", null}, MissionText.getGoalText((byte) 1, (byte) 7, (short) 1));
        assertArrayEquals(new String[]{"Be the 1st or", "2nd place"}, MissionText.getGoalText((byte) 1, (byte) 3, (short) 2));
        assertArrayEquals(new String[]{"Overtake the opponent", null}, MissionText.getGoalText((byte) 2, (byte) 3, (short) 0));
    }
}

/*
 * formatTime writes milliseconds as m:ss.hh, dropping the last digit, so 5079 gives 05.07.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

public class RaceScreenTest {

    @Test
    public void timesAreMinutesSecondsAndHundredthsPadded() {
        assertEquals("0:05.07", RaceScreen.formatTime(5079));
        assertEquals("12:34.56", RaceScreen.formatTime(754560));
    }
}

/*
 * Static display strings for track names, menu titles and on/off option labels, plus a builder
 * that turns a mission's mode fields into up to two lines of goal text.
 */
package Game;

public class MissionText {
    static final String[] trackNames = new String[]{"Wild 1", "Wild 2", "Completition 1", "Completition 2", "Completition 3",
    "Wild 3"};

    static final String[] descriptions = new String[]{"Test your racing skills with 30 stages of time mode and competition mode",
    "Select your favourite car and track for a single racing game", "", "",""};

    static final String[] opponentLevels = new String[]{"Opponents: Rookie", "Opponents: Amateur", "Opponents: Pro"};

    static final String[] soundOptions = new String[]{"Sound: On", "Sound: Off"};

    static final String[] vibrationOptions = new String[]{"Virbation: On", "Virbation: Off"};

    static final String[] backLightOptions = new String[]{"Back Light: On", "Back Light: Off"};

    static final String[] autoKeyOptions = new String[]{"Auto Key: On", "Auto Key: Off"};

    static final String[] directionOptions = new String[]{"Direction:Normal", "Direction:Reverse"};


    /**
     * Index 0 gives "st", 1 gives "nd", 2 gives "rd", and 3 to 6 give "th".
     */
    static final String[] ordinalSuffixes = new String[]{"st", "nd", "rd", "th", "th", "th", "th"};

    static final String[] menuTitles = new String[]{"", "", "Main Menu", "Single Race", "Select Track", "Select Car",
    "Best Time", "", "Option", "Select Car", "",""};

    /**
     * Returns a fresh two-slot array; any slot a case does not fill stays null, and a modeType
     * other than 0, 1 or 2 returns both slots null. For example, mode 0 with modeData1 3 and
     * modeData2 90 gives "Complete 3 laps" and "within " followed by formatTime(90000).
     */
    static final String[] getGoalText(byte modeType, byte modeData1, short modeData2) {
        String[] lines = new String[2];
        switch (modeType) {
            case 0: // lap count within a time limit
                lines[0] = "Complete " + modeData1 + " laps";
                lines[1] = "within " + RaceScreen.formatTime(modeData2 * 1000);
                break;
            case 1: // finishing place
                // Only places 1 and 2 produce text; any other modeData2 leaves both lines null.
                if (modeData2 == 1) {
                    lines[0] = "Win the Racing!";
                } else if (modeData2 == 2) {
                    lines[0] = "Be the 1st or";
                    lines[1] = "2nd place";
                }
                break;
            case 2: // overtake
                lines[0] = "Overtake the opponent";
                break;
        }
        return lines;
    }

}

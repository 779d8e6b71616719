/*
 * Runs the application's life cycle. startApp builds the menu and race screens once, loads
 * options, progress and best times from the record store and shows the menu; destroyApp writes
 * them back. The menu and race screens take turns, each switch stopping one screen's thread before
 * starting the other's and making it current. Record 1 holds, in order, four option flags, the
 * highest stage, then twelve name and time pairs; every read and write must keep that order.
 */
package Game;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameMIDlet extends MIDlet implements CommandListener {

    GameCanvas2 menuScreen = null;
    RaceScreen game = null;
    Form instructionForm = null;

    RecordStore recordStore;
    Command finishCommand;
    String[] bestNames;
    long[] bestTimes;

    /* Method that gets called when the MIDlet is started */
    protected final void startApp() {
        // A resume after pauseApp finds the screens, their threads and the store as they were.
        if (menuScreen != null) {
            return;
        }
        menuScreen = new GameCanvas2();
        menuScreen.updateScreenSize();
        GameCanvas.midlet = this;
        game = new RaceScreen();
        finishCommand = new Command("Finish", Command.OK, 1);
        Display.getDisplay(this).setCurrent(menuScreen);
        menuScreen.startThread();
        // Twelve slots, two per level (average lap at levelId*2, best lap at levelId*2+1), so
        // updateBestTimes needs levelId below 6.
        bestNames = new String[3 * 4];
        bestTimes = new long[3 * 4];
        RecordStore.listRecordStores();
        try {
            // Creates the store if it does not exist; an empty store means this is the first
            // launch.
            recordStore = RecordStore.openRecordStore("time", true);
            if (recordStore.getNumRecords() == 0) { //first access
                // Writes the default options and times. In a new store addRecord returns id 1,
                // which every later getRecord and setRecord call relies on.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    dos.writeBoolean(game.soundOn);
                    dos.writeBoolean(game.vibrationOn);
                    dos.writeBoolean(game.backLightOn);
                    dos.writeBoolean(game.repeatEnabled);
                    dos.writeByte(game.judge.maxStage);
                    for (int i = 0; i < 3 * 4; i++) {
                        bestNames[i] = "Player  ";
                        dos.writeUTF(bestNames[i]);
                        // A large default, so the first real time given to updateBestTimes
                        // replaces it.
                        bestTimes[i] = 6000000;
                        dos.writeLong(bestTimes[i]);
                    }
                    byte[] record = baos.toByteArray();
                    recordStore.addRecord(record, 0, record.length);
                } catch (Exception e) {
                    System.out.println(e);
                }
            } else {
                // Fields are read in the order they were written; if one read fails, the exception
                // is printed and the remaining fields are not read.
                ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                try {
                    game.soundOn = dis.readBoolean();
                    game.vibrationOn = dis.readBoolean();
                    game.backLightOn = dis.readBoolean();
                    game.repeatEnabled = dis.readBoolean();
                    game.judge.maxStage = dis.readByte();
                    System.out.println("old record stage: " + game.judge.maxStage);
                    // Play resumes at the highest stage reached. 30 means every stage is cleared,
                    // so stage steps back to 29, the last index of the stage tables.
                    game.judge.stage = game.judge.maxStage;
                    if (game.judge.stage == 30) {
                        game.judge.stage--;
                    }

                    for (int i = 0; i < 3 * 4; i++) {
                        bestNames[i] = dis.readUTF();
                        bestTimes[i] = dis.readLong();
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
        // The lights follow the Back Light option.
        DeviceControl.setLights(0, game.backLightOn ? 100 : 0);
    }

    protected final void pauseApp() {
        // A race its player has already paused keeps that pause.
        if (game.state == 3) {
            return;
        }
        // The pause start is stored before the state changes so the race can subtract the paused
        // time.
        game.pauseStart = System.currentTimeMillis();
        game.stateBeforePause = game.state;
        // State 3 is the paused state, as the right soft key sets it; the previous state and pause
        // start are kept so the race can resume and discount paused time.
        game.state = 3;
    }

    /**
     * Saves the options, highest stage and best times into record 1 and closes the store; any
     * exception is printed. exitGame calls it as well as the platform.
     */
    protected final void destroyApp(boolean unconditional) {
        System.out.println("stage: " + game.judge.maxStage);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBoolean(game.soundOn);
            dos.writeBoolean(game.vibrationOn);
            dos.writeBoolean(game.backLightOn);
            dos.writeBoolean(game.repeatEnabled);
            dos.writeByte(game.judge.maxStage);
            for (int i = 0; i < 3 * 4; i++) {
                dos.writeUTF(bestNames[i]);
                dos.writeLong(bestTimes[i]);
            }
            byte[] record = baos.toByteArray();
            recordStore.setRecord(1, record, 0, record.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /* This method will be used to handle command events */
    public final void commandAction(Command c, Displayable d) {
        // Handles only the Finish command from the instruction form: the form is dropped, and the
        // menu resumes in state 2 with its thread restarted.
        if (c == finishCommand) {
            instructionForm = null;
            menuScreen.state = 2;
            menuScreen.startThread();
            Display.getDisplay(this).setCurrent(menuScreen);
        }
    }

/* Code for launching each part of the game/application */
    final void exitGame() {
        // The save has to happen here, because notifyDestroyed ends the MIDlet without the
        // platform calling destroyApp.
        destroyApp(false);
        notifyDestroyed();
    }

    final void startRace() {
        // The menu thread is stopped before the race thread starts and the race screen is shown.
        menuScreen.stopThread();
        game.startThread();
        Display.getDisplay(this).setCurrent(game);
    }

    final void endRace() {
        game.stopThread();
        game.releaseResources();
        // A menu left in state 10 reopens the race menu; any other state switches the menu to
        // state 7.
        if (menuScreen.state == 10) {
            menuScreen.showRaceMenu();
        } else {
            menuScreen.state = 7;
        }
        menuScreen.startThread();
        Display.getDisplay(this).setCurrent(menuScreen);
    }

    final void updateBestTimes(long averageLapTime, long bestLapTime) {
        // Keeps the smaller time in each of the level's two slots; levelId 2, for example, uses
        // slots 4 and 5.
        if (averageLapTime < bestTimes[game.levelId * 2]) {
            bestTimes[game.levelId * 2] = averageLapTime;
        }
        if (bestLapTime < bestTimes[game.levelId * 2 + 1]) {
            bestTimes[game.levelId * 2 + 1] = bestLapTime;
        }
    }

    public final void showInstructions() {
        // The menu thread stays stopped while the instructions are shown and restarts when Finish
        // is pressed.
        menuScreen.stopThread();
        instructionForm = new Form("Instruction");
        StringBuffer instMsg = new StringBuffer();
        try {
            InputStream im = this.getClass().getResourceAsStream("/inst.txt");
            DataInputStream dis = new DataInputStream(im);
            // The file is read as big-endian 16-bit characters after discarding its first two
            // bytes, and reading stops at a zero character. On an exception the form shows
            // whatever text was read before it.
            dis.readUnsignedShort();
            char c;
            while ((c = (char) dis.readUnsignedShort()) != '\0') {
                instMsg.append(c);
            }
            dis.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        instructionForm.append(instMsg.toString());
        instructionForm.addCommand(finishCommand);
        instructionForm.setCommandListener(this);
        Display.getDisplay(this).setCurrent(instructionForm);
    }
}

// Stand-in for the phone maker's Sound (no registry serves it): the speaker is a device, so it
// prints what it is asked to play.
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    private final byte[] data;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        System.out.println("sound: " + data.length + " bytes of tone, " + loop + " time(s)");
    }
}

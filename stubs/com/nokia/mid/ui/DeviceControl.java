// Stand-in for the phone maker's DeviceControl (no registry serves it): the lights and the
// vibrator are devices, so it prints what it is asked.
package com.nokia.mid.ui;

public class DeviceControl {

    /**
     * Unlike Nokia's DeviceControl, which throws IllegalArgumentException for a level outside 0 to
     * 100, this stub checks no range.
     */
    public static void setLights(int light, int level) {
        System.out.println("lights " + light + ": " + level);
    }

    public static void startVibra(int frequency, long duration) {
        System.out.println("vibra " + frequency + " for " + duration + " ms");
    }
}

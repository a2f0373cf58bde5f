/*
 * Background effect modes, each carrying a fixed integer code from 0 to 3.
 */
package com.dratatix.camerahandler.enums;

public enum BackgroundMode {
    BLUR_1(0),
    BLUR_2(1),
    CUSTOM_BG(2),
    NONE(3);

    BackgroundMode(int value) {
        this.value = value;
    }
    public int value = 0;
}

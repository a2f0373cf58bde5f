/*
 * Shared string keys naming each audio output in the device map, plus a speaker type value.
 */
package com.dratatix.audiodevice.audioutils;

public class Constants {


    public static final String DEFAULT_SPEAKER="Default- speaker";

    public static final String WIRED_HEADPHONE_DEVICE="Wired headphone";
    public static final String BLUETOOTH_DEVICE="Bluetooth";
    public static final String PHONE="Phone";

    public static final String TYPE_SPEAKER="SPEAKER";
}

/*
 * Callback contract for connection changes, with one method per route, each receiving the new
 * connected state.
 */
package com.dratatix.audiodevice.listener;

public interface AudioDeviceConnectionListener {


/**
 * Use this method to update state of wired headphone/headset,
 * @param updatedValue : true if attached else false
 */
     void onWiredHeadsetConnected(boolean updatedValue);

    /**
     * Use this method to update bluetooth device connectivity status,
     * @param updatedValue : true if connected else false
     */
     void onBluetoothConnected(boolean updatedValue);

}

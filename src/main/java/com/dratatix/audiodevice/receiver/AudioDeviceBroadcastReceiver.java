/*
 * Turns headset plug, Bluetooth ACL connect and disconnect, and Bluetooth adapter state
 * broadcasts into calls on the AudioDeviceConnectionListener it was built with.
 */
package com.dratatix.audiodevice.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratatix.audiodevice.listener.AudioDeviceConnectionListener;

public class AudioDeviceBroadcastReceiver extends BroadcastReceiver {
  private final AudioDeviceConnectionListener listener;

  public AudioDeviceBroadcastReceiver(AudioDeviceConnectionListener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
      // "state" is 1 when a headset is plugged in and 0 when it is unplugged
      listener.onWiredHeadsetConnected(intent.getIntExtra("state", 0) == 1);
    } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
      listener.onBluetoothConnected(true);
    } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
      listener.onBluetoothConnected(false);
    } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
            && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
      // Only the adapter turning off is a disconnection; other states are left alone.
      listener.onBluetoothConnected(false);
    }
  }
}

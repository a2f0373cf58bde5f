/*
 * Keeps a map of the audio outputs that are currently available, sets the phone's audio route
 * through AudioManager, and sends the map to JavaScript as an event. Calls from JavaScript and
 * connection callbacks from the broadcast receiver follow one path: refreshConnectedAudioDevices
 * rebuilds the map, then a select method sets the AudioManager mode, SCO and speakerphone and
 * marks one entry as selected, then onAudioDeviceUpdated sends the sorted list after a delay.
 * deviceMap and isBluetoothConnected are state shared by all of these paths. The map must be
 * refreshed before a select, because a select can only mark an entry that is already in the map.
 */
package com.dratatix.audiodevice;

import static com.dratatix.audiodevice.audioutils.Constants.BLUETOOTH_DEVICE;
import static com.dratatix.audiodevice.audioutils.Constants.DEFAULT_SPEAKER;
import static com.dratatix.audiodevice.audioutils.Constants.PHONE;
import static com.dratatix.audiodevice.audioutils.Constants.TYPE_SPEAKER;
import static com.dratatix.audiodevice.audioutils.Constants.WIRED_HEADPHONE_DEVICE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.dratatix.audiodevice.audioutils.Utils;
import com.dratatix.audiodevice.listener.AudioDeviceConnectionListener;
import com.dratatix.audiodevice.model.AudioDeviceModel;
import com.dratatix.audiodevice.receiver.AudioDeviceBroadcastReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioDeviceManager extends ReactContextBaseJavaModule implements LifecycleEventListener, AudioDeviceConnectionListener {
  ReactApplicationContext context;

  /**
   * Built with this module as its listener, so connection changes it reports reach
   * onWiredHeadsetConnected and onBluetoothConnected; registered in onHostResume.
   */
  AudioDeviceBroadcastReceiver audioDeviceBroadcastReceiver;
  private final AudioManager audioManager;

  //  last bluetooth connection state reported through the listener
  private boolean isBluetoothConnected=false;
  //  whether the receiver is registered, so each resume after the first leaves it as it is
  private boolean isReceiverRegistered=false;
  //  stores list of available devices
  Map<String,AudioDeviceModel> deviceMap=new LinkedHashMap<String,AudioDeviceModel>(){{
    //    always add default speaker attached to the device
    put(DEFAULT_SPEAKER,new AudioDeviceModel(DEFAULT_SPEAKER,TYPE_SPEAKER));
  }};

  /**
   * Registering as a lifecycle listener is what makes onHostResume and onHostDestroy attach and
   * detach the broadcast receiver.
   */
  public AudioDeviceManager(ReactApplicationContext reactContext) {
    super(reactContext);
    context = reactContext;
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    this.context.addLifecycleEventListener(this);
    audioDeviceBroadcastReceiver=new AudioDeviceBroadcastReceiver(this);
  }

  @Override
  public String getName() {
    return "AudioDeviceManager";
  }


  /**
   * Use this method to send updated audio device list to js
   * The list is sent after a delay of 1 sec.
   */
  @ReactMethod
  public void refreshAudioDeviceList() {
                // Only schedules the emit; getAudioDeviceList refreshes the map itself when the
                // delayed task runs.
                onAudioDeviceUpdated();
  }

  /**
   * Use this method to send reset audio-manager to original state, this will select an
   * available device on device with following priority
   * 1) Bluetooth if connected
   * 2) wired headphone if connected
   * 3) default device speaker on mobile
   */
  @ReactMethod
  public void resetSelectedAudioSource(){
           // Refreshing first ensures the entry that selectLatestDevice marks as selected exists
           // in the map.
           refreshConnectedAudioDevices();
           selectLatestDevice();
           onAudioDeviceUpdated();
  }

  /**
   * This method is used to change output audio device of play back.
   * @param deviceName: name of the device @string suggests the name of device to be selected
   *                          type of device {@Constants}
   */
  @ReactMethod
  public void selectAudioDevice(String deviceName){
         // Refresh first so the chosen entry exists; requesting "Bluetooth" while nothing is
         // connected falls through to the speaker branch.
         refreshConnectedAudioDevices();
         try {
             if(audioManager!=null) {
                 // Names compare ignoring case, so "bluetooth" matches; a null deviceName throws a
                 // NullPointerException here, which the catch below absorbs.
                 if(deviceName.equalsIgnoreCase(BLUETOOTH_DEVICE) && isBluetoothDeviceConnected()){
                      selectBluetoothDevice();
                 }else if(deviceName.equalsIgnoreCase(WIRED_HEADPHONE_DEVICE) && isWiredHeadsetOn()){
                     selectHeadphoneDevice();
                 }else if (deviceName.equalsIgnoreCase(PHONE)) {
                     selectPhoneInternalMic();
                 }else {
                   //  default case will become as default phone speaker output
                     selectSpeakerDevice();
                 }
             }
         }catch (Exception e){
             e.printStackTrace();
         }
          // Runs even after an exception, so JavaScript always receives the current list.
          onAudioDeviceUpdated();
  }

  /**
   * This method converts the devices list to js object
   * @param list list of audio devices
   * @return writable array
   */
  private WritableArray getWritableArrayFromList(List<AudioDeviceModel> list) {
    WritableArray writableArray = new WritableNativeArray();
    try {
      Gson gson=new Gson();
      // Each model is serialised by Gson to JSON text, reparsed as a JSONObject and converted, so
      // the keys JavaScript sees are Gson's field names for AudioDeviceModel.
      for (AudioDeviceModel device : list) {
        writableArray.pushMap(Utils.convertJsonToMap(new JSONObject(gson.toJson(device))));
      }
    } catch (JSONException e) {
    }
    return writableArray;
  }

  /**
   * Use this method to get list of available audio device
   * @return  WritableArray (device type, device selected: conforms to {@AudioDeviceModel})
   */
  public synchronized WritableArray getAudioDeviceList() {
    refreshConnectedAudioDevices();
    // Copies the map values so that sorting, which uses the model's own compareTo, leaves the
    // map's insertion order untouched.
    List<AudioDeviceModel> list=new ArrayList<>(deviceMap.values());
    Collections.sort(list);
    return getWritableArrayFromList(list);
  }

  /**
   * this method checks which audio device is connected and update list accordingly
   */
  private void refreshConnectedAudioDevices(){
//        check for wired headphone and update in list
    if (isWiredHeadsetOn()) {
      addDevice(WIRED_HEADPHONE_DEVICE);
      removeDevice(PHONE);
    }else {
      removeDevice(WIRED_HEADPHONE_DEVICE);
      addDevice(PHONE);
    }
//        check for bluetooth and update in the list
    if (isBluetoothDeviceConnected()) {
      addDevice(BLUETOOTH_DEVICE);
    } else {
      removeDevice(BLUETOOTH_DEVICE);
    }
  }

  /**
   * set audio output source as device speaker
   */
  private void selectSpeakerDevice(){
    // Speaker route: communication mode, SCO stopped and speakerphone forced on.
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    audioManager.stopBluetoothSco();
    audioManager.setBluetoothScoOn(false);
    audioManager.setSpeakerphoneOn(true);
    updateSelectedAudioDevice(DEFAULT_SPEAKER);
  }

  /**
   * set audio output source as bluetooth device
   */
  private void selectBluetoothDevice(){
    // Unlike the other routes, this one starts in MODE_NORMAL, starts SCO with speakerphone off
    // and ends in MODE_IN_COMMUNICATION, since only the phone app may set MODE_IN_CALL.
    audioManager.setMode(AudioManager.MODE_NORMAL);
    audioManager.startBluetoothSco();
    audioManager.setBluetoothScoOn(true);
    audioManager.setSpeakerphoneOn(false);
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    updateSelectedAudioDevice(BLUETOOTH_DEVICE);
  }

  /**
   * set audio output source as phones headphone
   */
  private void selectHeadphoneDevice(){
    // Stopping SCO and turning speakerphone off leaves the wired output as the route.
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    audioManager.stopBluetoothSco();
    audioManager.setBluetoothScoOn(false);
    audioManager.setSpeakerphoneOn(false);
    updateSelectedAudioDevice(WIRED_HEADPHONE_DEVICE);
  }

  /**
   * use phone's internal mic as source of audio
   */
  private void selectPhoneInternalMic() {
    // Same settings as the headphone route, except that the map marks Phone as selected.
    audioManager.setSpeakerphoneOn(false);
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    audioManager.stopBluetoothSco();
    audioManager.setBluetoothScoOn(false);
    updateSelectedAudioDevice(PHONE);
  }
  /**
   * this method will automatically select an available device on device with following priority
   *    * 1) Bluetooth if connected
   *    * 2) wired headphone if connected
   *    * 3) default device speaker on mobile
   */
  private void selectLatestDevice() {
    // Bluetooth is checked first, so it wins when a wired headset is also plugged in.
    if(isBluetoothDeviceConnected()){
      selectBluetoothDevice();
    }else if(isWiredHeadsetOn()){
      selectHeadphoneDevice();
    }else{
      selectSpeakerDevice();
    }
  }

  /**
   * this method check if wired headphone/earphone is attached to the device
   *
   * @return true if connected else false
   */
  private boolean isWiredHeadsetOn() {
    if(audioManager==null) return false;
    /*
     Api less than 23 don't have AudioDeviceInfo class so in that case use default method to check
     the wiredhead set
     */
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return audioManager.isWiredHeadsetOn();
    } else {
      final AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
      for (final AudioDeviceInfo device : devices) {
        if ((device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
                || (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET)
                || (device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET)) {
          return true;
        }
      }
      return false;
    }
  }



  /**
   *  check if bluetooth device is connected to the device
   *
   * @return true if connected else false
   */
  private boolean isBluetoothDeviceConnected() {
    // With the permission granted, the result is true when either the last reported flag or a
    // profile query says connected; without it, API 31 and later return false and older versions
    // check the same two sources.
    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT)
            == PackageManager.PERMISSION_GRANTED) {
      return isBluetoothConnected || isAnyBluetoothDeviceConnected();
    } else if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.S){
    } else {
      // check the reported connection state or any connected bluetooth profile
      return isBluetoothConnected || isAnyBluetoothDeviceConnected();
    }
    return false;
  }

  /**
   * Check for all bluetooth devices types and determine if any of them is connected or not
   * @return true if any bluetooth device is connected else false
   */
   private boolean isAnyBluetoothDeviceConnected(){
    // A null adapter (no Bluetooth hardware) or a disabled adapter gives false without querying
    // any profile.
    BluetoothAdapter adapter=  BluetoothAdapter.getDefaultAdapter();
    if(adapter!=null && adapter.isEnabled()) {
      // The first of these profiles found in the connected state returns true.
      int[] types = new int[]{ BluetoothProfile.A2DP, BluetoothProfile.HEADSET, BluetoothProfile.HEALTH };
      for (int type : types) {
        if (adapter.getProfileConnectionState(type) == BluetoothAdapter.STATE_CONNECTED) {
          return true;
        }
      }
    }
   return false;
   }

  @Override
  public void onHostResume() {
    if (isReceiverRegistered) {
      return;
    }
    // Listens for headset plug events, ACL connects and disconnects, and adapter state changes.
    IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    // register receiver to detect connectivity changes
    context.registerReceiver(audioDeviceBroadcastReceiver, filter);
    isReceiverRegistered = true;
  }

  @Override
  public void onHostPause() {

  }
  @Override
  public void onHostDestroy() {
    // Balances the registration in onHostResume; onHostPause leaves the receiver registered.
    context.unregisterReceiver(audioDeviceBroadcastReceiver);
    isReceiverRegistered = false;
  }

  @Override
  public void onWiredHeadsetConnected(boolean isConnected) {
    // Plugging in a headset selects it even when Bluetooth is connected; unplugging falls back to
    // Bluetooth, else to the speaker rather than Phone.
    refreshConnectedAudioDevices();
    if (isConnected) {
      selectHeadphoneDevice();
    } else {
      /*
      as wired earphone is not connected select default bluetooth device if connected else phone speaker
      * */
      if(isBluetoothDeviceConnected()){
        selectBluetoothDevice();
      }else {
        selectSpeakerDevice();
      }
    }
    onAudioDeviceUpdated();
  }
  /**
   * Update the selected audio device,
   * @param  isBluetoothConnected check if bluetooth is connected or not
   */
  @Override
  public void onBluetoothConnected(boolean isBluetoothConnected) {
    // Stored before the refresh so that isBluetoothDeviceConnected sees it; a false flag can still
    // leave Bluetooth listed while a profile query reports a connection.
    this.isBluetoothConnected=isBluetoothConnected;
    refreshConnectedAudioDevices();
    if(isBluetoothConnected){
      selectBluetoothDevice();
    }else {
      if(isWiredHeadsetOn()){
        /*check if wired headset is attached as a priority other then phones internal mic*/
        selectHeadphoneDevice();
      }else {
        selectSpeakerDevice();
      }
    }
    onAudioDeviceUpdated();
  }


  /**
   * Each call posts its own task, so several quick calls send several events, each built from the
   * state when its task runs.
   */
  private void onAudioDeviceUpdated(){
//      send the updated list to js after a delay of 1 sec
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // The list is rebuilt and refreshed at send time, one second after the call, not at the
        // time of the call.
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onAudioDeviceUpdated", getAudioDeviceList());
      }
    },1000);
  }

  /**
   * Update the selected source of the device.
   * @param selectedDevice name of selected device that needs to be update
   */
  private synchronized void updateSelectedAudioDevice(String selectedDevice){
    // Marks exactly the entry whose key matches, ignoring case, and clears all others; a name that
    // is not in the map leaves nothing selected.
    for(Map.Entry<String, AudioDeviceModel> entry : deviceMap.entrySet()) {
      entry.getValue().setSelected(entry.getKey().equalsIgnoreCase(selectedDevice));
    }
  }

  private synchronized void removeDevice(String deviceName){
    // Removing a key that is absent does nothing.
    deviceMap.remove(deviceName);
  }

  private synchronized void addDevice(String deviceName){
    // An existing entry is kept, so its selected flag survives repeated refreshes; only new
    // entries are created with the single-argument constructor.
    if(!deviceMap.containsKey(deviceName)){
      deviceMap.put(deviceName,new AudioDeviceModel(deviceName));
    }
  }
}

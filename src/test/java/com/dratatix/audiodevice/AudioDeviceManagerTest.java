/*
 * AudioDeviceManager's jobs, through the module as the started app registers it: picking an
 * output, resetting it by priority, sending the list to JavaScript and following headset and
 * Bluetooth broadcasts. Robolectric's shadows play the audio outputs, Bluetooth and permissions.
 */
package com.dratatix.audiodevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.dratatix.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Each test starts a fresh app in startApp and takes the module from the current context. It then
 * changes what Robolectric's shadows report (the permission, the Bluetooth adapter, the output
 * devices), calls the module or sends a broadcast through the context, and reads the last
 * onAudioDeviceUpdated event. The list in that event is alphabetical, so expected names are
 * written in that order. The names the module uses are "Bluetooth", "Default- speaker", "Phone"
 * and "Wired headphone", and "Phone" and "Wired headphone" never appear together.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioDeviceManagerTest {
  /**
   * One shared instance, so unplugging removes the very device that plugging in added.
   */
  private static final AudioDeviceInfo WIRED_HEADSET =
    AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();

  /**
   * Kept so the last test can destroy the activity and check that broadcasts stop producing
   * events.
   */
  private ActivityController<MainActivity> activity;
  /**
   * The context the module emits through; the tests read its emitted events.
   */
  private ReactApplicationContext context;
  private AudioDeviceManager module;
  private AudioManager audioManager;

  @Before
  public void startApp() {
    activity = Robolectric.buildActivity(MainActivity.class).setup();
    Application application = RuntimeEnvironment.getApplication();
    context = ((ReactApplication) application).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    module = context.getNativeModule(AudioDeviceManager.class);
    audioManager = application.getSystemService(AudioManager.class);
  }

  /**
   * Without this grant the module does not see a connected Bluetooth device, as
   * selectBluetoothWithoutConnectionFallsBackToSpeaker shows.
   */
  private void grantBluetoothConnect() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
  }

  /**
   * The adapter must be enabled and an A2DP profile connected;
   * resetPrefersBluetoothThenWiredThenSpeaker shows that disabling the adapter alone is enough to
   * drop Bluetooth from the list.
   */
  private static void connectBluetoothHeadphones() {
    ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
    adapter.setEnabled(true);
    adapter.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
  }

  /**
   * This changes only the output list the shadow reports, so each test follows it with a module
   * call or a broadcast before reading the list.
   */
  private void plugWiredHeadset(boolean plugged) {
    if (plugged) {
      shadowOf(audioManager).addOutputDevice(WIRED_HEADSET, false);
    } else {
      shadowOf(audioManager).removeOutputDevice(WIRED_HEADSET, false);
    }
  }

  /** The list of the last event, sent one second after the call. */
  private List<Object> sentDevices() {
    // Runs what the main looper has queued within the next second, which is when the event is
    // sent.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    List<Map.Entry<String, Object>> events = context.getEmittedEvents();
    // Only the last event counts, so events left by earlier steps of the same test don't matter;
    // with no event at all, get(-1) throws.
    Map.Entry<String, Object> last = events.get(events.size() - 1);
    assertEquals("onAudioDeviceUpdated", last.getKey());
    // Each device arrives as a map keyed by the model's field names.
    return ((WritableArray) last.getValue()).toArrayList();
  }

  /** The names in the last event, the selected one marked with a star. */
  private List<String> sentNames() {
    List<String> names = new ArrayList<>();
    for (Object device : sentDevices()) {
      Map<?, ?> map = (Map<?, ?>) device;
      // A missing or false "selected" both give a plain name, so a bare name means not selected.
      names.add(map.get("name") + (Boolean.TRUE.equals(map.get("selected")) ? "*" : ""));
    }
    return names;
  }

  @Test
  public void selectBluetoothRoutesThroughSco() {
    grantBluetoothConnect();
    connectBluetoothHeadphones();
    module.selectAudioDevice("Bluetooth");
    assertEquals(List.of("Bluetooth*", "Default- speaker", "Phone"), sentNames());
    assertTrue(audioManager.isBluetoothScoOn());
    assertFalse(audioManager.isSpeakerphoneOn());
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
  }

  @Test
  public void selectBluetoothWithoutConnectionFallsBackToSpeaker() {
    // Connected, but without BLUETOOTH_CONNECT the module can't see it.
    connectBluetoothHeadphones();
    module.selectAudioDevice("Bluetooth");
    // Bluetooth is left out of the list altogether, and the selection falls back to the speaker,
    // with the speaker turned on.
    assertEquals(List.of("Default- speaker*", "Phone"), sentNames());
    assertTrue(audioManager.isSpeakerphoneOn());
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
  }

  @Test
  public void selectWiredHeadphoneWhenAttached() {
    // With a wired headset attached, "Wired headphone" takes the place of "Phone" in the list.
    plugWiredHeadset(true);
    module.selectAudioDevice("Wired headphone");
    assertEquals(List.of("Default- speaker", "Wired headphone*"), sentNames());
    assertFalse(audioManager.isSpeakerphoneOn());
  }

  @Test
  public void selectPhoneTurnsSpeakerOff() {
    audioManager.setSpeakerphoneOn(true);
    // Lower-case "phone" still selects Phone, so this name at least is matched without regard to
    // case.
    module.selectAudioDevice("phone");
    assertEquals(List.of("Default- speaker", "Phone*"), sentNames());
    assertFalse(audioManager.isSpeakerphoneOn());
  }

  @Test
  public void selectNullStillSendsTheList() {
    // A null name selects nothing, yet the list is still sent, with no entry marked.
    module.selectAudioDevice(null);
    assertEquals(List.of("Default- speaker", "Phone"), sentNames());
  }

  @Test
  public void resetPrefersBluetoothThenWiredThenSpeaker() {
    grantBluetoothConnect();
    connectBluetoothHeadphones();
    plugWiredHeadset(true);
    module.resetSelectedAudioSource();
    assertEquals(List.of("Bluetooth*", "Default- speaker", "Wired headphone"), sentNames());

    // Only the adapter is disabled; the A2DP connection state set earlier is left as it was.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    module.resetSelectedAudioSource();
    assertEquals(List.of("Default- speaker", "Wired headphone*"), sentNames());

    plugWiredHeadset(false);
    module.resetSelectedAudioSource();
    assertEquals(List.of("Default- speaker*", "Phone"), sentNames());
  }

  @Test
  public void refreshSendsEachOutputWithItsKeys() {
    // Nothing has been selected yet, so both entries are false. The speaker carries type
    // "SPEAKER", while Phone has no "type" key at all because its type is null and Gson leaves it
    // out.
    module.refreshAudioDeviceList();
    assertEquals(List.of(
      Map.of("name", "Default- speaker", "type", "SPEAKER", "selected", false),
      Map.of("name", "Phone", "selected", false)), sentDevices());

    // After a headset is plugged in, a refresh alone changes the list; it marks nothing as
    // selected.
    plugWiredHeadset(true);
    module.refreshAudioDeviceList();
    assertEquals(List.of("Default- speaker", "Wired headphone"), sentNames());
  }

  @Test
  public void broadcastsFollowConnectionsUntilTheHostIsDestroyed() {
    grantBluetoothConnect();
    plugWiredHeadset(true);
    context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    assertEquals(List.of("Default- speaker", "Wired headphone*"), sentNames());

    context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
    assertEquals(List.of("Bluetooth*", "Default- speaker", "Wired headphone"), sentNames());

    context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
    assertEquals(List.of("Default- speaker", "Wired headphone*"), sentNames());

    // Of the adapter's states, only off disconnects.
    context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
    context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
      .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
    assertEquals(List.of("Bluetooth*", "Default- speaker", "Wired headphone"), sentNames());
    context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
      .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
    assertEquals(List.of("Default- speaker", "Wired headphone*"), sentNames());

    plugWiredHeadset(false);
    context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
    assertEquals(List.of("Default- speaker*", "Phone"), sentNames());

    // Once the activity is destroyed, a broadcast emits nothing within the following second, so
    // the event count stays where it was.
    activity.pause().stop().destroy();
    int sent = context.getEmittedEvents().size();
    context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(sent, context.getEmittedEvents().size());
  }
}

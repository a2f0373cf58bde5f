/*
 * Starts the app under Robolectric, as Android would start it (MainApplication from the manifest,
 * then MainActivity), on a device with a front and a back camera, and does what the app's
 * JavaScript does: names the registered modules, picks an audio output and runs the camera with
 * a background effect. Each event and callback that comes back is printed.
 * Run it with: mvn -q test -Dtest=StartApp
 */
package com.dratatix;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.oney.WebRTCModule.GetUserMediaImpl;
import com.dratatix.audiodevice.AudioDeviceManager;
import com.dratatix.camerahandler.AndroidCameraHandler;
import com.dratatix.camerahandler.ShadowCameraDevice;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraDevice.class)
public class StartApp {

  private static void addCamera(String id, int facing, int sensorOrientation) {
    CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
    shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
    shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera(id, characteristics);
  }

  private static void waitOneSecond() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  @Test
  public void start() {
    addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
    addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270);
    Robolectric.buildActivity(MainActivity.class).setup();
    ReactApplicationContext context = ((ReactApplication) RuntimeEnvironment.getApplication())
      .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    for (NativeModule module : context.getNativeModules()) {
      System.out.println("module " + module.getName());
    }

    AudioDeviceManager audio = context.getNativeModule(AudioDeviceManager.class);
    audio.refreshAudioDeviceList();
    waitOneSecond();
    audio.selectAudioDevice("Phone");
    waitOneSecond();

    // What JavaScript's getUserMedia leaves in react-native-webrtc for the local camera track.
    GetUserMediaImpl.surfaceTextureHelper = SurfaceTextureHelper.create("capture");
    GetUserMediaImpl.videoSource = new VideoSource();
    AndroidCameraHandler camera = context.getNativeModule(AndroidCameraHandler.class);
    camera.initCamera(args -> System.out.println("initCamera callback " + args[0]));
    camera.startCamera("Front");
    shadowOf(Looper.getMainLooper()).idle();
    camera.selectBackground("Blur_1", null);
    camera.stopCamera();
    System.out.println("camera stopped");
  }
}

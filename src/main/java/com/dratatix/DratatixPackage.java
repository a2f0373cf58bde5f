/*
 * The app's own React package, which autolinking does not find: creates the native modules
 * AudioDeviceManager, AndroidCameraHandler and GTMAdapter for each React context.
 */
package com.dratatix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.dratatix.audiodevice.AudioDeviceManager;
import com.dratatix.camerahandler.AndroidCameraHandler;
import com.dratatix.gtmadapter.GTMAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DratatixPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.asList(new AudioDeviceManager(reactContext), new AndroidCameraHandler(reactContext),
      new GTMAdapter(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}

/*
 * TurboModule manager delegate whose native part comes from the rndiffapp_appmodules library. The
 * host obtains instances through Builder, passing the React context and package list to the base
 * delegate. The base delegate then calls the native initHybrid and the maybeLoadOtherSoLibraries
 * hook, which loads the app library.
 */
package com.dratatix.newarchitecture.modules;

import com.facebook.jni.HybridData;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplicationTurboModuleManagerDelegate extends ReactPackageTurboModuleManagerDelegate {
  /**
   * Static flag shared by all instances and set after a successful load so that later calls skip
   * loadLibrary; volatile makes the update visible across threads.
   */
  private static volatile boolean sIsSoLibraryLoaded;
  
  protected MainApplicationTurboModuleManagerDelegate(ReactApplicationContext reactApplicationContext,
                                                 List<ReactPackage> packages) {
    super(reactApplicationContext, packages);
  }

  @Override
  protected native HybridData initHybrid();

  native boolean canCreateTurboModule(String moduleName);

  public static class Builder extends ReactPackageTurboModuleManagerDelegate.Builder {

    @Override
    protected MainApplicationTurboModuleManagerDelegate build(
            ReactApplicationContext context, List<ReactPackage> packages) {
      return new MainApplicationTurboModuleManagerDelegate(context, packages);
    }
  }

  @Override
  protected synchronized void maybeLoadOtherSoLibraries() {
    if (!sIsSoLibraryLoaded) {
      // If loadLibrary throws, the flag stays false, so the next call tries again.
      SoLoader.loadLibrary("rndiffapp_appmodules");
      sIsSoLibraryLoaded = true;
    }
  }
}

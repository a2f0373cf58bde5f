/*
 * Stand-in for React Native's ReactPackageTurboModuleManagerDelegate: creates TurboModules from
 * the packages through the app's native library. That library and React Native's TurboModule
 * manager are native and don't run here, so nothing builds the delegate.
 */
package com.facebook.react;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactPackageTurboModuleManagerDelegate {
  protected ReactPackageTurboModuleManagerDelegate(ReactApplicationContext reactApplicationContext,
                                                   List<ReactPackage> packages) {
  }

  protected abstract HybridData initHybrid();

  protected void maybeLoadOtherSoLibraries() {
  }

  public abstract static class Builder {
    protected abstract ReactPackageTurboModuleManagerDelegate build(ReactApplicationContext context,
                                                                    List<ReactPackage> packages);
  }
}

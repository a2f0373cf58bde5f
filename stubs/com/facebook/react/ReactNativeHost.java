/*
 * Stand-in for React Native's ReactNativeHost: the app's settings for React Native, from which it
 * builds one ReactInstanceManager.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.JSIModulePackage;

import java.util.List;

/**
 * Unlike React Native's, this host builds its manager with no JS bundle file or asset name; only
 * the settings below are passed.
 */
public abstract class ReactNativeHost {
  private final Application application;
  private ReactInstanceManager reactInstanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (reactInstanceManager == null) {
      reactInstanceManager = new ReactInstanceManager(application, getPackages(), getJSMainModuleName(),
        getUseDeveloperSupport(), getReactPackageTurboModuleManagerDelegateBuilder(), getJSIModulePackage());
    }
    return reactInstanceManager;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();

  protected String getJSMainModuleName() {
    return "index.android";
  }

  protected ReactPackageTurboModuleManagerDelegate.Builder getReactPackageTurboModuleManagerDelegateBuilder() {
    return null;
  }

  protected JSIModulePackage getJSIModulePackage() {
    return null;
  }
}

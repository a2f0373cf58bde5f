/*
 * The app's Application: a ReactApplication whose React Native host is the app's
 * MainApplicationReactNativeHost.
 */
package com.dratatix;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.dratatix.newarchitecture.MainApplicationReactNativeHost;

public class MainApplication extends Application implements ReactApplication {
  private final ReactNativeHost reactNativeHost = new MainApplicationReactNativeHost(this);

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }
}

/*
 * Stand-in for the PackageList that React Native's autolinking generates from the app's npm
 * dependencies. Nothing is autolinked here, so the list starts empty.
 */
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}

/*
 * Stand-in for React Native's WritableArray: an array that is handed to JavaScript.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface WritableArray {
  void pushMap(WritableMap map);

  /** The array as JavaScript reads it, maps as HashMaps. */
  ArrayList<Object> toArrayList();
}

/*
 * Stand-in for React Native's WritableMap: a map that is handed to JavaScript.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface WritableMap {
  void putMap(String key, WritableMap value);

  void putBoolean(String key, boolean value);

  void putInt(String key, int value);

  void putDouble(String key, double value);

  void putString(String key, String value);

  /** The map as JavaScript reads it, nested maps as HashMaps too. */
  HashMap<String, Object> toHashMap();
}

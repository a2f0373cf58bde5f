/*
 * Stand-in for React Native's WritableNativeMap: holds what is put into it, in order, and gives
 * it back through toHashMap.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
  private final Map<String, Object> values = new LinkedHashMap<>();

  @Override
  public void putMap(String key, WritableMap value) {
    values.put(key, value);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    values.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    // Unlike React Native, where toHashMap gives every number back as a Double, the int is kept
    // here and read back as an Integer.
    values.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    values.put(key, value);
  }

  @Override
  public void putString(String key, String value) {
    values.put(key, value);
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> map = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      Object value = entry.getValue();
      map.put(entry.getKey(), value instanceof WritableMap ? ((WritableMap) value).toHashMap() : value);
    }
    return map;
  }

  @Override
  public String toString() {
    return toHashMap().toString();
  }
}

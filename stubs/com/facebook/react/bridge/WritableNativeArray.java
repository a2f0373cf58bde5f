/*
 * Stand-in for React Native's WritableNativeArray: holds what is pushed into it, in order, and
 * gives it back through toArrayList.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
  private final List<WritableMap> maps = new ArrayList<>();

  @Override
  public void pushMap(WritableMap map) {
    maps.add(map);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (WritableMap map : maps) {
      list.add(map.toHashMap());
    }
    return list;
  }

  @Override
  public String toString() {
    return toArrayList().toString();
  }
}

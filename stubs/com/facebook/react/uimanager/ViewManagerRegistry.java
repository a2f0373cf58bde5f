/*
 * Stand-in for React Native's ViewManagerRegistry: the view managers Fabric looks up by name.
 */
package com.facebook.react.uimanager;

import java.util.List;

public class ViewManagerRegistry {
  public ViewManagerRegistry(List<ViewManager> viewManagers) {
  }
}

/*
 * Stand-in for React Native's CoreComponentsRegistry: registers the core components into a
 * ComponentFactory in native code, which doesn't run here.
 */
package com.facebook.react.fabric;

public class CoreComponentsRegistry {
  public static CoreComponentsRegistry register(ComponentFactory componentFactory) {
    return new CoreComponentsRegistry();
  }
}

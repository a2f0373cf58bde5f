/*
 * Stand-in for React Native's JSIModuleSpec: a JSI module's type and its provider.
 */
package com.facebook.react.bridge;

public interface JSIModuleSpec {
  JSIModuleType getJSIModuleType();

  JSIModuleProvider<?> getJSIModuleProvider();
}

/*
 * Stand-in for React Native's JSIModuleType: the kinds of JSI module.
 */
package com.facebook.react.bridge;

public enum JSIModuleType {
  UIManager
}

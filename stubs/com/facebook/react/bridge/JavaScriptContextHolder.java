/*
 * Stand-in for React Native's JavaScriptContextHolder: the handle of the JavaScript runtime,
 * which JSI modules are installed into. No runtime runs here, so it holds 0.
 */
package com.facebook.react.bridge;

public class JavaScriptContextHolder {
  private final long context;

  public JavaScriptContextHolder(long context) {
    this.context = context;
  }
}

/*
 * Stand-in for React Native's JSIModuleProvider: creates a JSI module of type T when React asks
 * for it, which only React Native's native part does.
 */
package com.facebook.react.bridge;

public interface JSIModuleProvider<T> {
}

/*
 * Stand-in for React Native's ViewManager: creates and updates one kind of native view.
 */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}

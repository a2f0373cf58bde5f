/*
 * Stand-in for React Native's UIManager: the renderer's interface. Fabric needs React Native's
 * native libraries, which don't run here, so it has no members.
 */
package com.facebook.react.bridge;

public interface UIManager {
}

/*
 * Stand-in for React Native's EmptyReactNativeConfig: Fabric's configuration with no values set.
 */
package com.facebook.react.fabric;

public class EmptyReactNativeConfig {
}

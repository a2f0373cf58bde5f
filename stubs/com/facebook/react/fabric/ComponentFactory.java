/*
 * Stand-in for React Native's Fabric ComponentFactory: the native registry that component
 * registries add their components to. Its native part doesn't run here.
 */
package com.facebook.react.fabric;

public class ComponentFactory {
}

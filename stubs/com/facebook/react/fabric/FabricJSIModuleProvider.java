/*
 * Stand-in for React Native's FabricJSIModuleProvider: provides the Fabric UIManager, whose
 * binding is native and doesn't run here.
 */
package com.facebook.react.fabric;

import com.facebook.react.bridge.JSIModuleProvider;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.uimanager.ViewManagerRegistry;

public class FabricJSIModuleProvider implements JSIModuleProvider<UIManager> {
  public FabricJSIModuleProvider(ReactApplicationContext reactApplicationContext,
                                 ComponentFactory componentFactory,
                                 EmptyReactNativeConfig config,
                                 ViewManagerRegistry viewManagerRegistry) {
  }
}

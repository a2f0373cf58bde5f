/*
 * Stand-in for React Native's JSIModulePackage: lists the JSI modules to install in a context.
 */
package com.facebook.react.bridge;

import java.util.List;

public interface JSIModulePackage {
  List<JSIModuleSpec> getJSIModules(ReactApplicationContext reactApplicationContext,
                                    JavaScriptContextHolder jsContext);
}

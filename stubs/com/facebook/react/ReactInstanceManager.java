/*
 * Stand-in for React Native's ReactInstanceManager: creates the React context with the packages'
 * native modules and its JSI module specs, and passes the host activity's lifecycle on to it.
 * No JavaScript bundle is loaded: the developer-support flag, the JS main module and the
 * TurboModule delegate builder are kept as the host gave them, and no JSI module provider, which
 * would reach React Native's native part, is called.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {
  private final Application application;
  private final List<ReactPackage> packages;
  private final String jsMainModuleName;
  private final boolean useDeveloperSupport;
  private final ReactPackageTurboModuleManagerDelegate.Builder turboModuleManagerDelegateBuilder;
  private final JSIModulePackage jsiModulePackage;
  private List<JSIModuleSpec> jsiModuleSpecs = Collections.emptyList();
  private ReactApplicationContext currentReactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages, String jsMainModuleName,
                       boolean useDeveloperSupport,
                       ReactPackageTurboModuleManagerDelegate.Builder turboModuleManagerDelegateBuilder,
                       JSIModulePackage jsiModulePackage) {
    this.application = application;
    this.packages = packages;
    this.jsMainModuleName = jsMainModuleName;
    this.useDeveloperSupport = useDeveloperSupport;
    this.turboModuleManagerDelegateBuilder = turboModuleManagerDelegateBuilder;
    this.jsiModulePackage = jsiModulePackage;
  }

  /** Creates the context at once, on the calling thread. */
  public void createReactContextInBackground() {
    ReactApplicationContext context = new ReactApplicationContext(application);
    for (ReactPackage reactPackage : packages) {
      context.registerNativeModules(reactPackage.createNativeModules(context));
    }
    if (jsiModulePackage != null) {
      jsiModuleSpecs = jsiModulePackage.getJSIModules(context, new JavaScriptContextHolder(0));
    }
    currentReactContext = context;
  }

  public ReactApplicationContext getCurrentReactContext() {
    return currentReactContext;
  }

  public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext reactContext) {
    List<ViewManager> viewManagers = new ArrayList<>();
    for (ReactPackage reactPackage : packages) {
      viewManagers.addAll(reactPackage.createViewManagers(reactContext));
    }
    return viewManagers;
  }

  public void onHostResume(Activity activity) {
    currentReactContext.onHostResume(activity);
  }

  public void onHostPause() {
    currentReactContext.onHostPause();
  }

  public void onHostDestroy() {
    currentReactContext.onHostDestroy();
  }

  public List<ReactPackage> getPackages() {
    return packages;
  }

  public String getJSMainModuleName() {
    return jsMainModuleName;
  }

  public boolean getDevSupportEnabled() {
    return useDeveloperSupport;
  }

  public List<JSIModuleSpec> getJSIModuleSpecs() {
    return jsiModuleSpecs;
  }
}

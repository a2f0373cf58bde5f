/*
 * Configures the React Native host to run without developer support, with the autolinked packages,
 * the "index" JavaScript entry module, the app's TurboModule delegate and a JSI package that
 * installs the Fabric UI manager. When React asks for JSI modules, the provider registers core and
 * app components into one ComponentFactory. It also collects view managers from this host's
 * instance manager and passes both to FabricJSIModuleProvider.
 */
package com.dratatix.newarchitecture;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JSIModuleProvider;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.CoreComponentsRegistry;
import com.facebook.react.fabric.EmptyReactNativeConfig;
import com.facebook.react.fabric.FabricJSIModuleProvider;
import com.facebook.react.uimanager.ViewManagerRegistry;
import com.dratatix.DratatixPackage;
import com.dratatix.newarchitecture.components.MainComponentsRegistry;
import com.dratatix.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate;

import java.util.ArrayList;
import java.util.List;

public class MainApplicationReactNativeHost extends ReactNativeHost {
  public MainApplicationReactNativeHost(Application application) {
    super(application);
  }

  @Override
  public boolean getUseDeveloperSupport() {
    // With developer support off, React Native loads the prebundled JavaScript instead of
    // connecting to a development server.
    return false;
  }

    @Override
    protected List<ReactPackage> getPackages() {
      // PackageList holds the packages found by autolinking.
      @SuppressWarnings("UnnecessaryLocalVariable")
      List<ReactPackage> packages = new PackageList(this).getPackages();
      packages.add(new DratatixPackage());
      return packages;
    }

  @Override
  protected String getJSMainModuleName() {
    // Name of the JavaScript entry module used when the bundle is loaded.
    return "index";
  }

  @Override
  protected ReactPackageTurboModuleManagerDelegate.Builder getReactPackageTurboModuleManagerDelegateBuilder() {
    // React builds the app's own delegate through this builder, and that delegate loads the app's
    // native module library.
    return new MainApplicationTurboModuleManagerDelegate.Builder();
  }

  @Override
  protected JSIModulePackage getJSIModulePackage() {
    return new JSIModulePackage() {
      @Override
      public List<JSIModuleSpec> getJSIModules(ReactApplicationContext reactApplicationContext,
                                               JavaScriptContextHolder jsContext) {
        final List<JSIModuleSpec> specs = new ArrayList<>();

        // The only spec registers the Fabric renderer as the UIManager JSI module.
        specs.add(new JSIModuleSpec() {
          @Override
          public JSIModuleType getJSIModuleType() {
            return JSIModuleType.UIManager;
          }

          @Override
          public JSIModuleProvider<UIManager> getJSIModuleProvider() {
            final ComponentFactory componentFactory = new ComponentFactory();
            // Core components and app components are registered into the same factory, so Fabric
            // can resolve both kinds of component.
            CoreComponentsRegistry.register(componentFactory);
            // Register the app's own native components registry as well
              MainComponentsRegistry.register(componentFactory);

              // The qualified this reaches the outer host from inside the nested anonymous
              // classes, and the view managers are created from its packages for this context.
              final ReactInstanceManager reactInstanceManager = MainApplicationReactNativeHost.this.getReactInstanceManager(); 
              ViewManagerRegistry viewManagerRegistry = new ViewManagerRegistry(
                reactInstanceManager.getOrCreateViewManagers(reactApplicationContext));

            return new FabricJSIModuleProvider(
              reactApplicationContext,
              componentFactory,
              new EmptyReactNativeConfig(),
              viewManagerRegistry);
          }
        });
        return specs;
      }
    };
  }
}

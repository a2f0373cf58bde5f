/*
 * The app's start under Robolectric: MainApplication from the manifest, MainActivity launched,
 * the app's React modules registered, and the React Native host's settings.
 */
package com.dratatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.tagmanager.TagManager;
import com.dratatix.gtmadapter.GTMAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts its own app through start() and then checks either what the current React
 * context holds or how the instance manager was set up. The context is read as soon as setup()
 * returns, with no looper idling, so the tests rely on it existing by then; otherwise
 * getCurrentReactContext would give null.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  private static ReactInstanceManager start() {
    // setup() takes MainActivity through create, start and resume; the application under it is the
    // manifest's MainApplication, which is why the cast to ReactApplication below holds.
    Robolectric.buildActivity(MainActivity.class).setup();
    return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  @Test
  public void startRegistersTheAppModules() {
    ReactApplicationContext context = start().getCurrentReactContext();
    List<String> names = new ArrayList<>();
    for (NativeModule module : context.getNativeModules()) {
      names.add(module.getName());
    }
    // An exact, ordered comparison: it checks that the names come in the order DratatixPackage
    // lists them and that no other module is in the context.
    assertEquals(List.of("AudioDeviceManager", "AndroidCameraHandler", "GTMAdapter"), names);
  }

  @Test
  public void hostRunsTheIndexBundleWithFabric() {
    ReactInstanceManager manager = start();
    assertFalse(manager.getDevSupportEnabled());
    assertEquals("index", manager.getJSMainModuleName());
    assertTrue(manager.getPackages().stream().anyMatch(p -> p instanceof DratatixPackage));
    List<JSIModuleSpec> specs = manager.getJSIModuleSpecs();
    // Exactly one JSI module spec is expected, and it must be the UIManager one.
    assertEquals(1, specs.size());
    assertEquals(JSIModuleType.UIManager, specs.get(0).getJSIModuleType());
  }

  @Test
  public void gtmAdapterTurnsVerboseLoggingOn() {
    GTMAdapter adapter = start().getCurrentReactContext().getNativeModule(GTMAdapter.class);
    assertEquals("GTMAdapter", adapter.getName());
    // Nothing in this test turns verbose logging on, so the flag on TagManager's shared instance
    // must already be set by the time the app has started.
    assertTrue(TagManager.getInstance(RuntimeEnvironment.getApplication()).isVerboseLoggingEnabled());
  }
}

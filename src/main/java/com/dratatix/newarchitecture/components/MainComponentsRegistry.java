/*
 * Java peer of a native component registry. The static block loads fabricjni so that the native
 * initHybrid exists before any instance is made. register builds an instance whose constructor
 * hands the ComponentFactory to native code and keeps the returned HybridData.
 */
package com.dratatix.newarchitecture.components;

import android.annotation.SuppressLint;

import com.facebook.jni.HybridData;
import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.soloader.SoLoader;

@SuppressLint("MissingNativeLoadLibrary")
public class MainComponentsRegistry {
  /**
   * Holds the native counterpart; DoNotStrip keeps this field and the annotated methods through
   * code shrinking, because native code looks them up by name.
   */
  @DoNotStrip private final HybridData mHybridData;
  
  static {
    SoLoader.loadLibrary("fabricjni");
  }
  @DoNotStrip
  private MainComponentsRegistry(ComponentFactory componentFactory) {
    mHybridData = initHybrid(componentFactory);
  }
  @DoNotStrip 
  private native HybridData initHybrid(ComponentFactory componentFactory);

  @DoNotStrip
  public static MainComponentsRegistry register(ComponentFactory componentFactory) {
    return new MainComponentsRegistry(componentFactory);
  }

}

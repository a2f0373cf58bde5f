/*
 * Stand-in for Google Tag Manager's TagManager, which is not served here: one instance a process,
 * keeping its verbose-logging setting.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {
  private static TagManager instance;
  private boolean verboseLoggingEnabled;

  private TagManager() {
  }

  public static synchronized TagManager getInstance(Context context) {
    if (instance == null) {
      instance = new TagManager();
    }
    return instance;
  }

  public void setVerboseLoggingEnabled(boolean enable) {
    verboseLoggingEnabled = enable;
  }

  public boolean isVerboseLoggingEnabled() {
    return verboseLoggingEnabled;
  }
}

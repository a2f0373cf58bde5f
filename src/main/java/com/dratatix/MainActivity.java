/*
 * The launcher activity: hosts the JavaScript app's main component, "RnDiffApp".
 */
package com.dratatix;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

  /**
   * The name the JavaScript side registers its root component under.
   */
  @Override
  protected String getMainComponentName() {
    return "RnDiffApp";
  }
}

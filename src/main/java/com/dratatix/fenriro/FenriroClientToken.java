/*
 * Holds one static client token string; the private constructor prevents instantiation.
 */
package com.dratatix.fenriro;

/**
 * Contains a Fenriro token required by the Fenriro SDK.
 */
public class FenriroClientToken {

  private FenriroClientToken() {}

  public static final String KEY =
    "YOUR_FENRIRO_CLIENT_TOKEN";
}

/*
 * Application lifecycle state, which has the single value ON_DESTROY.
 */
package com.dratatix.lifecyclehandler;

public enum AppState {
    ON_DESTROY,

}

/*
 * Stand-in for react-native-webrtc's GetUserMediaImpl: where the module leaves the local camera
 * track's capture texture helper and video source once JavaScript has opened the track. WebRTC's
 * engine is native and doesn't run here; until the track is opened both are null.
 */
package com.oney.WebRTCModule;

import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;

public class GetUserMediaImpl {
  public static SurfaceTextureHelper surfaceTextureHelper;
  public static VideoSource videoSource;
}

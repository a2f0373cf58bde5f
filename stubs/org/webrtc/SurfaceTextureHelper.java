/*
 * Stand-in for WebRTC's SurfaceTextureHelper: a SurfaceTexture that a camera draws into, and a
 * Handler on the helper's own thread, where captured frames are delivered. WebRTC's engine is
 * native and doesn't run here, so no GL texture is made.
 */
package org.webrtc;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {
  private final SurfaceTexture surfaceTexture;
  private final Handler handler;

  private SurfaceTextureHelper(SurfaceTexture surfaceTexture, Handler handler) {
    this.surfaceTexture = surfaceTexture;
    this.handler = handler;
  }

  public static SurfaceTextureHelper create(String threadName) {
    HandlerThread thread = new HandlerThread(threadName);
    thread.start();
    return new SurfaceTextureHelper(new SurfaceTexture(false), new Handler(thread.getLooper()));
  }

  public SurfaceTexture getSurfaceTexture() {
    return surfaceTexture;
  }

  public Handler getHandler() {
    return handler;
  }
}

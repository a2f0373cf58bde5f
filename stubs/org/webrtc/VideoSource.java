/*
 * Stand-in for WebRTC's VideoSource, which stands for the local video track here: its
 * CapturerObserver keeps the last frame it was handed, holding a reference to it until the next
 * one, and counts the frames. WebRTC's engine is native and doesn't run here.
 */
package org.webrtc;

public class VideoSource {
  private VideoFrame lastFrame;
  private int frameCount;

  private final CapturerObserver capturerObserver = frame -> {
    synchronized (this) {
      frame.retain();
      if (lastFrame != null) {
        lastFrame.release();
      }
      lastFrame = frame;
      frameCount++;
    }
  };

  public CapturerObserver getCapturerObserver() {
    return capturerObserver;
  }

  public synchronized VideoFrame getLastFrame() {
    return lastFrame;
  }

  public synchronized int getFrameCount() {
    return frameCount;
  }
}

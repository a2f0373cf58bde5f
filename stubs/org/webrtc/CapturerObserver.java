/*
 * Stand-in for WebRTC's CapturerObserver: receives the frames a capturer produces.
 */
package org.webrtc;

public interface CapturerObserver {
  void onFrameCaptured(VideoFrame frame);
}

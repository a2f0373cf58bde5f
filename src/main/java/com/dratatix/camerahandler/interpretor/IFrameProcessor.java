/*
 * Contract for a component that receives camera frames with their rotation, virtual background
 * changes, camera stop and segmenter setup.
 */
package com.dratatix.camerahandler.interpretor;

import android.media.Image;

public interface IFrameProcessor {

  boolean isFrameProcessing();

  void onNewCameraFrame(Image image, int rotationDegrees);

  void onNewVirtualBackground(String mode, String value);

  void onStopCamera();

  void initSegmenter();

}

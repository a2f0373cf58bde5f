/*
 * Contract for a component that receives camera frames with their facing, virtual background
 * changes, camera stop and segmenter setup.
 */
package com.dratatix.camerahandler.interpretor;

import android.media.Image;

public interface IFrameProcessor {

  boolean isFrameProcessing();

  void onNewCameraFrame(Image image, int facing);

  void onNewVirtualBackground(String arName, String arResourcePath);

  void onStopCamera();

  void initSegmenter();

}

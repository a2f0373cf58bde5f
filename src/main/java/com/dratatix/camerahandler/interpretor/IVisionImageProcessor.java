/*
 * Contract for an image processor that handles camera frames in plain, without-background and
 * blurred-background variants, accepts new background bitmaps, initialises a segmenter, closes,
 * and reports whether it is busy.
 */
package com.dratatix.camerahandler.interpretor;

import android.graphics.Bitmap;
import android.media.Image;

public interface IVisionImageProcessor {

  void processImageFrame(Image frame, int rotationDegrees);
  void processImageFrameWithoutBG(Image frame, int rotationDegrees);
  void processImageFrameWithBlurBG(Image frame, int rotationDegrees, float radius);
  void onBackgroundImageUpdated(Bitmap bitmap);
  void initSegmenter();
  void closeImageProcessor();
  boolean isProcessing();

}

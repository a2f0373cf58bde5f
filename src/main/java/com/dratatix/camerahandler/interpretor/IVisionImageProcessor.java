/*
 * Contract for an image processor that handles camera frames in plain, without-background and
 * blurred-background variants, accepts new background bitmaps, initialises a segmenter, closes,
 * and reports whether it is busy.
 */
package com.dratatix.camerahandler.interpretor;

import android.graphics.Bitmap;
import android.media.Image;

public interface IVisionImageProcessor {

  void processImageFrame(Image frame, int facing);
  void processImageFrameWithoutBG(Image frame, int facing);
  void processImageFrameWithBlurBG(Image frame, int facing, float blurAmount);
  void onBackgroundImageUpdated(Bitmap urlImage);
  void initSegmenter();
  void closeImageProcessor();
  boolean isProcessing();

}

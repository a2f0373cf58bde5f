/*
 * Shared tuning values for capture size, frame rate, frame buffering, blur strength and background
 * assets.
 */
package com.dratatix.camerahandler;

import android.util.SparseIntArray;
import android.view.Surface;

public class Constants {
  public static final String CAMERA_FACING_FRONT = "Front";
  public static final String CAMERA_FACING_BACK = "Back";
  public static final String IMAGE_DIRECTORY = "bnb-resources/effects/true_effects/images/";
  public static final float SEMI_BLUR_RADIOUS = 15f;
  public static final float FULL_BLUR_RADIOUS = 25f;
  public static final int CAMERA_FRAME_WIDTH = 640;
  public static final int CAMERA_FRAME_HEIGHT = 360;
  /**
   * Used both as the ImageReader's image limit and, minus one, as the busy threshold in
   * SegmenterProcessor.
   */
  public static final int MAX_FRAME_ACQUIRE = 4;
  public static final int FIXED_THREAD_POOL = 4;
  public static final int MIN_FPS = 16;
  public static final int MAX_FPS = 20;
  /**
   * Maps Surface rotation constants to degrees for the rotation compensation in
   * AndroidCameraHandler.
   */
  public static final SparseIntArray ORIENTATIONS = new SparseIntArray();

  static {
    ORIENTATIONS.append(Surface.ROTATION_0, 0);
    ORIENTATIONS.append(Surface.ROTATION_90, 90);
    ORIENTATIONS.append(Surface.ROTATION_180, 180);
    ORIENTATIONS.append(Surface.ROTATION_270, 270);
  }
}

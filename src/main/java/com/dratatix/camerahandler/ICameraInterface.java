/*
 * Callback through which an image processor hands back each finished frame bitmap.
 */
package com.dratatix.camerahandler;

import android.graphics.Bitmap;

interface ICameraInterface {
  void onCameraFrameProcessed(Bitmap frame);
}

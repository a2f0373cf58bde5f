/*
 * Test helper: Robolectric's ImageReader, except that acquireLatestImage gives the image that
 * the camera is said to have sent, as a camera image reaches the reader on a device.
 */
package com.dratatix.camerahandler;

import android.media.Image;
import android.media.ImageReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeImageReader;

@Implements(value = ImageReader.class, minSdk = 28, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowCameraImageReader extends ShadowNativeImageReader {
  static Image sentImage;

  @Implementation
  protected Image acquireLatestImage() {
    Image image = sentImage;
    sentImage = null;
    return image;
  }
}

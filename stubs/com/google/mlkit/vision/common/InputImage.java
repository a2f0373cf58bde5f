/*
 * Stand-in for ML Kit's InputImage: a camera image with the rotation that makes it upright, and
 * its upright size.
 */
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {
  private final Image mediaImage;
  private final int width;
  private final int height;

  private InputImage(Image mediaImage, int width, int height) {
    this.mediaImage = mediaImage;
    this.width = width;
    this.height = height;
  }

  public static InputImage fromMediaImage(Image image, int rotationDegrees) {
    boolean sideways = rotationDegrees == 90 || rotationDegrees == 270;
    return new InputImage(image, sideways ? image.getHeight() : image.getWidth(),
      sideways ? image.getWidth() : image.getHeight());
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}

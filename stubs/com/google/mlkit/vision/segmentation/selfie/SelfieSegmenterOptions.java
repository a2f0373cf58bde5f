/*
 * Stand-in for ML Kit's SelfieSegmenterOptions: how the selfie segmenter runs.
 */
package com.google.mlkit.vision.segmentation.selfie;

public class SelfieSegmenterOptions {
  /** For consecutive frames of a video stream. */
  public static final int STREAM_MODE = 1;

  private final int detectorMode;

  private SelfieSegmenterOptions(int detectorMode) {
    this.detectorMode = detectorMode;
  }

  public static class Builder {
    private int detectorMode = STREAM_MODE;

    public Builder setDetectorMode(int detectorMode) {
      this.detectorMode = detectorMode;
      return this;
    }

    public SelfieSegmenterOptions build() {
      return new SelfieSegmenterOptions(detectorMode);
    }
  }
}

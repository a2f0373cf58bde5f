/*
 * Stand-in for ML Kit's Segmenter: segments the person from each image it is given.
 */
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

public interface Segmenter extends Closeable {
  Task<SegmentationMask> process(InputImage image);

  @Override
  void close();
}

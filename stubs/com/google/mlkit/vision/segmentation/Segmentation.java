/*
 * Stand-in for ML Kit's Segmentation, whose selfie model is not served here. Its segmenter is a
 * plain stand-in for the model: it finds no person, so each mask it gives is the image's upright
 * size with every confidence 0. Once closed, it fails every image.
 */
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Segmentation {
  public static Segmenter getClient(SelfieSegmenterOptions options) {
    return new Segmenter() {
      private volatile boolean closed;

      @Override
      public Task<SegmentationMask> process(InputImage image) {
        if (closed) {
          return Tasks.forException(new IllegalStateException("Segmenter is closed"));
        }
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer confidences = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        return Tasks.forResult(new SegmentationMask(confidences, width, height));
      }

      @Override
      public void close() {
        closed = true;
      }
    };
  }
}

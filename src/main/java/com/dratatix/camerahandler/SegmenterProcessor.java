/*
 * Turns camera images into output bitmaps, either converted directly or with the person segmented
 * by the ML Kit selfie segmenter and a blurred or custom background composited behind them. Each
 * frame's bitmap is made synchronously while segmentation runs asynchronously. A completion
 * listener on the main thread then masks the background, merges it over the frame and hands the
 * result to cameraInterface. A lock-guarded count of frames in flight drives isProcessing, which
 * the camera handler uses to drop frames, and initSegmenter must run before processing and again
 * after closeImageProcessor.
 */
package com.dratatix.camerahandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;
import com.dratatix.camerahandler.interpretor.IVisionImageProcessor;

import java.nio.ByteBuffer;

public class SegmenterProcessor implements IVisionImageProcessor {
  private final ICameraInterface cameraInterface;
  private final Object lock = new Object();
  private final Context context;
  private Segmenter segmenter;
  private Bitmap backgroundImage;
  private Task<SegmentationMask> taskResult;
  private ScopedExecutor executor;
  private boolean isProcessingFrame = false;
  private int imageReleaseCounter = 0;


  public SegmenterProcessor(ICameraInterface cameraInterface, Context context) {
    this.context = context;
    this.cameraInterface = cameraInterface;
  }

  @Override
  public void initSegmenter() {
    // The segmenter runs in STREAM_MODE for consecutive video frames, and completion listeners run
    // on the main thread through a ScopedExecutor that closeImageProcessor shuts down.
    executor = new ScopedExecutor(TaskExecutors.MAIN_THREAD);
    SelfieSegmenterOptions options = new SelfieSegmenterOptions.Builder().setDetectorMode(SelfieSegmenterOptions.STREAM_MODE).build();
    segmenter = Segmentation.getClient(options);
  }

  @Override
  public boolean isProcessing() {
    return isProcessingFrame;
  }

  @Override
  public void processImageFrameWithoutBG(Image image, int rotationDegrees) {
    // The count goes up and down within this one call, so this path only reports busy when
    // segmentation frames are already pending.
    updateProcessingState(true);
    Bitmap originalBitmap = BitmapUtils.convertYuvToBitmap(image, rotationDegrees, context);
    cameraInterface.onCameraFrameProcessed(originalBitmap);
    image.close();
    updateProcessingState(false);
  }

  @Override
  public void processImageFrame(Image image, int rotationDegrees) {
    InputImage inputImage = InputImage.fromMediaImage(image, rotationDegrees);
    Bitmap originalBitmap = BitmapUtils.convertYuvToBitmap(image, rotationDegrees, context);
    if (originalBitmap == null) {
      image.close();
      return;
    }
    // Only the latest task is kept in taskResult; each listener captures its own image and bitmap,
    // so overlapping frames don't mix.
    taskResult = segmenter.process(inputImage);
    addTaskCompleteListener(originalBitmap, image);
  }

  @Override
  public void processImageFrameWithBlurBG(Image image, int rotationDegrees, float radius) {
    InputImage inputImage = InputImage.fromMediaImage(image, rotationDegrees);
    Bitmap originalBitmap = BitmapUtils.convertYuvToBitmap(image, rotationDegrees, context);
    if (originalBitmap == null) {
      image.close();
      return;
    }
    // The blurred copy of this frame becomes the background, replacing any custom image.
    onBackgroundImageUpdated(generateBlurBG(originalBitmap, radius));
    taskResult = segmenter.process(inputImage);
    addTaskCompleteListener(originalBitmap, image);
  }

  private void addTaskCompleteListener(Bitmap originalBitmap, Image image) {
    updateProcessingState(true);
    taskResult.addOnCompleteListener(executor, task -> {
      image.close();
      updateProcessingState(false);
      // The listener runs on both success and failure; a failed frame is dropped.
      if (!task.isSuccessful()) {
        originalBitmap.recycle();
        return;
      }
      SegmentationMask mask = task.getResult();
      resizeBackgroundBitmap(originalBitmap);
      Bitmap maskBackgroundBitmap = applyBackgroundMask(mask, backgroundImage);
      Bitmap bitmap = BitmapUtils.mergeBitmaps(originalBitmap, maskBackgroundBitmap);
      cameraInterface.onCameraFrameProcessed(bitmap);
      // Only the inputs are recycled here; the merged bitmap is recycled by the receiver after it
      // is sent.
      originalBitmap.recycle();
      maskBackgroundBitmap.recycle();
    });
  }

  // Counts frames in flight and reports busy once three are held
  private void updateProcessingState(boolean isProcessing) {
    synchronized (lock) {
      if (isProcessing) {
        imageReleaseCounter++;
      } else {
        imageReleaseCounter--;
      }
      // With MAX_FRAME_ACQUIRE at 4 the threshold is 3: three frames in flight reports busy, and
      // once one finishes and the count drops to 2, frames are accepted again.
      isProcessingFrame = imageReleaseCounter >= (Constants.MAX_FRAME_ACQUIRE - 1);
    }
  }

  private void resizeBackgroundBitmap(Bitmap originalBitmap) {
    // Scales the background to the rotated frame size; for example, a 640x360 image becomes
    // 360x640 for a frame rotated by 90 degrees.
    if (backgroundImage == null || (backgroundImage.getWidth() != originalBitmap.getWidth() || backgroundImage.getHeight() != originalBitmap.getHeight())) {
      backgroundImage = Bitmap.createScaledBitmap(backgroundImage, originalBitmap.getWidth(), originalBitmap.getHeight(), false);
    }
  }

  private Bitmap generateBlurBG(Bitmap originalBitmap, float radius) {
    return BitmapUtils.applyGaussianBlur(originalBitmap, radius, context);
  }

  @Override
  public void onBackgroundImageUpdated(Bitmap bitmap) {
    this.backgroundImage = bitmap;
  }

  @Override
  public void closeImageProcessor() {
    if (segmenter != null) {
      segmenter.close();
    }
    if (executor != null) {
      executor.shutdown();
    }
    // The count and the busy flag are reset so that a restarted camera does not begin in the busy
    // state.
    imageReleaseCounter = 0;
    isProcessingFrame = false;
  }

  /**
   * Reads one float per pixel from the mask in row order; the background must be at least as large
   * as the mask, because its pixels are read using the mask's width as the stride.
   */
  private Bitmap applyBackgroundMask(SegmentationMask mask, Bitmap backgroundImage) {
    ByteBuffer maskBuffer = mask.getBuffer();
    int maskWidth = mask.getWidth();
    int maskHeight = mask.getHeight();
    Bitmap maskBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);

    int[] pixels = new int[maskWidth * maskHeight];
    backgroundImage.getPixels(pixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);

    // Scale each background pixel's alpha by how likely it is background
    for (int i = 0; i < pixels.length; i++) {
      double backgroundConfidence = 1.0 - maskBuffer.getFloat();
      // Example: an opaque pixel (alpha 255) where the mask gives 0.8 gets alpha (int)(255 * 0.2)
      // = 51, so after merging the original frame mostly shows through.
      int alpha = (int) ((pixels[i] >>> 24) * backgroundConfidence);
      pixels[i] = (pixels[i] & 0x00FFFFFF) | (alpha << 24);
    }
    maskBitmap.setPixels(pixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
    // Resets the buffer position so the mask can be read again from the start.
    maskBuffer.clear();
    return maskBitmap;
  }
}

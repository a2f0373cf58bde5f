/*
 * Sends each camera frame to the segmenter path chosen by the current background mode, and
 * publishes each finished bitmap to the WebRTC video source. onNewVirtualBackground switches the
 * mode and supplies background images. sendFrame converts frames on a thread pool and delivers
 * them on the surface texture helper's thread. The executor is created by initSegmenter and shut
 * down by onStopCamera, so initSegmenter must run again before frames are sent after a stop.
 */
package com.dratatix.camerahandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;

import com.oney.WebRTCModule.GetUserMediaImpl;
import com.dratatix.camerahandler.enums.BackgroundMode;
import com.dratatix.camerahandler.interpretor.IFrameProcessor;
import com.dratatix.camerahandler.interpretor.IVisionImageProcessor;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.webrtc.VideoFrame;

public class CameraFrameProcessor implements IFrameProcessor, ICameraInterface {
  private final Context context;
  private final IVisionImageProcessor imageProcessor;
  /**
   * Starts as NONE, so frames pass through unsegmented until a background is selected.
   */
  private BackgroundMode backgroundMode = BackgroundMode.NONE;
  private ExecutorService executor = null;


  public CameraFrameProcessor(Context context) {
    this.context = context;
    this.imageProcessor = new SegmenterProcessor(this, this.context);
    initSegmenter();
  }

  @Override
  public void onNewCameraFrame(Image originalFrame, int rotationDegrees) {
    // Any other mode, such as CUSTOM_BG, reaches the final branch, which composites the stored
    // background image.
    if (backgroundMode == BackgroundMode.NONE) {
      imageProcessor.processImageFrameWithoutBG(originalFrame, rotationDegrees);
    } else if (backgroundMode == BackgroundMode.BLUR_1) {
      imageProcessor.processImageFrameWithBlurBG(originalFrame, rotationDegrees, Constants.SEMI_BLUR_RADIOUS);
    } else if (backgroundMode == BackgroundMode.BLUR_2) {
      imageProcessor.processImageFrameWithBlurBG(originalFrame, rotationDegrees, Constants.FULL_BLUR_RADIOUS);
    } else {
      imageProcessor.processImageFrame(originalFrame, rotationDegrees);
    }
  }

  @Override
  public void onCameraFrameProcessed(Bitmap frame) {
    sendFrame(frame);
  }

  @Override
  public void onNewVirtualBackground(String mode, String value) {
    if (mode.equalsIgnoreCase("none")) {
      backgroundMode = BackgroundMode.NONE;
    } else if (mode.equalsIgnoreCase("custom")) {
      File imgFile = new File(value);
      // A missing or undecodable file or asset leaves the previous mode and background unchanged.
      if (imgFile.exists()) {
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        if (bitmap == null) {
          return;
        }
        // Backgrounds are scaled to the 640x360 frame size; SegmenterProcessor rescales them again
        // when the rotated frame has a different size.
        bitmap = Bitmap.createScaledBitmap(bitmap, Constants.CAMERA_FRAME_WIDTH, Constants.CAMERA_FRAME_HEIGHT, false);
        imageProcessor.onBackgroundImageUpdated(bitmap);
        backgroundMode = BackgroundMode.CUSTOM_BG;
      }
    } else if (mode.equalsIgnoreCase("Blur_1")) {
      backgroundMode = BackgroundMode.BLUR_1;
    } else if (mode.equalsIgnoreCase("Blur_2")) {
      backgroundMode = BackgroundMode.BLUR_2;
    } else {
      // Any other mode string is taken as the name of an image under IMAGE_DIRECTORY in the app's
      // assets.
      Bitmap bitmap = Utils.getBitmapFromAsset(context, Constants.IMAGE_DIRECTORY + value);
      if (bitmap != null) {
        bitmap = Bitmap.createScaledBitmap(bitmap, Constants.CAMERA_FRAME_WIDTH, Constants.CAMERA_FRAME_HEIGHT, false);
        imageProcessor.onBackgroundImageUpdated(bitmap);
        backgroundMode = BackgroundMode.CUSTOM_BG;
      }
    }
  }

  public void sendFrame(Bitmap mergedBitmap) {
    // Conversion runs on the pool; delivery, frame release and bitmap recycling then run on the
    // helper's handler thread, so the caller must not use the bitmap after this call. A frame
    // that comes after onStopCamera is dropped.
    try {
      executor.submit( () -> {
        VideoFrame frame = Utils.convertBitmapToVideoFrame(mergedBitmap);
        GetUserMediaImpl.surfaceTextureHelper.getHandler().post( () -> {
          GetUserMediaImpl.videoSource.getCapturerObserver().onFrameCaptured(frame);
          frame.release();
          mergedBitmap.recycle();
        });
      });
    } catch (RejectedExecutionException e) {
      mergedBitmap.recycle();
    }
  }

  @Override
  public void onStopCamera() {
    if (executor != null) {
      executor.shutdown();
    }
    imageProcessor.closeImageProcessor();
  }

  @Override
  public boolean isFrameProcessing() {
    return imageProcessor.isProcessing();
  }

  @Override
  public void initSegmenter() {
    initExecutor();
    imageProcessor.initSegmenter();
  }

  private void initExecutor() {
    this.executor = Executors.newFixedThreadPool(Constants.FIXED_THREAD_POOL);
  }
}

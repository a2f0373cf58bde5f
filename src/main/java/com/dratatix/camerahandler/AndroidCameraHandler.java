/*
 * Exposes the device camera to React Native and sends each preview frame both to the WebRTC
 * surface texture and to an ImageReader, whose frames go to a frame processor for background
 * effects. JavaScript calls initCamera first, which finds the front and rear camera IDs, builds
 * the processor and creates the reader. startCamera or switchCamera then opens a device, and once
 * it opens, stateCallback builds a capture session that targets both surfaces. cameraDevice,
 * captureSession and mImageReader are shared between those callbacks and the React methods, and
 * stopCamera tears them down. Each frame that reaches onImageAvailable gets a rotation computed
 * from the selected camera's sensor orientation.
 */
package com.dratatix.camerahandler;

import static com.dratatix.camerahandler.Constants.CAMERA_FACING_FRONT;
import static com.dratatix.camerahandler.Constants.CAMERA_FRAME_HEIGHT;
import static com.dratatix.camerahandler.Constants.CAMERA_FRAME_WIDTH;
import static com.dratatix.camerahandler.Constants.MAX_FPS;
import static com.dratatix.camerahandler.Constants.MAX_FRAME_ACQUIRE;
import static com.dratatix.camerahandler.Constants.MIN_FPS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.oney.WebRTCModule.GetUserMediaImpl;
import com.dratatix.camerahandler.interpretor.IFrameProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class AndroidCameraHandler extends ReactContextBaseJavaModule implements ImageReader.OnImageAvailableListener {
  private final ReactApplicationContext context;
  private CameraDevice cameraDevice;
  private CameraManager cameraManager;
  private CameraCaptureSession captureSession;
  private ImageReader mImageReader = null;
  private String frontCamera;
  private String rearCamera;
  /**
   * Holds the ID of the chosen camera. initCamera replaces the "0" start value with the front
   * camera, or with the rear one when no front camera exists, and onImageAvailable compares it
   * with frontCamera to pick the rotation formula.
   */
  private String defaultSelectedCamera = "0";
  private IFrameProcessor frameProcessor;


  public AndroidCameraHandler(ReactApplicationContext reactContext) {
    super(reactContext);
    context = reactContext;
  }

  /**
   * Shared by startCamera and switchCamera, so every opened device goes through the same session
   * setup.
   */
  CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

    @Override
    public void onOpened(@NonNull CameraDevice camera) {
      // stopCamera came before the device opened, so it is closed again.
      if (mImageReader == null) {
        camera.close();
        return;
      }
      // Stored before the session is requested, so onConfigured can tell whether the device was
      // closed in between and stopPreview can close it.
      cameraDevice = camera;
      try {
        // The WebRTC capture surface texture must already exist; the preview is drawn into it
        // while the ImageReader gets a copy of every frame for processing.
        SurfaceTexture surfaceTexture = GetUserMediaImpl.surfaceTextureHelper.getSurfaceTexture();
        Surface imageSurface = new Surface(surfaceTexture);
        Surface readerSurface = mImageReader.getSurface();
        // Auto-exposure is asked to keep the frame rate between MIN_FPS and MAX_FPS, that is 16 to
        // 20 frames per second.
        Range<Integer> fpsRange = new Range<>(MIN_FPS, MAX_FPS);

        CaptureRequest.Builder previewRequestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
        previewRequestBuilder.addTarget(imageSurface);
        previewRequestBuilder.addTarget(readerSurface);

        // Both surfaces are listed here as well as added as targets, because a request may only
        // target surfaces the session was configured with; a null handler delivers the callbacks
        // on the calling thread's looper.
        camera.createCaptureSession(Arrays.asList(imageSurface, readerSurface),
          new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
              // The device may have been closed by stopPreview, onDisconnected or onError while the
              // session was being configured; in that case nothing is started.
              if (null == cameraDevice) {
                return;
              }

              captureSession = session;
              // Continuous autofocus and automatic control are set on the same builder before it
              // is built, so they become part of the repeating request below.
              previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);


              previewRequestBuilder.set(CaptureRequest.CONTROL_MODE,
                CameraMetadata.CONTROL_MODE_AUTO);

              CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
              };

              try {
                // Repeats the preview request until the session is closed, so frames keep reaching
                // both surfaces with no further calls.
                captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, null);
              } catch (CameraAccessException e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
              Log.v("TAG", "onConfigureFailed");
            }
          }, null);

      } catch (CameraAccessException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice camera) {
      Log.v("TAG", "onDisconnected");
      camera.close();
      cameraDevice = null;
    }

    @Override
    public void onError(@NonNull CameraDevice camera, int i) {
      // After an error the device is closed and cleared, so stopPreview and onConfigured treat it
      // as gone.
      camera.close();
      cameraDevice = null;
    }
  };

  @Override
  public String getName() {
    return "AndroidCameraHandler";
  }

  @ReactMethod
  public void initCamera(Callback callback) {
    // The manager, processor and reader must all exist before startCamera, because openCamera and
    // onOpened use them directly.
    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    try {
      // On the first call the constructor sets up the segmenter; on later calls, after stopCamera
      // has shut it down, the existing processor rebuilds it.
      if (frameProcessor == null) {
        frameProcessor = new CameraFrameProcessor(context);
      } else {
        frameProcessor.initSegmenter();
      }
      initCameraFacing();
      // Frames arrive as YUV_420_888 at 640x360, with at most MAX_FRAME_ACQUIRE (4) images held at
      // once, so each image must be closed after use to stay under that limit.
      mImageReader = ImageReader.newInstance(CAMERA_FRAME_WIDTH, CAMERA_FRAME_HEIGHT, ImageFormat.YUV_420_888, MAX_FRAME_ACQUIRE);
      mImageReader.setOnImageAvailableListener(this, null);
      // Reports true only when every step above succeeded; any exception reports false instead.
      callback.invoke(true);
    } catch (Exception e) {
      e.printStackTrace();
      callback.invoke(false);
    }
  }

  @SuppressLint("MissingPermission")
  @ReactMethod
  public void startCamera(String cameraFacing) {
    try {
      // Any value other than CAMERA_FACING_FRONT selects the rear camera.
      defaultSelectedCamera = cameraFacing.equals(CAMERA_FACING_FRONT) ? frontCamera : rearCamera;
      cameraManager.openCamera(defaultSelectedCamera, stateCallback, null);
    } catch (CameraAccessException e) {
      e.printStackTrace();
    }
  }

  @SuppressLint("MissingPermission")
  @ReactMethod
  public void switchCamera(String cameraFacing, Callback callback) {
    try {
      // Closes the current session and device but keeps the ImageReader and processor, then blocks
      // the calling thread for 500 ms before opening the other camera.
      stopPreview();
      Thread.sleep(500);
      if (cameraFacing.equals(CAMERA_FACING_FRONT)) {
        cameraManager.openCamera(frontCamera, stateCallback, null);
        defaultSelectedCamera = frontCamera;
      } else {
        cameraManager.openCamera(rearCamera, stateCallback, null);
        defaultSelectedCamera = rearCamera;
      }
      callback.invoke(true);
    } catch (Exception e) {
      e.printStackTrace();
      callback.invoke(false);
    }
  }

  @ReactMethod
  public void stopCamera() {
    // Unlike switchCamera, this also closes the reader and stops the processor, so initCamera must
    // run again before the next startCamera.
    stopPreview();
    if (mImageReader != null) {
      mImageReader.close();
      mImageReader = null;
    }
    if (frameProcessor != null) {
      frameProcessor.onStopCamera();
    }
  }

  private void stopPreview() {
    // The session is closed before its device, and both fields are cleared, so a second call does
    // nothing.
    if (null != captureSession) {
      captureSession.close();
      captureSession = null;
    }
    if (null != cameraDevice) {
      cameraDevice.close();
      cameraDevice = null;
    }
  }

  @ReactMethod
  public void selectBackground(String backgroundMode, String bgImageName) {
    // Needs initCamera to have run first, since frameProcessor is created there.
    frameProcessor.onNewVirtualBackground(backgroundMode, bgImageName);
  }

  private void initCameraFacing() {
    try {
      String[] cameraIdList = cameraManager.getCameraIdList();
      List<String> frontCameraIds = filterCameraIdFacing(cameraManager, cameraIdList, CameraCharacteristics.LENS_FACING_FRONT);
      List<String> backCameraIds = filterCameraIdFacing(cameraManager, cameraIdList, CameraCharacteristics.LENS_FACING_BACK);
      // Only the first ID found for each facing is used.
      frontCamera = Utils.getFirstOrNull(frontCameraIds);
      rearCamera = Utils.getFirstOrNull(backCameraIds);
      // Prefers the front camera and falls back to the rear one.
      defaultSelectedCamera = frontCamera != null ? frontCamera : rearCamera;
    } catch (CameraAccessException e) {
      Log.e("TAG", "Camera device has been disconnected.", e);
    }
  }

  /**
   * Returns the IDs whose LENS_FACING equals lensFacing, in the order the manager listed them; a
   * lookup failure ends the scan and returns the IDs found so far.
   */
  private List<String> filterCameraIdFacing(CameraManager manager, String[] cameraIdList, int lensFacing) {
    List<String> selectedCameraIds = new ArrayList<>();
    try {
      for (String cameraId : cameraIdList) {
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
        Integer cameraLensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
        if (cameraLensFacing != null && cameraLensFacing == lensFacing) {
          selectedCameraIds.add(cameraId);
        }
      }
    } catch (CameraAccessException e) {
      Log.e("TAG", "Camera device has been disconnected.", e);
    } catch (IllegalArgumentException e) {
      Log.e("TAG", "CameraId does not match any known camera device.", e);
    }
    return selectedCameraIds;
  }

  @Override
  public void onImageAvailable(ImageReader imageReader) {
    // acquireLatestImage skips older queued frames and returns null when no frame is ready.
    Image image = imageReader.acquireLatestImage();
    // Drop the frame while the processor is still busy with earlier ones
    if (frameProcessor != null && frameProcessor.isFrameProcessing()) {
      if (image != null) {
        image.close();
      }
      return;
    }
    // Frames are only processed while an activity exists, because its display rotation is needed
    // below; without one the frame is closed and dropped.
    if (image != null && context.getCurrentActivity() != null) {
      // Compares IDs rather than the requested facing, so the front formula is used exactly when
      // the selected camera is the front one.
      boolean isFrontCamera = Objects.equals(frontCamera, defaultSelectedCamera);
      int rotation = getRotationCompensation(defaultSelectedCamera, context.getCurrentActivity(), isFrontCamera);
      frameProcessor.onNewCameraFrame(image, rotation);
    } else if (image != null) {
      image.close();
    }
  }

  /**
   * Converts the display rotation to degrees and combines it with the sensor orientation. For a
   * front camera with sensor 270 and the display at ROTATION_90, (270 + 90) % 360 gives 0. For a
   * rear camera with sensor 90 at ROTATION_90, (90 - 90 + 360) % 360 also gives 0.
   */
  private int getRotationCompensation(String cameraId, Activity activity, boolean isFront) {
    int deviceRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    int rotationCompensation = Constants.ORIENTATIONS.get(deviceRotation);

    int sensorOrientation;
    try {
      CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
      sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
    } catch (CameraAccessException e) {
      // An access failure here is rethrown unchecked, so it escapes onImageAvailable.
      throw new RuntimeException(e);
    }

    if (isFront) {
      rotationCompensation = (sensorOrientation + rotationCompensation) % 360;
    } else {
      // Adding 360 before the modulo keeps the result between 0 and 359 when the display rotation
      // is larger than the sensor orientation.
      rotationCompensation = (sensorOrientation - rotationCompensation + 360) % 360;
    }
    return rotationCompensation;
  }
}

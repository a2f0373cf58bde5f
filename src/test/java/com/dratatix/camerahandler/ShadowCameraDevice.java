/*
 * Test helper: Robolectric's camera device, except that a capture session asked for with no
 * handler reports to the calling thread's looper, as on a device, where Robolectric's own needs
 * a handler.
 */
package com.dratatix.camerahandler;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraDeviceImpl;

@Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
public class ShadowCameraDevice extends ShadowCameraDeviceImpl {
  @Implementation
  @Override
  protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                      Handler handler) throws CameraAccessException {
    super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
  }
}

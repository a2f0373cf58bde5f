/*
 * AndroidCameraHandler's jobs, through the module as the started app registers it: finding,
 * opening, switching and stopping the cameras, choosing the background, and each camera frame
 * reaching WebRTC's video source with its effect. Robolectric plays a front camera (sensor 270)
 * and a back one (sensor 90); frames come in as YUV images through onImageAvailable.
 */
package com.dratatix.camerahandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.os.Environment;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.oney.WebRTCModule.GetUserMediaImpl;
import com.dratatix.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

/**
 * The two cameras and GetUserMediaImpl's static helper and video source are set before the
 * activity is set up, so they are already there when the app starts and the module is created. A
 * frame is sent by placing a CameraImage in ShadowCameraImageReader.sentImage and calling
 * onImageAvailable. Segmentation results come back through the main looper, which the test idles
 * itself, while the converted frame reaches the video source from another thread, which
 * awaitFrames polls for. The handler's private state (cameraDevice, captureSession, mImageReader,
 * frameProcessor) is read through ReflectionHelpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCameraImageReader.class, ShadowCameraDevice.class})
public class AndroidCameraHandlerTest {
  // Kept so frameWithoutAnActivityIsClosed can destroy the activity during the test.
  private ActivityController<MainActivity> activity;
  private AndroidCameraHandler handler;
  // Each callback's first argument is added to the list in call order, so a test can count the
  // calls and check their results.
  private final List<Object> results = new ArrayList<>();
  private final Callback callback = args -> results.add(args[0]);

  @Before
  public void startApp() {
    Application application = RuntimeEnvironment.getApplication();
    CameraManager cameraManager = application.getSystemService(CameraManager.class);
    addCamera(cameraManager, "0", CameraCharacteristics.LENS_FACING_BACK, 90);
    addCamera(cameraManager, "1", CameraCharacteristics.LENS_FACING_FRONT, 270);
    // What react-native-webrtc leaves once JavaScript has opened the local camera track.
    GetUserMediaImpl.surfaceTextureHelper = SurfaceTextureHelper.create("capture");
    GetUserMediaImpl.videoSource = new VideoSource();
    activity = Robolectric.buildActivity(MainActivity.class).setup();
    handler = ((ReactApplication) application).getReactNativeHost().getReactInstanceManager()
      .getCurrentReactContext().getNativeModule(AndroidCameraHandler.class);
  }

  @After
  public void closeCaptureThread() {
    // Each @Before creates a new capture helper, so quitting its looper here stops one thread per
    // test from outliving the test.
    GetUserMediaImpl.surfaceTextureHelper.getHandler().getLooper().quit();
  }

  private static void addCamera(CameraManager cameraManager, String id, int facing, int sensorOrientation) {
    CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
    shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
    shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
    shadowOf(cameraManager).addCamera(id, characteristics);
  }

  private static void idleMain() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  // Returns null while no device is open, whether it has not opened yet or has been closed by
  // stopCamera.
  private String openCameraId() {
    CameraDevice device = ReflectionHelpers.getField(handler, "cameraDevice");
    return device == null ? null : device.getId();
  }

  /** Sends one 640x360 camera frame; segmentation results come back on the main thread. */
  private CameraImage sendFrame() {
    CameraImage image = new CameraImage(640, 360, 2);
    ShadowCameraImageReader.sentImage = image;
    // A fresh reader is made for each call; the image the handler takes from it is the one just
    // put in sentImage.
    handler.onImageAvailable(ImageReader.newInstance(640, 360, ImageFormat.YUV_420_888, 4));
    return image;
  }

  /** The last frame the video source got, once it has got {@code count} in all. */
  private static VideoFrame.I420Buffer awaitFrames(int count) throws InterruptedException {
    VideoSource source = GetUserMediaImpl.videoSource;
    // Polls at most 500 times, 10 ms apart, so it waits about five seconds. The assertion after it
    // is exact, so a surplus frame fails the test just as a missing one does.
    for (int i = 0; i < 500 && source.getFrameCount() < count; i++) {
      Thread.sleep(10);
    }
    assertEquals(count, source.getFrameCount());
    return (VideoFrame.I420Buffer) source.getLastFrame().getBuffer();
  }

  private static void assertSamples(VideoFrame.I420Buffer buffer, int y, int u, int v) {
    assertPlane(buffer.getDataY(), y);
    assertPlane(buffer.getDataU(), u);
    assertPlane(buffer.getDataV(), v);
  }

  private static void assertPlane(ByteBuffer plane, int expected) {
    while (plane.hasRemaining()) {
      // Every remaining byte must equal the expected value, read as unsigned 0 to 255. Reading
      // moves the buffer's position, so a plane can be checked only once.
      assertEquals(expected, plane.get() & 0xFF);
    }
  }

  private static String writeImage(int color) throws Exception {
    // 64x36 has the same 16:9 shape as the 640x360 frames. PNG is lossless, so the stored pixels
    // keep the exact color.
    Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    File file = File.createTempFile("background", ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getAbsolutePath();
  }

  private void startFrontCamera() {
    handler.initCamera(callback);
    handler.startCamera("Front");
    // The open camera and the capture session are read only after this idle, which runs what
    // opening the camera left on the main looper.
    idleMain();
  }

  @Test
  public void initFindsCamerasAndCallsBackTrue() {
    handler.initCamera(callback);
    // One true comes back straight away, without any looper idling.
    assertEquals(List.of(true), results);
  }

  @Test
  public void startSwitchAndStopTheCamera() {
    startFrontCamera();
    // "Front" opens camera "1", the front-facing one added in startApp.
    assertEquals("1", openCameraId());
    assertNotNull(ReflectionHelpers.getField(handler, "captureSession"));

    handler.switchCamera("Back", callback);
    idleMain();
    assertEquals("0", openCameraId());
    assertNotNull(ReflectionHelpers.getField(handler, "captureSession"));

    // Stopping clears the device, the session and the image reader at once, without idling.
    handler.stopCamera();
    assertNull(openCameraId());
    assertNull(ReflectionHelpers.getField(handler, "captureSession"));
    assertNull(ReflectionHelpers.getField(handler, "mImageReader"));

    handler.initCamera(callback);
    handler.startCamera("Back");
    idleMain();
    assertEquals("0", openCameraId());
    // Three trues: one from each initCamera and one from switchCamera. startCamera and stopCamera
    // take no callback.
    assertEquals(List.of(true, true, true), results);
  }

  @Test
  public void frameWithoutEffectReachesTheVideoSourceRotated() throws Exception {
    startFrontCamera();
    CameraImage image = sendFrame();
    VideoFrame.I420Buffer buffer = awaitFrames(1);
    // Front camera, sensor 270, display at ROTATION_0: turned by 270 degrees.
    assertEquals(360, buffer.getWidth());
    assertEquals(640, buffer.getHeight());
    // 180 is half the 360 rotated width, since the U and V planes of an I420 buffer are half
    // width; a larger stride would mean padded rows.
    assertEquals(180, buffer.getStrideU());
    // The camera image is closed once its frame has been converted.
    assertTrue(image.closed);
  }

  @Test
  public void customBackgroundShowsWhereNoPersonIs() throws Exception {
    startFrontCamera();
    handler.selectBackground("custom", writeImage(Color.RED));
    // A missing file keeps the background that was chosen.
    handler.selectBackground("custom", "/no/such/background.png");
    // So does a file that is no image.
    handler.selectBackground("custom", File.createTempFile("background", ".txt").getPath());
    // After the frame is sent, idleMain runs the segmentation result on the main thread; only then
    // can the frame reach the video source.
    sendFrame();
    idleMain();
    VideoFrame.I420Buffer buffer = awaitFrames(1);
    assertEquals(360, buffer.getWidth());
    // The values match what eachConvertedFrameKeepsItsOwnPlanes gets for a plain red bitmap, so
    // every pixel of the output is the red background.
    assertSamples(buffer, 76, 90, 255);
  }

  @Test
  public void assetBackgroundIsLoadedByName() throws Exception {
    startFrontCamera();
    // With "image", the second argument names a file in the app's assets rather than a path.
    handler.selectBackground("image", "background.png");
    sendFrame();
    idleMain();
    // The shipped placeholder is pure blue.
    assertSamples(awaitFrames(1), 29, 239, 102);
  }

  @Test
  public void blurKeepsTheFrameSizeAndNoneDropsTheBackground() throws Exception {
    startFrontCamera();
    handler.selectBackground("custom", writeImage(Color.RED));
    // A blur chosen after a custom image replaces it as the background.
    handler.selectBackground("Blur_2", null);
    sendFrame();
    idleMain();
    VideoFrame.I420Buffer buffer = awaitFrames(1);
    assertEquals(360, buffer.getWidth());
    assertEquals(640, buffer.getHeight());
    // The blurred frame replaced the red background.
    assertEquals(0, buffer.getDataY().get(0));

    handler.selectBackground("custom", writeImage(Color.RED));
    // "none" likewise replaces the red image. No idleMain is needed before awaitFrames(2), so with
    // "none" the frame reaches the source without the main-thread step the other effects wait for.
    // Y 0 with chroma 128 is plain black, with no trace of red.
    handler.selectBackground("none", null);
    sendFrame();
    assertSamples(awaitFrames(2), 0, 128, 128);
  }

  @Test
  public void frameArrivingWhileThreeAreInFlightIsDropped() throws Exception {
    startFrontCamera();
    // With a custom background, frames wait for the main looper, so the first three stay in flight
    // until idleMain.
    handler.selectBackground("custom", writeImage(Color.RED));
    sendFrame();
    sendFrame();
    sendFrame();
    CameraImage fourth = sendFrame();
    // The fourth is refused on arrival: its image is closed before the handler returns.
    assertTrue(fourth.closed);
    idleMain();
    awaitFrames(3);
    CameraImage fifth = sendFrame();
    // Once the three have been delivered there is room again, so the fifth is taken and left open
    // while it is processed.
    assertFalse(fifth.closed);
  }

  @Test
  public void stoppingDropsFramesInFlightAndARestartTakesFramesAgain() throws Exception {
    startFrontCamera();
    handler.selectBackground("custom", writeImage(Color.RED));
    sendFrame();
    sendFrame();
    sendFrame();
    // Three frames are still waiting on the main looper when the camera stops; the idle that
    // follows lets them run, but none reaches the source.
    handler.stopCamera();
    idleMain();
    // A frame that comes just after the stop is dropped too.
    handler.selectBackground("none", null);
    assertTrue(sendFrame().closed);
    // Gives a stray conversion time to arrive before the count is checked.
    Thread.sleep(200);
    assertEquals(0, GetUserMediaImpl.videoSource.getFrameCount());

    // A restart after the stop accepts frames again and delivers them.
    startFrontCamera();
    sendFrame();
    awaitFrames(1);
  }

  @Test
  public void stoppingBeforeTheCameraOpensClosesIt() {
    handler.initCamera(callback);
    handler.startCamera("Front");
    // The stop comes before the camera's open has run on the main looper; once it runs, no device
    // is left open.
    handler.stopCamera();
    idleMain();
    assertNull(openCameraId());
  }

  @Test
  public void frameWithoutAnActivityIsClosed() {
    startFrontCamera();
    activity.pause().stop().destroy();
    // Without a live activity, the frame is closed on arrival and never processed.
    assertTrue(sendFrame().closed);
  }

  @Test
  public void failedSegmentationDropsTheFrame() throws Exception {
    startFrontCamera();
    handler.selectBackground("custom", writeImage(Color.RED));
    // The segmenter is replaced two levels down: the handler's frameProcessor, then its
    // imageProcessor.
    Object frameProcessor = ReflectionHelpers.getField(handler, "frameProcessor");
    Object processor = ReflectionHelpers.getField(frameProcessor, "imageProcessor");
    ReflectionHelpers.setField(processor, "segmenter", new Segmenter() {
      @Override
      public Task<SegmentationMask> process(InputImage image) {
        return Tasks.forException(new IllegalStateException("no model"));
      }

      @Override
      public void close() {
      }
    });
    CameraImage image = sendFrame();
    idleMain();
    // The failed task still closes the image, and nothing is sent to the video source.
    assertTrue(image.closed);
    assertEquals(0, GetUserMediaImpl.videoSource.getFrameCount());
  }

  @Test
  public void eachConvertedFrameKeepsItsOwnPlanes() {
    Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    Bitmap blue = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    blue.eraseColor(Color.BLUE);
    VideoFrame first = Utils.convertBitmapToVideoFrame(red);
    // Converting a second bitmap of another size must not overwrite the first frame's planes,
    // which still read as red afterwards.
    Utils.convertBitmapToVideoFrame(blue);
    assertSamples((VideoFrame.I420Buffer) first.getBuffer(), 76, 90, 255);
  }

  @Test
  public void saveImageWritesJpegUnderDownloads() throws Exception {
    Utils.SaveImage2(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "frame");
    // The second save under the same name replaces the first, so the file holds the 20x10 image.
    Utils.SaveImage2(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), "frame");
    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
      "saved_images/frame.jpg");
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Reads only the header, which gives the type and size without decoding the pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.getPath(), options);
    assertEquals("image/jpeg", options.outMimeType);
    assertEquals(20, options.outWidth);
  }
}

/*
 * ImageRenderer under Robolectric's GL stand-in, which hands out shader, program and texture
 * names and draws nothing: a renderer is built and draws camera images with interleaved and
 * planar chroma.
 */
package com.fenriro.sdk.internal.gl;

import static org.junit.Assert.assertTrue;

import com.dratatix.camerahandler.CameraImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageRendererTest {
  @Test
  public void drawsImagesWithEitherChromaLayout() {
    ImageRenderer renderer = new ImageRenderer();
    assertTrue(renderer.mProgramHandle > 0);
    renderer.draw(new CameraImage(64, 36, 2));
    renderer.draw(new CameraImage(64, 36, 1));
    GlUtils.checkGlError("draw");
  }
}

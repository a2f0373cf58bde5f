/*
 * Test helper: a YUV_420_888 camera image of mid-grey samples, its chroma planes either
 * interleaved (pixel stride 2, as cameras send them) or planar (pixel stride 1). Records whether
 * it was closed.
 */
package com.dratatix.camerahandler;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class CameraImage extends Image {
  private final int width;
  private final int height;
  private final Plane[] planes;
  public boolean closed;

  public CameraImage(int width, int height, int chromaPixelStride) {
    this.width = width;
    this.height = height;
    ByteBuffer y = filled(width * height);
    if (chromaPixelStride == 2) {
      // One buffer of U, V pairs; the V plane starts one byte in.
      ByteBuffer uv = filled(width * height / 2);
      planes = new Plane[] {plane(y, width, 1), plane(uv.slice(0, uv.capacity() - 1), width, 2),
        plane(uv.slice(1, uv.capacity() - 1), width, 2)};
    } else {
      planes = new Plane[] {plane(y, width, 1), plane(filled(width * height / 4), width / 2, 1),
        plane(filled(width * height / 4), width / 2, 1)};
    }
  }

  private static ByteBuffer filled(int size) {
    byte[] samples = new byte[size];
    Arrays.fill(samples, (byte) 128);
    return ByteBuffer.allocateDirect(size).put(samples).rewind();
  }

  private static Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
    return new Plane() {
      @Override
      public int getRowStride() {
        return rowStride;
      }

      @Override
      public int getPixelStride() {
        return pixelStride;
      }

      @Override
      public ByteBuffer getBuffer() {
        return buffer;
      }
    };
  }

  @Override
  public int getFormat() {
    return ImageFormat.YUV_420_888;
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public long getTimestamp() {
    return 0;
  }

  @Override
  public int getTransform() {
    return 0;
  }

  @Override
  public int getScalingMode() {
    return 0;
  }

  @Override
  public Plane[] getPlanes() {
    return planes;
  }

  @Override
  public void close() {
    closed = true;
  }
}

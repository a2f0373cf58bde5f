/*
 * Converts camera images to rotated ARGB bitmaps, blurs bitmaps and layers one bitmap over
 * another, using RenderScript for the conversion and the blur. Callers own every returned bitmap
 * and must recycle it.
 */
package com.dratatix.camerahandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.nio.ByteBuffer;

public class BitmapUtils {

  /**
   * Draws bitmap2 at the origin over a mutable copy of bitmap1, so transparent pixels of bitmap2
   * leave bitmap1 visible; neither input is changed.
   */
  public static Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
    Bitmap mergedBitmap = bitmap1.copy(bitmap1.getConfig(), true);
    Canvas canvas = new Canvas(mergedBitmap);
    Matrix matrix = new Matrix();
    canvas.drawBitmap(bitmap2, matrix, null);
    return mergedBitmap;
  }

  /**
   * Returns null for any format other than YUV_420_888; otherwise the result is already rotated by
   * rotationDegrees, and the source image stays open for the caller to close.
   */
  public static Bitmap convertYuvToBitmap(Image image, int rotationDegrees, Context context) {
    int width = image.getWidth();
    int height = image.getHeight();
    Bitmap bitmap = null;

    if (image.getFormat() == ImageFormat.YUV_420_888) {
      Image.Plane[] planes = image.getPlanes();
      ByteBuffer yBuffer = planes[0].getBuffer();
      ByteBuffer uBuffer = planes[1].getBuffer();
      ByteBuffer vBuffer = planes[2].getBuffer();

      int ySize = yBuffer.remaining();
      int uSize = uBuffer.remaining();
      int vSize = vBuffer.remaining();

      int totalSize = ySize + uSize + vSize;
      // The buffer holds all three planes back to back, which is the layout the RenderScript
      // converter below reads.
      byte[] nv21 = new byte[totalSize];

      // Y plane first, then V and U in NV21 order
      yBuffer.get(nv21, 0, ySize);
      vBuffer.get(nv21, ySize, vSize);
      uBuffer.get(nv21, ySize + vSize, uSize);

      RenderScript rs = RenderScript.create(context);
      Allocation input = Allocation.createSized(rs, Element.U8(rs), totalSize);
      // The output is width by height RGBA, matching the ARGB_8888 bitmap it is copied into.
      Allocation output = Allocation.createTyped(rs, Type.createXY(rs, Element.RGBA_8888(rs), width, height));

      input.copyFrom(nv21);

      ScriptIntrinsicYuvToRGB yuvToRgb = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
      yuvToRgb.setInput(input);
      yuvToRgb.forEach(output);

      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      output.copyTo(bitmap);
      // A rotation of 90 or 270 swaps width and height, so a 640x360 frame becomes 360x640.
      bitmap = rotateActualBitmap(bitmap, rotationDegrees);

      // The RenderScript objects are released on every call, so each frame creates and destroys
      // its own context.
      input.destroy();
      output.destroy();
      yuvToRgb.destroy();
      rs.destroy();
    }

    return bitmap;
  }

  public static Bitmap rotateActualBitmap(Bitmap original, int rotationDegrees) {
    Matrix matrix = new Matrix();
    matrix.postRotate(rotationDegrees);
    Bitmap rotatedBitmap = Bitmap.createBitmap(
      original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    // createBitmap can return the source itself when no transform is needed; recycling it in that
    // case would destroy the result.
    if (rotatedBitmap != original) {
      original.recycle();
    }
    return rotatedBitmap;
  }

  /**
   * RenderScript's blur accepts radii above 0 and up to 25, a range the two blur constants stay
   * within; the input bitmap is not modified.
   */
  public static Bitmap applyGaussianBlur(Bitmap inputImage, float radius, Context context) {
    Bitmap outputImage = Bitmap.createBitmap(inputImage.getWidth(), inputImage.getHeight(), Bitmap.Config.ARGB_8888);
    RenderScript rs = RenderScript.create(context);
    Allocation input = Allocation.createFromBitmap(rs, inputImage);
    Allocation output = Allocation.createFromBitmap(rs, outputImage);

    ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
    script.setRadius(radius);
    script.setInput(input);
    script.forEach(output);

    output.copyTo(outputImage);
    rs.destroy();

    return outputImage;
  }
}

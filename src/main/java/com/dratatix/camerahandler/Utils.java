/*
 * Converts Android bitmaps into WebRTC I420 video frames, loads bitmaps from app assets, saves
 * bitmaps as JPEG files and returns the first element of a list. convertBitmapToVideoFrame takes
 * the buffer built by convertBitmapToI420Buffer, which reads the ARGB pixels and fills three
 * direct byte buffers through RGBToYUV420Planar. Each call allocates its own Y, U and V
 * buffers, sized from its bitmap, since earlier frames may still be in use.
 */
package com.dratatix.camerahandler;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;

import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

public class Utils {

	/**
	 * Returns null for both a null list and an empty list instead of throwing; otherwise it
	 * returns element zero.
	 */
	public static <T> T getFirstOrNull(List<T> list) {
		return list == null || list.size() == 0 ? null : list.get(0);
	}


 /**
  * Decodes the named asset into a bitmap; if the asset cannot be opened, the IOException is
  * printed and null is returned.
  */
 public static Bitmap getBitmapFromAsset(Context context, String assetPath) {
			AssetManager assetManager = context.getAssets();

			// AssetManager is used to read data from assets folder
			Bitmap bitmap= null;
			try (InputStream inputStream = assetManager.open(assetPath)) {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bitmap;
		}


	/**
	 * The frame gets rotation 0 and the current monotonic nanosecond clock as its capture time.
	 */
	public static VideoFrame convertBitmapToVideoFrame(Bitmap bitmap) {
		final JavaI420Buffer i420Buffer = convertBitmapToI420Buffer(bitmap);
		final VideoFrame.I420Buffer buffer = i420Buffer.toI420();
		// Stops with a NullPointerException if toI420 gave no buffer, rather than building a frame
		// around null.
		Objects.requireNonNull(buffer);
		final long captureTimeNs = System.nanoTime();
		VideoFrame videoFrame = new VideoFrame(buffer, 0, captureTimeNs);
		// Once the frame is built, the reference to the wrapped buffer is released, and the
		// frame's own buffer reference is left for the caller to release.
		i420Buffer.release();
		return videoFrame;


	}




		/**
		 * The Y stride equals the width, and the U and V strides round half the width up, so a
		 * width of 5 gives 3 chroma bytes per row.
		 */
		public static JavaI420Buffer convertBitmapToI420Buffer(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int strideY = width;
		int strideU = (width + 1) / 2;
		int strideV = (width + 1) / 2;

		// Luma has one byte per pixel; U and V have one byte per 2x2 pixel block with odd sizes
		// rounded up, so a 5x3 bitmap gives 3 * 2 = 6 bytes.
		ByteBuffer yData = ByteBuffer.allocateDirect(width * height);
		ByteBuffer uData = ByteBuffer.allocateDirect(((width + 1) / 2) * ((height + 1) / 2));
		ByteBuffer vData = ByteBuffer.allocateDirect(((width + 1) / 2) * ((height + 1) / 2));

		// getPixels with stride width stores rows one after another, so pixel (i, j) is at j *
		// width + i.
		int[] argbArray = new int[width * height];
		bitmap.getPixels(argbArray, 0, width, 0, 0, width, height);

		RGBToYUV420Planar(argbArray, width, height, yData, uData, vData);

		// Null means no callback runs when the buffer is released.
		return JavaI420Buffer.wrap(width, height, yData, strideY, uData, strideU, vData, strideV, null);
	}

	/**
	 * Converts packed ARGB pixels into three separate planes using BT.601 coefficients, writing by
	 * absolute index.
	 */
	private static void RGBToYUV420Planar(int[] argb, int width, int height, ByteBuffer yData, ByteBuffer uData, ByteBuffer vData) {
		int yIndex = 0;
		int uvIndex = 0;

		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				final int index = j * width + i;
				// The alpha byte is ignored.
				final int r = (argb[index] >> 16) & 0xFF;
				final int g = (argb[index] >> 8) & 0xFF;
				final int b = argb[index] & 0xFF;

				// Worked example for pure red (r = 255): y = 76, u = 90, and v = 284, which is
				// clamped below to 255.
				final int y = (int) (0.299 * r + 0.587 * g + 0.114 * b);
				final int u = (int) (-0.14713 * r + -0.28886 * g + 0.436 * b + 128);
				final int v = (int) (0.615 * r + -0.51499 * g + -0.10001 * b + 128);

				// Clamping before the byte cast matters because the cast would wrap a value such
				// as 284 to 28.
				yData.put(yIndex, (byte) Math.max(0, Math.min(255, y)));
				// Chroma is subsampled: one U/V sample per 2x2 block
				if (j % 2 == 0 && i % 2 == 0) {
					// Chroma comes from the top-left pixel of each 2x2 block with no averaging;
					// uvIndex advances once per sample, so a row of width 5 yields samples from i
					// = 0, 2 and 4.
					uData.put(uvIndex, (byte) Math.max(0, Math.min(255, u)));
					vData.put(uvIndex, (byte) Math.max(0, Math.min(255, v)));
					uvIndex++;
				}
				yIndex++;
			}
		}
	}






	//Save the bitmap in device
	public static void SaveImage2(Bitmap finalBitmap, String name_image) {

		Log.v("ContentValues", "Permission is granted");

		// Writes to saved_images/<name>.jpg under the public Downloads directory and first deletes
		// any file with that name; failures while writing are caught and not reported to the
		// caller.
		String root = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		File myDir = new File(root + "/saved_images");

		myDir.mkdirs();
		name_image += ".jpg";
		File imageFile = new File(myDir, name_image);
		if (imageFile.exists()) imageFile.delete();
		try {
			FileOutputStream out = new FileOutputStream(imageFile);
			// JPEG quality 90 on the 0 to 100 scale.
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {

		}

	}






}

/*
 * Shrinks an image only when its longest side exceeds the limit: it reads the bounds first, picks
 * a power-of-two sample size, decodes, and writes the result to dstPath at quality 80, keeping PNG
 * as PNG and writing anything else as JPEG. When it returns early, dstPath is left untouched.
 */
package com.quavemex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavemex.util.log.FileLog;

import java.io.FileOutputStream;

/**
 * 上传前压缩大图片
 */
public class ImageZoom {
	/**
	 * 压缩后图片最长边不超过的像素
	 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 把srcPath的图片缩小后写到dstPath；不是图片或者已经够小的文件不处理
	 */
	public void imageZoom(String srcPath, String dstPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode reads the size without loading pixels; a file that is not an image
		// leaves both sizes at -1 and returns early.
		BitmapFactory.decodeFile(srcPath, options);
		int side = Math.max(options.outWidth, options.outHeight);
		if (side <= MAX_SIDE) {
			return;
		}
		int sampleSize = 1;
		// e.g. for a side of 5000: 5000 and then 2500 are too big, and 1250 at sampleSize 4 fits,
		// so the result can be well under the limit.
		while (side / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return;
		}
		Bitmap.CompressFormat format = "image/png".equals(options.outMimeType)
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dstPath);
			bitmap.compress(format, 80, out);
			out.flush();
		} catch (Exception e) {
			FileLog.fLogException(e);
		} finally {
			// Recycled in finally so the pixel memory is freed whether or not the write succeeded.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					FileLog.fLogException(e);
				}
			}
		}
	}
}

/*
 * Launches the camera or the gallery picker from MainActivity and reports launch failures back to
 * JavaScript through MainActivity.toJs.
 */
package com.velmevex.ggw;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ChooseFuntion {

	MainActivity activity;
	String gpscallbackId;
	static ChooseFuntion chooseFuntion;
	public static  ChooseFuntion getchooseFuntion(){

		if(chooseFuntion==null){
			chooseFuntion=new ChooseFuntion();
		}

		return chooseFuntion;
	}

	public static void callCamera(Context context, String path, String callbackId, int type) {
		try {
			// Type 111 captures to tempload.jpg in the external storage root with request code
			// 111. Any other type opens the gallery with request code 222, which the result
			// handler must match.
			if (111 == type) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "tempload.jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				((MainActivity)context).startActivityForResult(intent, 111);
			}else {
				Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((MainActivity)context).startActivityForResult(i,222);
			}
		} catch (Exception e) {
			// The failure reaches callbackId as Failed, with the exception message wrapped in
			// double quotes.
			e.printStackTrace();
			((MainActivity)context).toJs(callbackId, "Failed", "\"" + e.getMessage() + "\"");
		}

	}

}

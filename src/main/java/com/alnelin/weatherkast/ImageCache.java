package com.alnelin.weatherkast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Friends' pictures kept on disk in the app's cache folder, one PNG file per user id.
 */
public class ImageCache {

	private final File dir;

	public ImageCache(Context context) {
		dir = context.getCacheDir();
	}

	public boolean containsKey(String id) {
		return new File(dir, id + ".png").exists();
	}

	public Bitmap getBitmap(String id) {
		return BitmapFactory.decodeFile(new File(dir, id + ".png").getPath());
	}

	public void put(String id, Bitmap bitmap) {
		try (FileOutputStream out = new FileOutputStream(new File(dir, id + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

/*
 * A fake media store for Robolectric tests: add() writes a one-colour JPEG into DCIM/Camera on
 * external storage and records it in a static list, and query() builds its answers from that list.
 * The first add() mounts the SD card and registers this provider under MediaStore.AUTHORITY, so
 * until then storage stays unmounted. Files are kept newest first, which fixes both the album row
 * and the picture ids.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone's pictures as the media store lists them: files a test puts in the camera folder of a
 * mounted SD card. */
public class DevicePictures extends ContentProvider {

	/**
	 * Newest first, because add() inserts at index 0; it being empty also marks that mounting and
	 * registration have not happened yet.
	 */
	private static final List<File> FILES = new ArrayList<File>();

	/** Mounts the SD card and puts a w x h JPEG of one colour there; its path. */
	public static String add(String name, int w, int h, int color) throws Exception {
		// Only the first call mounts and registers; later calls just add files.
		if (FILES.isEmpty()) {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A colour of 0 becomes red, so a picture is never left fully transparent.
		bitmap.eraseColor(color == 0 ? Color.RED : color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Putting the file at the front makes FILES.get(0) the newest picture, which query()
		// reports as the album cover.
		FILES.add(0, file);
		return file.getPath();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The album query is recognised by its COUNT column; the row's four values must match the
		// projection's column count, or MatrixCursor.addRow throws.
		if (Arrays.asList(projection).contains("COUNT(*) AS _count")) {
			MatrixCursor albums = new MatrixCursor(projection);
			if (!FILES.isEmpty()) {
				albums.addRow(new Object[] { "Camera", FILES.get(0).getPath(), FILES.get(0).lastModified(), FILES.size() });
			}
			return albums;
		}
		// Every other query lists all files, ignoring selection, args and sort order.
		MatrixCursor photos = new MatrixCursor(projection);
		for (int i = 0; i < FILES.size(); i++) {
			// Ids start at 1 in list order, so after adding a.jpg and then b.jpg, b.jpg gets id 1
			// and a.jpg gets id 2.
			photos.addRow(new Object[] { String.valueOf(i + 1), FILES.get(i).getPath(), "Camera", "image/jpeg" });
		}
		return photos;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

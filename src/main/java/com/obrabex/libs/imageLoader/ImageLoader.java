/*
 * Starts a camera, gallery or crop activity for result and turns the answers into a JPEG file in
 * the app's cache directory. Each public start method picks a request code, and the crop variants
 * first store the aspect ratio that startCrop reads once the picture comes back. onActivityResult
 * then either delivers the file or, for a crop request, chains into the crop activity, whose own
 * result is delivered last. Every outcome ends in deliver or fail; the fixed file names mean a new
 * pick overwrites the previous file of its kind.
 */
package com.obrabex.libs.imageLoader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture from the camera or the gallery, optionally cropped, as a file. The activity must
 * pass its onActivityResult calls on; the listener then gets the file (cancelled picks are
 * dropped quietly).
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Only these codes are handled; onActivityResult ignores any other, so the activity may
     * forward all its results.
     */
    private static final int REQ_CAMERA = 0x1D01;
    private static final int REQ_CAMERA_CROP = 0x1D02;
    private static final int REQ_LOCAL = 0x1D03;
    private static final int REQ_LOCAL_CROP = 0x1D04;
    private static final int REQ_CROP = 0x1D05;

    public interface ImageLoadListener {
        void onSuccess(File file);
        void onFailed(String msg);
    }

    private Activity _activity;
    private ImageLoadListener _listener;
    /**
     * Kept between the start call and the crop step; 0 for either side means a free crop.
     */
    private int _aspectX;
    private int _aspectY;

    public ImageLoader(Activity activity) {
        _activity = activity;
    }

    public void setListener(ImageLoadListener listener) {
        _listener = listener;
    }

    public void takePhotoFromCamera() {
        startCamera(REQ_CAMERA);
    }

    public void choosePhotoFromLocal() {
        startGallery(REQ_LOCAL);
    }

    /**
     * square: crop to 1:1; otherwise the crop is free.
     */
    public void takeAndCutPhotoFromCamera(boolean square) {
        takeAndCutPhotoFromCamera(square ? 1 : 0, square ? 1 : 0);
    }

    public void takeAndCutPhotoFromCamera(int aspectX, int aspectY) {
        _aspectX = aspectX;
        _aspectY = aspectY;
        startCamera(REQ_CAMERA_CROP);
    }

    public void chooseAndCutPhotoFromLocal(boolean square) {
        chooseAndCutPhotoFromLocal(square ? 1 : 0, square ? 1 : 0);
    }

    public void chooseAndCutPhotoFromLocal(int aspectX, int aspectY) {
        _aspectX = aspectX;
        _aspectY = aspectY;
        startGallery(REQ_LOCAL_CROP);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_CAMERA && requestCode != REQ_CAMERA_CROP && requestCode != REQ_LOCAL
                && requestCode != REQ_LOCAL_CROP && requestCode != REQ_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            SwitchLogger.d(TAG, "pick cancelled, requestCode=" + requestCode);
            return;
        }
        switch (requestCode) {
        case REQ_CAMERA:
            // The camera was told to write cameraFile; deliver checks that it did.
            deliver(cameraFile());
            break;
        case REQ_CAMERA_CROP:
            // startCamera deleted the file first, so a non-zero length means this capture wrote
            // it; a missing file also has length 0.
            if (cameraFile().length() > 0) {
                startCrop(Uri.fromFile(cameraFile()));
            } else {
                fail("camera gave no picture");
            }
            break;
        case REQ_LOCAL:
            if (data == null || data.getData() == null) {
                fail("gallery gave no picture");
            } else {
                // The gallery returns a content URI, copied into localFile so the listener
                // receives a File rather than a URI.
                deliver(copyToFile(data.getData(), localFile()));
            }
            break;
        case REQ_LOCAL_CROP:
            if (data == null || data.getData() == null) {
                fail("gallery gave no picture");
            } else {
                startCrop(data.getData());
            }
            break;
        case REQ_CROP:
            if (cropFile().length() == 0 && data != null && data.getParcelableExtra("data") instanceof Bitmap) {
                // some crop apps return a small bitmap instead of writing the output
                saveBitmap((Bitmap) data.getParcelableExtra("data"), cropFile());
            }
            // deliver reports a failure if cropFile is still empty here.
            deliver(cropFile());
            break;
        }
    }

    private void startCamera(int requestCode) {
        File file = cameraFile();
        // Removes the last capture so a stale picture cannot pass the length check in
        // onActivityResult.
        file.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        start(intent, requestCode);
    }

    private void startGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(intent, requestCode);
    }

    private void startCrop(Uri source) {
        File out = cropFile();
        out.delete();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // Aspect extras go out only when both sides are positive.
        if (_aspectX > 0 && _aspectY > 0) {
            intent.putExtra("aspectX", _aspectX);
            intent.putExtra("aspectY", _aspectY);
        }
        intent.putExtra("scale", true);
        // return-data false asks for the cropped picture in the EXTRA_OUTPUT file rather than as a
        // returned bitmap.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            _activity.startActivityForResult(intent, REQ_CROP);
        } catch (ActivityNotFoundException e) {
            // no crop app: the picture is used uncropped
            SwitchLogger.e(TAG, "no crop activity, use the picture as it is");
            // A file URI, as from the camera, is delivered in place; a gallery content URI is
            // copied to localFile first.
            if ("file".equals(source.getScheme())) {
                deliver(new File(source.getPath()));
            } else {
                deliver(copyToFile(source, localFile()));
            }
        }
    }

    private void start(Intent intent, int requestCode) {
        try {
            _activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // A missing activity becomes a listener failure instead of an exception.
            fail("no activity for " + intent.getAction());
        }
    }

    private void deliver(File file) {
        // Only an existing, non-empty regular file is passed on; a null from copyToFile ends here
        // as a failure.
        if (file == null || !file.isFile() || file.length() == 0) {
            fail("no picture file");
            return;
        }
        if (_listener != null) {
            _listener.onSuccess(file);
        }
    }

    private void fail(String msg) {
        // The log line appears only while SwitchLogger is switched on; a listener, if set, hears
        // of the failure either way.
        SwitchLogger.e(TAG, msg);
        if (_listener != null) {
            _listener.onFailed(msg);
        }
    }

    private File copyToFile(Uri uri, File file) {
        try {
            InputStream in = _activity.getContentResolver().openInputStream(uri);
            // A null stream is treated like a read error and gives null.
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return file;
        } catch (IOException e) {
            // Any IOException, whether opening, copying or closing, gives null, which deliver
            // turns into a failure.
            SwitchLogger.e(TAG, "read " + uri + " fail: " + e);
            return null;
        }
    }

    private void saveBitmap(Bitmap bitmap, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // JPEG at quality 90, like the jpg names used for every file here.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            SwitchLogger.e(TAG, "save crop bitmap fail: " + e);
        }
    }

    // The camera and crop apps write these, so they live in the shared (external) cache dir
    // when there is one.
    private File dir() {
        File dir = _activity.getExternalCacheDir();
        if (dir == null) {
            dir = _activity.getCacheDir();
        }
        // Makes sure the directory exists before the camera or crop app is pointed at a file in
        // it.
        dir.mkdirs();
        return dir;
    }

    private File cameraFile() {
        // Fixed name: each capture replaces the previous one, including a file already given to
        // the listener.
        return new File(dir(), "image_loader_camera.jpg");
    }

    private File cropFile() {
        return new File(dir(), "image_loader_crop.jpg");
    }

    private File localFile() {
        return new File(dir(), "image_loader_local.jpg");
    }
}

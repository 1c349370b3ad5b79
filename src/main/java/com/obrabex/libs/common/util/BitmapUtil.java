package com.obrabex.libs.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes image files at a bounded size, scales, rotates and saves bitmaps.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";
    // Longest side a general-purpose decode may keep.
    private static final int SUITABLE_MAX_SIDE = 2048;
    /**
     * Bounds for thumbnails.
     */
    private static final int SMALL_MAX_WIDTH = 480;
    private static final int SMALL_MAX_HEIGHT = 800;
    /**
     * JPEG quality on the 0 to 100 scale. PNG is lossless and ignores it.
     */
    private static final int QUALITY = 90;

    /**
     * The file's image, halved as often as needed to fit 2048 x 2048; null if it cannot be decoded.
     */
    public static Bitmap getSuitableBitmap(File file) {
        if (file == null) {
            return null;
        }
        return decodeFile(file.getAbsolutePath(), SUITABLE_MAX_SIDE, SUITABLE_MAX_SIDE);
    }

    /**
     * Decoded no wider than width, for showing full screen.
     */
    public static Bitmap getBitmapForImageViewer(String path, int width) {
        // Integer.MAX_VALUE leaves the height unbounded, so only the width decides the sample
        // size.
        return decodeFile(path, width, Integer.MAX_VALUE);
    }

    /**
     * Decoded no wider than the screen, for the welcome picture.
     */
    public static Bitmap getBitmapForWelcome(String path, int screenWidth) {
        return decodeFile(path, screenWidth, Integer.MAX_VALUE);
    }

    /**
     * A thumbnail that fits 480 x 800.
     */
    public static Bitmap getSmallBitmap(String path) {
        return decodeFile(path, SMALL_MAX_WIDTH, SMALL_MAX_HEIGHT);
    }

    /**
     * Scales down, keeping the aspect ratio, to fit maxWidth x maxHeight; a bitmap that already
     * fits is returned as it is.
     */
    public static Bitmap compressBitmapByResolution(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // When no scaling is needed, the same object comes back rather than a copy.
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        // Taking the smaller ratio keeps both sides inside the bounds. For example, 1000 x 500
        // into 480 x 800 gives a scale of 0.48 and a size of 480 x 240.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // Kept at least 1 pixel, because rounding a very thin side can give 0, which
        // createScaledBitmap rejects.
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Writes the bitmap to path (PNG for a ".png" name, JPEG otherwise), making its folder first.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // If the folder cannot be made, opening the stream fails and false is returned.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Only the extension decides the format, in any letter case, so "a.PNG" is also written as
        // PNG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, QUALITY, out);
        } catch (IOException e) {
            SwitchLogger.e(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    SwitchLogger.e(e);
                }
            }
        }
    }

    /**
     * The clockwise rotation (0, 90, 180 or 270) the picture's EXIF orientation asks for.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Flipped or transposed orientations give 0, as does a file without the tag.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
            }
        } catch (IOException e) {
            SwitchLogger.e(e);
            return 0;
        }
    }

    /**
     * Saves an upright copy of the picture, rotated by degree, in the app's cache folder and
     * returns its path; null if the picture cannot be decoded or saved.
     */
    public static String getNormalPic(Context context, int degree, String path) {
        // Decoded at most 2048 on each side, so the saved copy can be smaller than the source.
        Bitmap bitmap = getSuitableBitmap(new File(path));
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The timestamp keeps the file names apart. The copy is always written as JPEG.
        String newPath = new File(context.getCacheDir(), "normal_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        return saveBitmapToFile(rotated, newPath) ? newPath : null;
    }

    /**
     * Decodes with the smallest power-of-two sample size that fits maxWidth x maxHeight.
     */
    private static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing file or non-image data leaves no positive size.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            SwitchLogger.e(TAG, "cannot decode " + path);
            return null;
        }
        int sample = 1;
        // Powers of two because the decoder rounds other sample sizes down to one. For example,
        // 4000 x 3000 into 2048 x 2048 gives sample 2, which decodes to 2000 x 1500.
        while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

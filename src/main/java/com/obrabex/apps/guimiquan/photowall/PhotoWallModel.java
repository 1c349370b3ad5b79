/*
 * Queries the device's external image store through the content resolver and turns the rows into
 * plain Photo and Album records for the photo wall. Both queries keep only PNG, GIF and JPEG
 * entries with a size above zero, and both sort by modification date, newest first. getPhotos can
 * narrow its results to one album by bucket display name, while getAlbums groups rows by that name
 * to get one record with a count per album. Each method returns null when the resolver gives no
 * cursor, and an empty list when nothing matches.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.util.ArrayList;

class PhotoWallModel {

    /**
     * Fields start as empty strings and are overwritten from cursor columns as each row is read.
     */
    public static class Photo {
        public String imgId = ""; 
        public String img = "";
        public String album = "";        
    }
    
    /**
     * Defaults are an empty name and path and a count of zero; getAlbums fills all three from one
     * grouped row.
     */
    public static class Album {
        public String name = "";
        public int count = 0;
        public String img = "";
    }
    
    private static final Uri URI_IMAGE = Images.Media.EXTERNAL_CONTENT_URI;    
    
    public static ArrayList<Photo> getPhotos(Context context, String selectedAlbumName) 
                                                            throws Exception {
        final String PROJECTOR[] = {
                Images.Media._ID,
                Images.Media.DATA,
                Images.Media.BUCKET_DISPLAY_NAME,
                Images.Media.MIME_TYPE,
        };
        
        String selection;
        String[] selectionArgs;
        
        // A null album name means all albums; otherwise a fourth placeholder binds the name, and
        // the arguments stay in the same order as the question marks.
        if (selectedAlbumName == null) {
            selection = Images.Media.MIME_TYPE + " IN (?,?,?) AND " + 
                    Images.Media.SIZE + ">0";
            String[] selectionArgs0 = {"image/png","image/gif","image/jpeg"};
            selectionArgs = selectionArgs0;
        }
        else {
            selection = Images.Media.MIME_TYPE + " IN (?,?,?) AND " + 
                            Images.Media.BUCKET_DISPLAY_NAME + "=?" + " AND " +
                                Images.Media.SIZE + ">0";
            
            String[] selectionArgs0 = {"image/png","image/gif","image/jpeg", selectedAlbumName};
            selectionArgs = selectionArgs0;
        }

        
        String sortOrder = Images.Media.DATE_MODIFIED + " DESC";
        
        Cursor cursor = context.getContentResolver().query(URI_IMAGE,
                PROJECTOR, selection, selectionArgs, sortOrder);
        
        if (cursor != null) {
            ArrayList<Photo> ret =  new ArrayList<Photo>();
            while (cursor.moveToNext())
            {
                Photo photo = new Photo();
                // Column indexes follow PROJECTOR: 0 is the ID, 1 the file path and 2 the bucket
                // name.
                photo.imgId = cursor.getString(0);
                photo.img = cursor.getString(1);
                photo.album = cursor.getString(2);
                ret.add(photo);
            }
            // Closed once all rows are copied into records; nothing reads the cursor after this.
            cursor.close();
            
            return ret;
        }
        
        return null;
    }
    
    public static ArrayList<Album> getAlbums(Context context) throws Exception {
        final String PROJECTOR[] = {
                Images.Media.BUCKET_DISPLAY_NAME,
                Images.Media.DATA,
                Images.Media.DATE_MODIFIED,
                "COUNT(*) AS _count"
        };

        
        // The selection closes the parenthesis the provider puts around the WHERE clause and adds
        // GROUP BY on the bucket name. As a result, each row is one album and COUNT(*) gives its
        // number of matching images.
        String selection = MediaStore.MediaColumns.MIME_TYPE + " IN (?,?,?) AND " + 
                MediaStore.MediaColumns.SIZE + ">0) GROUP BY (" + 
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
        String[] selectionArgs = {"image/png","image/gif","image/jpeg"};      
        String sortOrder = Images.ImageColumns.DATE_MODIFIED + " DESC"; 
     
        Cursor cursor = context.getContentResolver().query(URI_IMAGE,
                PROJECTOR, selection, selectionArgs, sortOrder);

        if (cursor != null) {
            ArrayList<Album> ret = new ArrayList<Album>();
            while(cursor.moveToNext()) {
                Album album = new Album();
                album.name = cursor.getString(0);           
                album.img = cursor.getString(1);
                // Index 3 is the COUNT(*) AS _count column from PROJECTOR; the path at index 1 is
                // whichever one the grouped row carries for that bucket.
                album.count = cursor.getInt(3); 
                ret.add(album); 
            }
            cursor.close();

            return ret;
        }
        return null;
    }
}

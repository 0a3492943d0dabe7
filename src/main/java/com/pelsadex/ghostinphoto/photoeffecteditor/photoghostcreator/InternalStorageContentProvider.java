/*
 * Serves one private file, temp_image.jpg in the app's files directory, through content URIs.
 * Every URI opens that same file in read-write mode. The file is created in onCreate and again in
 * openFile if it has been deleted. getType maps URIs ending in .jpg or .jpeg to image/jpeg.
 * Insert, update, delete and query do nothing.
 */
package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Set;

public class InternalStorageContentProvider extends ContentProvider {
    /**
     * MainActivity passes this URI as the camera's output target when external storage is not
     * mounted.
     */
    public static final Uri authorityUri = Uri.parse("content://eu.janmuller.android.simplecropimage.example/");

    private static final HashMap<String, String> mimeTypes = new HashMap<String, String>();

    static {
        mimeTypes.put(".jpg", "image/jpeg");
        mimeTypes.put(".jpeg", "image/jpeg");
    }

    @Override
    public boolean onCreate() {
    	
        try {
            // Creating the empty file here lets openFile succeed before any image was written;
            // openFile calls this again once the editor has deleted the file, and throws when it
            // can't be created.
            File dataFile = new File(getContext().getFilesDir(), "temp_image.jpg");

            if (!dataFile.exists()) {
                dataFile.createNewFile();

                getContext().getContentResolver().notifyChange(authorityUri, null);
            }

            // Returns true whether the file was just created or already existed; observers are
            // notified only on creation.
            return true;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return false;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {

        String ret = null;
        String uriString = uri.toString();

        Set<String> extensions = mimeTypes.keySet();

        // No URI can end with both keys, so the HashMap's iteration order cannot change the
        // result; any other ending, such as the trailing slash of authorityUri, returns null.
        for (String end : extensions) {
            if (uriString.endsWith(end)) {
                ret = mimeTypes.get(end);
                break;
            }
        }

        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        // The uri argument is ignored here, so every URI maps to this one file.
        File privateFile = new File(getContext().getFilesDir(), "temp_image.jpg");

        if (!privateFile.exists() && !onCreate()) {
            throw new FileNotFoundException(uri.getPath());
        }

        // The requested mode is ignored; callers always get a read-write descriptor.
        return ParcelFileDescriptor.open(privateFile, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Stores strings, JSON objects and bitmaps as byte files named after their keys, and reads them
 * back; every read gives null when the key has no file or its bytes can't be turned back into the
 * asked type.
 */
package com.eldaren.weclassapp.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Offline copies of server answers and video thumbnails: one file per key in the "ACache" folder
 * of the app's cache dir. Entries stay until clear() or until the system empties the cache dir.
 */
public class ACache {
    private static final String TAG = "ACache";

    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    /**
     * Each call builds a new instance over the same folder, so instances share only the files; a
     * folder that can't be made is only logged, and later writes then fail and are printed.
     */
    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "can't make " + dir);
        }
        return new ACache(dir);
    }

    public void put(String key, String value) {
        try {
            // Stored as UTF-8 bytes, which getAsString decodes the same way.
            write(key, value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    /** A null bitmap (a video whose frame can't be read yet) saves nothing. */
    public void put(String key, Bitmap value) {
        if (value == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so the thumbnail is stored as it is.
        value.compress(Bitmap.CompressFormat.PNG, 100, baos);
        write(key, baos.toByteArray());
    }

    /** Null when nothing was saved under the key. */
    public String getAsString(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public JSONObject getAsJSONObject(String key) {
        String text = getAsString(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap getAsBitmap(String key) {
        byte[] data = read(key);
        // decodeByteArray also gives null when the bytes are not an image.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public void clear() {
        File[] files = mCacheDir.listFiles();
        // listFiles gives null when the folder is missing or can't be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    private File file(String key) {
        try {
            // The key is URL-encoded so any key becomes one valid file name: "a/b c" becomes
            // "a%2Fb+c", with no subfolder.
            return new File(mCacheDir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch only satisfies the checked
            // exception.
            return new File(mCacheDir, String.valueOf(key.hashCode()));
        }
    }

    private void write(String key, byte[] data) {
        FileOutputStream out = null;
        try {
            // Opening the stream empties an existing file, so a put replaces the old entry.
            out = new FileOutputStream(file(key));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private byte[] read(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads 8 KB at a time until read returns -1 at the end of the file.
            while ((n = in.read(buffer)) != -1) {
                baos.write(buffer, 0, n);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}

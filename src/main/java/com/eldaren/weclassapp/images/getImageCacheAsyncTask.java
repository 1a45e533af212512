/*
 * Fetches the image at the first URL argument through Glide's download-only path on a background
 * thread, then on the UI thread prefixes the local file path with mIP and asks the projection
 * activity to play it as a slide of the entity's type.
 */
package com.eldaren.weclassapp.images;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.ProjectionMiracastActivity;

import java.io.File;

public class getImageCacheAsyncTask extends AsyncTask<String, Void, File> {
    private final Context context;
    private final OthersEntity othersEntity;
    private final String mIP;

    public getImageCacheAsyncTask(Context context, OthersEntity othersEntity, String mIP) {
        this.context = context;
        this.othersEntity = othersEntity;
        this.mIP = mIP;
    }

    @Override
    protected File doInBackground(String... params) {
        // Requires at least one argument; only the first is read.
        String imgUrl = params[0];
        FutureTarget<File> target = null;
        File f = null;

        try {
            // SIZE_ORIGINAL keeps the source unresized, and get blocks until the download ends.
            target = Glide.with(context)
                    .load(imgUrl)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            f = target.get();
        } catch (Exception e) {
            // download failure yields a null result
        }
        return f;
    }

    @Override
    protected void onPostExecute(File file) {
        // Null means the download failed, so nothing is played.
        if (file != null) {
            String path = file.getPath();
            // The context must be a ProjectionMiracastActivity, or the cast below throws.
            String url = mIP + path;
            ((ProjectionMiracastActivity) context).playSlide(url, othersEntity.getType());
            Log.e("path", path);
        }
    }
}

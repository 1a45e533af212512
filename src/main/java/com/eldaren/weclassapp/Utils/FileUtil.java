package com.eldaren.weclassapp.Utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * The app's own storage folder, under which the "bunch" (slides and other files) and "pdfDir"
     * (assessment reports) folders live: the external files folder, or the internal one when no
     * external storage is mounted.
     */
    public static File getParentFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}

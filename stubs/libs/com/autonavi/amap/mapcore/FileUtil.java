// Stand-in for the AMap SDK: FileUtil, copies a file out of the app's assets (used for the custom map style).
package com.autonavi.amap.mapcore;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private FileUtil() {
    }

    /** Copies the asset to dest; a missing asset or unwritable file is logged and leaves dest as it was. */
    public static void copy(Context context, String assetName, File dest) {
        try (InputStream in = context.getAssets().open(assetName)) {
            try (OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.w("FileUtil", "could not copy asset " + assetName + " to " + dest, e);
        }
    }
}

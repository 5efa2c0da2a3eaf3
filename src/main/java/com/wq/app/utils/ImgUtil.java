/*
 * Shrinks a photo file to fit inside a box and saves it as a JPEG at quality 80, and finds the
 * file path behind a gallery or document Uri. Scaling runs in two steps: a power-of-two subsample
 * while decoding, to keep memory low, then an exact scale of the decoded bitmap. The path lookup
 * tries file, document and content forms in turn and reads the _data column through dataColumn,
 * falling back to an empty string.
 */
package com.wq.app.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picture helpers: scale a photo down to fit a box and save it as JPEG; turn a gallery Uri into a
 * file path.
 */
public class ImgUtil {

    /** Scales src to fit maxWidth x maxHeight (either orientation) and writes it to destPath. */
    public static boolean getBitmapFromFile(File src, String destPath, int maxWidth, int maxHeight) {
        if (src == null || !src.exists()) return false;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; a file that
        // is not a decodable image leaves them non-positive, which the next line turns into false.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getAbsolutePath(), o);
        if (o.outWidth <= 0 || o.outHeight <= 0) return false;
        // Box and image are both reduced to a long side and a short side, so a portrait photo is
        // measured against a landscape box as if rotated: box 800x1280 becomes 1280/800, photo
        // 3000x4000 becomes 4000/3000.
        int longSide = Math.max(maxWidth, maxHeight), shortSide = Math.min(maxWidth, maxHeight);
        int w = Math.max(o.outWidth, o.outHeight), h = Math.min(o.outWidth, o.outHeight);
        // The sample doubles while halving again still leaves both sides at least as large as the
        // box. For 4000x3000 against 1280/800: 2000/1500 passes, giving 2; 1000 is below 1280, so
        // the loop stops and the file decodes at 2000x1500.
        int sample = 1;
        while (w / (sample * 2) >= longSide && h / (sample * 2) >= shortSide) sample *= 2;
        // A fresh Options drops inJustDecodeBounds so this decode returns real pixels.
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), o);
        if (bitmap == null) return false;
        // The smaller of the two side ratios, capped at 1 so a small image is never enlarged:
        // 2000x1500 gives min(0.64, 0.533) = 0.533, so the bitmap becomes 1067x800.
        float scale = Math.min(1f, Math.min(longSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()),
                shortSide / (float) Math.min(bitmap.getWidth(), bitmap.getHeight())));
        if (scale < 1f) {
            // Math.max(1, …) keeps each side at least one pixel for very thin images.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File dest = new File(destPath);
        // The result of mkdirs is not checked; if the folder still cannot be made, opening the
        // stream throws and the method returns false.
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(dest)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            return false;
        }
    }

    /** The file path behind a file, media or document Uri ("" when it has none). */
    public static String getPathFromUriFor_KITKAT(Context context, Uri uri) {
        if (context == null || uri == null) return "";
        // A file Uri already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // For an id such as primary:DCIM/a.jpg, split[1] is DCIM/a.jpg.
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // The path is built on the primary external storage root whatever volume split[0]
                // names; an id with no colon yields the root followed by "/".
                return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // split[1] is used as the row id in the external images table only, whatever media
                // type split[0] names.
                return dataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // The download id is parsed as a number and appended to the public downloads
                    // Uri; a non-numeric id is caught and falls through to the generic content
                    // lookup below.
                    return dataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId)), null, null);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        // Any other content Uri, including a document Uri not matched above, is queried directly
        // for its _data column.
        if ("content".equalsIgnoreCase(uri.getScheme())) return dataColumn(context, uri, null, null);
        return "";
    }

    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        try (Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null)) {
            // Only the first row is read; a null cursor, an empty result, a null value or an
            // exception from the provider all give an empty string.
            if (c != null && c.moveToFirst()) {
                String path = c.getString(0);
                return path == null ? "" : path;
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}

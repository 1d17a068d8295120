/*
 * Turns a content Uri into a File by streaming its bytes into the disk cache folder chosen by
 * FileUtils.getDiskCacheDir.
 */
package com.jalnelix.hotline.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Copies the picture at uri into a new file of the cache folder "images", so it can be
     * uploaded as a file. Returns null when the picture cannot be read or written.
     */
    public static File getImageFile(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        // The extension follows the MIME type; for example, image/png gives png. An unknown type
        // falls back to jpg below.
        String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
        File dir = FileUtils.getDiskCacheDir(context, "images");
        // getDiskCacheDir does not create the folder, so it is made here. A folder that still
        // cannot be made shows up as an IOException when the file is opened, and the method then
        // returns null.
        dir.mkdirs();
        // The millisecond timestamp names each copy, so earlier copies stay in the folder.
        File imageFile = new File(dir, "image_" + System.currentTimeMillis() + "." + (extension != null ? extension : "jpg"));
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            outputStream = new FileOutputStream(imageFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return imageFile;
        } catch (IOException e) {
            AppLog.e("image copy failed", e);
            return null;
        } finally {
            // Both streams are closed on every path, including the early null return.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                AppLog.e("image close failed", e);
            }
        }
    }
}

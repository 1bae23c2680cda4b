/*
 * Compresses bitmaps to JPEG and saves them where the gallery can see them. On Android Q and later
 * a file is written to the app image folder, a MediaStore image row is inserted, and the file
 * bytes are copied into that row's output stream. Older releases write straight into DCIM/Camera
 * and broadcast a media-scan intent. The copy helpers return false instead of throwing.
 */
package com.yb315.ct.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageSaver {

    /**
     * 压缩Bitmap到指定大小
     */
    public static byte[] compressToSize(Bitmap bitmap, int maxSize) {
        // maxSize KB
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 初始压缩质量：90
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

        // The loop only runs if the first encode exceeds maxSize * 1024 bytes. It then re-encodes
        // at 100, 90, … 20, 10, then 9, 8 … down to 2, and stops once quality reaches 1. For
        // example, with maxSize 50 the limit is 51200 bytes. If even quality 2 is too large, that
        // larger array is still returned.
        int quality = 100;
        // 如果大小超过maxSize则进行压缩
        while (baos.toByteArray().length > maxSize * 1024 && quality > 1) {
            // Resetting the stream makes each attempt replace the previous bytes instead of adding
            // to them.
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            // 质量大于10时每次减少10，否则每次减少1
            quality = quality > 10 ? quality - 10 : quality - 1;
        }

        return baos.toByteArray();
    }

    public static boolean saveBitmap(Activity activity, Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String dirPath = StoragePaths.getInstance().getImageDir();
            File parentFile = new File(dirPath);
            if (!parentFile.exists()) {
                parentFile.mkdir();
            }

            // The name comes from a millisecond timestamp, so two saves in the same millisecond
            // would reuse one file name.
            String fileName = System.currentTimeMillis() + ".jpeg";
            File file = new File(parentFile, fileName);

            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.flush();
                fos.close();

                // The MediaStore copy is attempted only when the JPEG encode reported success.
                if (compress) {
                    // The camera directory is passed only for insertImage's non-empty check.
                    // MediaStore chooses where the row is stored.
                    Uri uri = insertImage(activity, fileName, "JPEG", StoragePaths.getInstance().getCameraDir());
                    return copyFileToUri(activity, file.getAbsolutePath(), uri);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // Before Q the JPEG is written directly into the shared camera folder.
            String dirPath = StoragePaths.getInstance().getCameraDir();
            File parentFile = new File(dirPath);
            if (!parentFile.exists()) {
                parentFile.mkdir();
            }

            String fileName = System.currentTimeMillis() + ".jpeg";
            File file = new File(parentFile, fileName);

            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.flush();
                fos.close();

                Uri uri = Uri.fromFile(file);
                // The scan broadcast is sent whether or not the encode succeeded. The method then
                // returns compress, so a failed encode still yields false.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                return compress;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    private static Uri insertImage(Context context, String fileName,
                                   String type, String savePath) {
        // Returns null below Q or for an empty path, and copyFileToUri then returns false for that
        // null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }

        if (TextUtils.isEmpty(savePath)) {
            return null;
        }

        // 创建ContentValues用于插入公共目录
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, fileName);
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + type);

        // 插入到公共照片目录，系统会自动创建对应目录
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Returns false for a null target, a null output stream, a missing source file or any
     * exception. It returns true only when every byte was copied.
     */
    public static boolean copyFileToUri(Context context, String sourcePath, Uri targetUri) {
        if (targetUri == null) {
            return false;
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            outputStream = context.getContentResolver().openOutputStream(targetUri);
            if (outputStream == null) {
                return false;
            }

            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists()) {
                return false;
            }

            inputStream = new FileInputStream(sourceFile);
            // copyStream closes both streams itself, and the finally block here closes them again.
            return copyStream(outputStream, inputStream);

        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean copyStream(OutputStream out, InputStream in) {
        if (out == null || in == null) {
            return false;
        }

        try {
            // Each chunk is written with only the len bytes just read, then flushed.
            byte[] buffer = new byte[1444];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

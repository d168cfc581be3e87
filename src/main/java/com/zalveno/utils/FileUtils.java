/*
 * Provides file helpers for external storage and the app cache. Instance methods resolve relative
 * names against the external storage root taken at construction, creating a directory and file
 * before streaming input into them. Static methods decode a bitmap from a path, move or copy
 * files, check mount state and free space, and empty a cache subdirectory. Most failures are
 * caught and reported through the return value instead of propagating.
 */
package com.zalveno.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.zalveno.appbase.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private String sdPath;

    public FileUtils() {
        // Captured once, ending in a separator, so createSDFile("a.txt") maps to the root plus
        // "a.txt".
        sdPath = Environment.getExternalStorageDirectory() + File.separator;
    }

    public String getSDPATH() {
        return sdPath;
    }

    public File createSDFile(String fileName) throws IOException {
        File file = new File(sdPath + fileName);
        // If the file already exists, createNewFile returns false and the existing file is
        // returned unchanged; the FileOutputStream opened later truncates it.
        file.createNewFile();
        return file;
    }

    public File createSDDir(String dir) {
        File dirFile = new File(sdPath + dir);
        // mkdir creates only the last level, so the parent of dir must already exist under the
        // root.
        dirFile.mkdir();
        return dirFile;
    }

    /**
     * Unlike the create methods, this takes a full path and does not prepend sdPath.
     */
    public boolean isFileExist(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * The input stream is never closed here; the caller owns it. On failure this returns null.
     */
    public File write2SDFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            createSDDir(path);
            // path is joined to fileName as is, so it needs its own trailing separator: path
            // "img/" and name "a.png" give root + "img/a.png".
            file = createSDFile(path + fileName);
            output = new FileOutputStream(file);
            // Each read copies at most 8096 bytes, and only the count actually read is written.
            byte buffer[] = new byte[8096];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null tells the caller the copy failed, even though a partly written file
            // may remain on disk.
            file = null;
        } finally {
            try {
                if(output != null){
                    output.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return file;
    }

    public File writeFromBufInput(String path, String fileName, BufferedInputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            createSDDir(path);
            file = createSDFile(path + fileName);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[8096];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                if(output != null){
                    output.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Yields null when the file is missing, and also when BitmapFactory cannot decode the data.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static boolean isSdCardWrittenable() {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean moveFile(String rawPath, String targetPath) {
        boolean ret = false;
        File srcFile = new File(rawPath);
        // Returns false for a missing source or one that is a directory.
        if (!(srcFile.exists() && srcFile.isFile())) {
            return ret;
        }
        File dstFile = new File(targetPath);
        if (!dstFile.getParentFile().exists()) {
            // mkdirs creates every missing level of the target's parent before renameTo runs.
            dstFile.getParentFile().mkdirs();
        }
        ret = srcFile.renameTo(dstFile);
        return ret;
    }

    public static boolean checkAvailableStorage() {
        // 10 * 1024 * 1024 = 10,485,760 bytes is the minimum free space that counts as enough.
        long minSize = 10 * 1024 * 1024;
        long currSize = getAvailableStorage();
        return (currSize >= minSize);
    }

    public static long getAvailableStorage() {
        long avaliableSize = 0;
        String storageDirectory = Environment.getExternalStorageDirectory().toString();

        Log.d("FileUtils", "getAvailableStorage. storageDirectory : " + storageDirectory);

        try {
            StatFs statFs = new StatFs(storageDirectory);
            // Both factors are cast to long before multiplying: 3,000,000 blocks of 4096 bytes
            // give 12,288,000,000, which would overflow an int.
            avaliableSize = ((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize());
            Log.d("FileUtils", "getAvailableStorage. avaliableSize : " + avaliableSize);
        } catch (RuntimeException ex) {
            // Any runtime failure, such as a path StatFs cannot read, reports 0 bytes free, so
            // checkAvailableStorage then returns false.
            Log.e("FileUtils", "getAvailableStorage - exception. return 0");
        }

        return avaliableSize;
    }

    public boolean deleteFile(String fileName) {
        File file = new File(fileName);
        return file.delete();
    }

    public static void copyFile(String sourceFileName, String destFileName) {
        try {
            File sourceFile = new File(sourceFileName);
            // A missing source makes this a silent no-op, and copy failures are only printed.
            if (sourceFile.exists()) {
                FileInputStream input = new FileInputStream(sourceFileName);
                FileOutputStream output = new FileOutputStream(destFileName);
                int buffersize = 1444;
                byte[] buffer = new byte[buffersize];
                int byteread = 0;
                while ((byteread = input.read(buffer)) != -1) {
                    output.write(buffer, 0, byteread);
                }
                input.close();
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mounted-state test as isSdCardWrittenable; both return true only for MEDIA_MOUNTED.
     */
    public static boolean isSDCardPresent() {
        String state = android.os.Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        } else {
            return true;
        }
    }

    public static void removeCache(Context context,String dirName) {
        File cacheDir = context.getCacheDir();
        if(cacheDir != null) {
            File file = new File(cacheDir.getAbsolutePath() + File.separator + dirName);
            // For a directory only its direct children are deleted and the directory itself stays;
            // File.delete fails on any child directory that is not empty.
            if (file.isDirectory()) {
                File[] files = new File(cacheDir.getAbsolutePath() + File.separator + dirName).listFiles();
                if (files != null) {
                    for (File file1 : files) {
                        file1.delete();
                    }
                }
            } else {
                // A plain file with that name is deleted outright, and a missing name does
                // nothing.
                if(file.exists()) {
                    file.delete();
                }
            }
        }
	}
}

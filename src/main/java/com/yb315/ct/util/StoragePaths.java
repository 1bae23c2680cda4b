/*
 * Resolves and creates the app's folders. CT/ subfolders go under app-specific external storage,
 * or internal files when nothing is mounted, and the shared DCIM/Camera folder holds saved photos.
 * Each getter creates missing folders with mkdirs and returns an absolute path. The single
 * instance holds no state.
 */
package com.yb315.ct.util;

import android.os.Environment;

import com.yb315.ct.base.App;

import java.io.File;

public class StoragePaths {
    private static StoragePaths instance;

    public static StoragePaths getInstance() {
        if (instance == null) {
            instance = new StoragePaths();
        }
        return instance;
    }

    //获得存放图片的目录
    public String getImageDir() {
        return getSubDir("image/");
    }

    //当前sd卡是否可用
    private boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private String getExternalRootDir() {
        if (isExternalStorageMounted()) {
            // An empty type name makes getExternalFilesDir return the app's external files root
            // itself.
            return App.getContext().getExternalFilesDir("").getAbsolutePath();
        }
        return "";
    }

    private String getStorageRoot() {
        // Without mounted storage, DCIM is created under internal files, so photos saved there
        // stay private to the app.
        return isExternalStorageMounted() ?
                Environment.getExternalStorageDirectory().getAbsolutePath() :
                App.getContext().getFilesDir().getAbsolutePath(); // 内部存储根目录
    }

    public String getDcimDir() {
        File file = new File(getStorageRoot() + File.separator + "DCIM/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public String getCameraDir() {
        File file = new File(getDcimDir() + File.separator + "Camera/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    private String getBaseDir() {
        return isExternalStorageMounted() ?
                getExternalRootDir() : App.getContext().getFilesDir().getAbsolutePath();
    }

    private String getSubDir(String dirName) {
        String appName = "CT/";
        // With "image/" this gives "CT//image/". File collapses the repeated separators, producing
        // <base>/CT/image.
        dirName = appName + File.separator + dirName;

        File file = new File(getBaseDir() + File.separator + dirName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    //获得应用的根目录
    public String getAppDir() {
        String appName = "CT/";
        File file = new File(getBaseDir() + File.separator + appName);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Unlike the other getters, this path ends with a separator, so callers can append a file
        // name directly.
        return file.getAbsolutePath() + File.separator;
    }
}

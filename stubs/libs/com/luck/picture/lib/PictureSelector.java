// Stand-in for PictureSelector 2.x's PictureSelector (library not served here). The gallery and
// the camera are devices: a run or a test puts the picture "taken" or "picked" in place with
// PictureSelector.supplyMedia(path) (a file path; null means the user backs out). forResult then
// starts PictureSelectorActivity, which shows that picture through the ImageEngine, crops and
// compresses it as asked, and returns it to the caller's onActivityResult (RESULT_CANCELED when
// nothing was supplied). obtainMultipleResult reads the pictures out of that result.
package com.luck.picture.lib;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    static final String EXTRA_RESULT_MEDIA = "com.luck.picture.lib.RESULT_MEDIA";

    static String suppliedMedia;
    static PictureSelectionModel running;

    final Fragment fragment;

    private PictureSelector(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment);
    }

    public static void supplyMedia(String path) {
        suppliedMedia = path;
    }

    /**
     * In this stub mimeType is ignored and both methods open the same screen; in PictureSelector,
     * openCamera goes straight to the camera and mimeType limits what can be picked.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this);
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = null;
        if (data != null) {
            result = (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT_MEDIA);
        }
        return result == null ? new ArrayList<LocalMedia>() : result;
    }
}

// Stand-in for PictureSelector 2.x's PictureSelectionModel (library not served here): the options
// of one pick, read by PictureSelectorActivity. The stand-in shows no crop frame, so showCropGrid
// and showCropOblique change nothing; the crop is centred. A max compress size of 0 or less means
// no limit.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.engine.ImageEngine;

public class PictureSelectionModel {

    private final PictureSelector selector;
    int themeStyleId;
    int requestedOrientation = -1;
    ImageEngine imageEngine;
    int selectionMode;
    boolean enableCrop;
    int aspectRatioX;
    int aspectRatioY;
    int maxCompressWidth;
    int maxCompressHeight;
    boolean compress;

    PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        this.themeStyleId = themeStyleId;
        return this;
    }

    public PictureSelectionModel setRequestedOrientation(int requestedOrientation) {
        this.requestedOrientation = requestedOrientation;
        return this;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    /**
     * Stored but never read here, since this stub always hands back one picture; PictureSelector
     * lets the user pick several in MULTIPLE mode.
     */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean showCropGrid) {
        return this;
    }

    public PictureSelectionModel showCropOblique(boolean showCropOblique) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        return this;
    }

    public PictureSelectionModel maxCompressWidth(int width) {
        this.maxCompressWidth = width;
        return this;
    }

    public PictureSelectionModel maxCompressHeight(int height) {
        this.maxCompressHeight = height;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public void forResult(int requestCode) {
        PictureSelector.running = this;
        Intent intent = new Intent(selector.fragment.getActivity(), PictureSelectorActivity.class);
        selector.fragment.startActivityForResult(intent, requestCode);
    }
}

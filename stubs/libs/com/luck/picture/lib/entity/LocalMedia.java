// Stand-in for PictureSelector 2.x's LocalMedia (library not served here): one picked picture as
// handed back to the caller; when compression was asked for and worked, getCompressPath() names
// the compressed file.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    /**
     * Only the compressed path is kept here; PictureSelector's LocalMedia also carries the
     * original file's path.
     */
    private final String compressPath;

    public LocalMedia(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCompressed() {
        return compressPath != null;
    }

    public String getCompressPath() {
        return compressPath;
    }
}

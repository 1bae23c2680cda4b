// Stand-in for PictureSelector 2.x's PictureMimeType (library not served here): the kind of media
// to pick.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}

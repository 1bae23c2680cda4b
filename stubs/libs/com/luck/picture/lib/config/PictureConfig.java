// Stand-in for PictureSelector 2.x's PictureConfig (library not served here): selection modes.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
}

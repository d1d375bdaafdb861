// Stand-in for PictureSelector v3's SelectModeConfig: v2's PictureConfig values.
package com.luck.picture.lib.config;

public final class SelectModeConfig {
    public static final int SINGLE = PictureConfig.SINGLE;
}

package com.lordemex.channel.app;

import android.os.Environment;

/**
 * Fixed values: local folders (ending in "/") and the WeChat app id.
 */
public class Constant {

    /** WeChat app id (pay and share); the real one is not in the tree. */
    public static final String APP_ID = "YOUR_WX_APP_ID";

    private static final String SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/lordemex/channel/";

    /** Camera shots and cropped images. */
    public static final String ICON_SAVE_PATH = SAVE_PATH + "icon/";

    /** Files opened from H5 pages (PDF). */
    public static final String HTML_CACHE_PATH = SAVE_PATH + "html/";
}

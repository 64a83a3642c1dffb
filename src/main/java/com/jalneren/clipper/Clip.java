/*
 * Contract constants for the clip store: the content provider URI and directory MIME type used by
 * ClipUtils, the Clipboard table name and its column names. The private constructor keeps the
 * class from being instantiated.
 */
package com.jalneren.clipper;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Clip implements BaseColumns {
    private Clip() {
    }
    public static final Uri CONTENT_URI = Uri.parse("content://com.jalneren.clipper.clippercontentprovider");
    public static final String CONTENT_TYPE =
        "vnd.android.cursor.dir/vnd.jalneren.clipper.clips";
    public static final String ID_COLUMN = "_id";
    public static final String LABEL_COLUMN = "label";
    public static final String TYPE_COLUMN = "type";
    public static final String CONTENT_COLUMN = "content";
    public static final String TIME_COLUMN = "time";
    public static final String FAVORITE_COLUMN = "favorite";
    public static final String LENGTH_COLUMN = "length";
    public static final String WORDS_COLUMN = "words";
    public static final String CLIPBOARD_TABLE = "Clipboard";
}

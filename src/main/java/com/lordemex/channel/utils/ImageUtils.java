/*
 * Holds two separate helpers. getImageOptions maps a numeric kind to an xUtils ImageOptions, and
 * getPath and selectImage resolve a picked image's Uri to a file path. Both path methods end in
 * getDataColumn, which queries the content resolver for the MediaStore DATA column. It returns
 * null, rather than throwing, when the query fails or finds no row.
 */
package com.lordemex.channel.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lordemex.channel.R;

import org.xutils.image.ImageOptions;

/**
 * xUtils image options by kind, and file paths of picked images.
 */
public class ImageUtils {

    /**
     * 1, 2, 3: avatars (round, default avatar while loading or on failure), 5 and 7: ID card
     * sides, 8: bank card background, 9: news cover; anything else (-1): plain.
     */
    public static ImageOptions getImageOptions(int type) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // Cases 1 to 3 share one branch and 5, 7 and 8 share another by fall-through; kinds 4 and
        // 6 have no case, so they get the plain default, like -1.
        switch (type) {
            case 1:
            case 2:
            case 3:
                builder.setCircular(true)
                        .setCrop(true)
                        .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                        .setFailureDrawableId(R.mipmap.ic_default_avatar)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case 5:
            case 7:
            case 8:
                // dip2px turns the 5dp corner radius into pixels for the current screen density.
                builder.setRadius(SizeUtils.dip2px(5))
                        .setCrop(true)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 9:
                builder.setCrop(true)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            default:
                builder.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }
        return builder.build();
    }

    /**
     * File path of a picked image (API 19+ document URIs, content and file URIs), or null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // On API 19 and later, document URIs come from the system picker. Each known provider
        // encodes the file differently in its document id, so each branch decodes it its own way,
        // and an unknown provider yields null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // External-storage ids look like "primary:DCIM/a.jpg", which gives external
                // storage root + "/DCIM/a.jpg"; ids on any other volume fall through to null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // The download id is parsed as a number and appended to the public downloads
                    // content URI; a non-numeric id throws NumberFormatException, which becomes
                    // null.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Media ids have the form type:id, for example "image:42". The part after the
                // colon is matched as _ID against the external images table.
                String[] split = docId.split(":");
                if (split.length > 1) {
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
            }
            return null;
        }
        // A content URI that is not a document URI is queried directly for its DATA column, while
        // a file URI already carries the path.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Path of the image picked with data (below API 19), or null.
     */
    public static String selectImage(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file goes to the resolver query, which returns null for anything
        // it cannot read.
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    selection, args, null);
            // Only the first row is read; an empty cursor gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            XLog.e("ImageUtils", e.toString());
        } finally {
            // The cursor is closed in finally, so it is released on the return path, the no-row
            // path and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

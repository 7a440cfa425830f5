/*
 * Creates File objects from paths and works out a MIME type for a Uri, choosing the lookup by its
 * scheme.
 */
package com.telvivo.anxincircle.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;

public class Files {

    public static File getFile(String path) {
        return new File(path);
    }

    /**
     * From the content resolver for content: URIs, else from the file name;
     * application/octet-stream when unknown.
     */
    public static String getMimeType(Context context, Uri uri) {
        // content: URIs ask the provider behind the resolver; any other scheme is guessed from the
        // extension of the last path segment, such as a name ending in .png.
        String type = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                ? context.getContentResolver().getType(uri)
                : URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        // Both lookups can give null, hence the fallback.
        return type != null ? type : "application/octet-stream";
    }
}

/*
 * Resolves image ids to URLs and hands loading to Glide, bound to the ImageView's context.
 */
package com.telvivo.anxincircle.android.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvivo.anxincircle.android.F;

public class ImageDisplayUtil {

    /**
     * A full URL is loaded as is; a bare image id is loaded from the server's download address.
     */
    public static void displayImage(String url, ImageView imageView) {
        // Null or empty stays as is; "123" becomes F.BASE_IMAGE_URL + "123", while https links
        // also start with "http" and pass unchanged.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = F.BASE_IMAGE_URL + url;
        }
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}

/*
 * Builds Retrofit multipart pieces: text parts for form fields and file parts for uploads.
 * prepareFilePart sends the bytes from Images.getFile with limits 1000 and 1000, under a MIME type
 * looked up from the file's Uri. prepareFilePartForMedia sends the file itself under a fixed
 * multipart/form-data type. Both label the part with partName and keep the file's own name as the
 * filename.
 */
package com.telvivo.anxincircle.android.retrofit;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.telvivo.anxincircle.android.MyApplication;
import com.telvivo.anxincircle.android.utils.Files;
import com.telvivo.anxincircle.android.utils.Images;
import com.telvivo.anxincircle.android.utils.LogUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class OkHttps {

    private static final String TAG = OkHttps.class.getSimpleName();

    @NonNull
    public static RequestBody createPartFromString(final String descriptionString) {
        // getBytes with no argument uses the platform default charset, which is UTF-8 on Android.
        return RequestBody.create(MultipartBody.FORM, descriptionString.getBytes());
    }

    @NonNull
    public static MultipartBody.Part prepareFilePart(String partName, String filePath) {
        File file = Files.getFile(filePath);
        LogUtil.LogD(TAG, "prepareFilePart>>" + file.getAbsolutePath());
        byte[] bytes = Images.getFile(file.getAbsolutePath(), 1000, 1000);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse(Files.getMimeType(MyApplication.getInstance(), Uri.fromFile(file))), bytes);
        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    public static MultipartBody.Part prepareFilePartForMedia(String partName, String filePath) {
        File file = Files.getFile(filePath);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }
}

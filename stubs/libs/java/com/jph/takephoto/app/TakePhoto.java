package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

// Stand-in for the TakePhoto library: a small working replacement with only the members this app calls.

/**
 * Takes a photo with the camera or picks images from the gallery, then crops, scales and compresses
 * each to a local JPEG; the result goes to a {@link TakeResultListener}. The host forwards its
 * activity and permission results here.
 */
public interface TakePhoto {
    /** One camera photo into outPutUri's file. */
    void onPickFromCapture(Uri outPutUri);

    /** One camera photo, cropped, into outPutUri's file. */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** One gallery image, cropped, into outPutUri's file. */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /** Up to limit gallery images, each into a new file in the cache folder. */
    void onPickMultiple(int limit);

    /**
     * In this stub each crop is an automatic centre crop to the options' aspect, while the library
     * shows a crop screen to the user.
     */
    void onPickMultipleWithCrop(int limit, CropOptions options);

    void setTakePhotoOptions(TakePhotoOptions options);

    /** showCompressDialog is unused: compression runs at once when the result arrives. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}

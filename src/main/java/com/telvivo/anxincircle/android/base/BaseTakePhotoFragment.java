/*
 * Lets a page take or choose a head photo through the TakePhoto library and show the result.
 * Clicks in the photo dialog go through takePhotoHeadListener to TakePhotoHelper, and the
 * fragment's activity and permission results go to the same TakePhoto instance. The library then
 * calls takeSuccess, takeFail or takeCancel here, and showFirstImage serves success handlers.
 */
package com.telvivo.anxincircle.android.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.utils.TakePhotoHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Page base for pages that take or pick photos: holds this page's TakePhoto, hands it the activity
 * and permission results, and receives its outcome. Subclasses override the take* callbacks and call
 * super.
 */
public abstract class BaseTakePhotoFragment extends BaseFragment implements TakePhoto.TakeResultListener {

    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        // Created on first use and then kept, so the instance that started a request also gets its
        // result; this fragment is both its host and its listener.
        if (takePhoto == null) takePhoto = new TakePhotoImpl(this, this);
        return takePhoto;
    }

    /** The photo dialog's listener: R.id.choice_photo picks from the gallery, R.id.take_photo takes a picture, both for a head. */
    protected BaseDialog.OnClickListener takePhotoHeadListener() {
        return new BaseDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int which) {
                // Any other button id does nothing, and BaseDialog closes the dialog afterwards.
                switch (view.getId()) {
                    case R.id.choice_photo:
                        new TakePhotoHelper().takePhotoClick_head(getTakePhoto(), false);
                        break;
                    case R.id.take_photo:
                        new TakePhotoHelper().takePhotoClick_head(getTakePhoto(), true);
                        break;
                }
            }
        };
    }

    /** Shows the first image's compressed file in avatar and returns its path; null when there is no image. */
    protected String showFirstImage(TResult result, ImageView avatar) {
        ArrayList<TImage> images = result.getImages();
        // Null or empty images give null and leave the avatar unchanged.
        if (images == null || images.size() == 0) {
            return null;
        }
        // Glide loads the same compressed file whose path is returned to the caller.
        String path = images.get(0).getCompressPath();
        // getBaseActivity still returns the host after detach, so a late result has a Glide
        // context.
        Glide.with(getBaseActivity()).load(new File(path)).into(avatar);
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, whatever its request code.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on so TakePhoto gets the answers to the permission requests it made through this
        // fragment.
        getTakePhoto().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Only the library's message is shown; an override should call super to keep it.
        showToast(msg);
    }

    @Override
    public void takeCancel() {
    }
}

/*
 * Configures the TakePhoto library and starts a camera or gallery pick for several kinds of image,
 * each with its own compression size and crop shape. Every public method first pushes a
 * compression config and picker options into the given TakePhoto and then issues one pick call.
 * The settings must be in place before that call, which uses them. Single-image picks target a new
 * timestamped .jpg in a biuCache folder under the public Downloads directory. The kinds differ
 * only in maximum pixel size (520, 400 or 1024), crop aspect ratio and how many images may be
 * picked.
 */
package com.telvivo.anxincircle.android.utils;

import android.net.Uri;
import android.os.Environment;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.File;

public class TakePhotoHelper {

    /**
     * The image is cropped to 400:520 (10:13) and compressed to at most 520 px. When isCamera is
     * true the picture is captured with the camera, otherwise it is chosen from the gallery; both
     * paths crop into imageUri.
     */
    public void takePhotoClick_classify(TakePhoto takePhoto,boolean isCamera) {
        // Each call makes a fresh file name from System.currentTimeMillis(). Only its folder is
        // created here; the file itself is left to the pick call.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/biuCache/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists())file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        // Compression is capped at 100 * 1024 = 102400 in size and 520 px, with the raw photo
        // discarded. It is set on takePhoto before the pick that applies it.
        configCompress_classify(takePhoto);
        configTakePhotoOption_classify(takePhoto);
        if (isCamera){
            takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions_classify());
        }else{
            takePhoto.onPickFromGalleryWithCrop(imageUri, getCropOptions_classify());
        }
    }

    /**
     * These are the same settings as in the _head and _common variants: the library's own gallery
     * and correction of rotated photos.
     */
    private void configTakePhotoOption_classify(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        // 设置使用TakePhoto自带的相册
        builder.setWithOwnGallery(true);
        // 设置纠正拍照的旋转图片
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());

    }

    /**
     * 获取压缩配置，不设置默认不压缩
     */
    private void configCompress_classify(TakePhoto takePhoto) {
        // 压缩配置
        CompressConfig compressConfig = new CompressConfig.Builder()
                // 设置最大体积
                .setMaxSize(100 * 1024)
                // 设置最大像素
                .setMaxPixel(520)
                // 压缩后且裁剪功能启动的情况下是否保存原始照片
                .enableReserveRaw(false)
                .create();

        // 开启压缩
        // showCompressDialog 是否显示进度对话框
        takePhoto.onEnableCompress(compressConfig, true);
    }

    /**
     * 裁剪配置
     * 不设置默认不裁剪
     */
    private CropOptions getCropOptions_classify() {
        // The crop keeps a fixed 400:520 ratio and uses the system crop tool rather than the
        // library's own.
        CropOptions.Builder builder = new CropOptions.Builder();
        // 设置固定的缩放比例
        builder.setAspectX(400).setAspectY(520);
        builder.setWithOwnCrop(false); // true:使用takePhoto自带的裁剪工具; false:调用系统裁剪工具
        return builder.create();
    }

    /**
     * Uses the same flow as takePhotoClick_classify, but with a square 400:400 crop and
     * compression to at most 400 px.
     */
    public void takePhotoClick_head(TakePhoto takePhoto,boolean isCamera) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/biuCache/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists())file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        configCompress_head(takePhoto);
        configTakePhotoOption_head(takePhoto);
        if (isCamera){
            takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions_head());
        }else{
            takePhoto.onPickFromGalleryWithCrop(imageUri, getCropOptions_head());
        }
    }

    private void configTakePhotoOption_head(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        // 设置使用TakePhoto自带的相册
        builder.setWithOwnGallery(true);
        // 设置纠正拍照的旋转图片
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());

    }

    /**
     * 获取压缩配置，不设置默认不压缩
     */
    private void configCompress_head(TakePhoto takePhoto) {
        // 压缩配置
        CompressConfig compressConfig = new CompressConfig.Builder()
                // 设置最大体积
                .setMaxSize(100 * 1024)
                // 设置最大像素
                .setMaxPixel(400)
                // 压缩后且裁剪功能启动的情况下是否保存原始照片
                .enableReserveRaw(false)
                .create();

        // 开启压缩
        // showCompressDialog 是否显示进度对话框
        takePhoto.onEnableCompress(compressConfig, true);
    }

    /**
     * 裁剪配置
     * 不设置默认不裁剪
     */
    private CropOptions getCropOptions_head() {
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setAspectX(400).setAspectY(400);
        builder.setWithOwnCrop(false); // true:使用takePhoto自带的裁剪工具; false:调用系统裁剪工具
        return builder.create();
    }

    /**
     * Camera capture writes to imageUri with no crop. The gallery branch ignores imageUri and
     * allows up to 9 images. Compression is at most 1024 px.
     */
    public void takePhotoClick_common(TakePhoto takePhoto,boolean isCamera) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/biuCache/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists())file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        configCompress_common(takePhoto);
        configTakePhotoOption_common(takePhoto);
        if (isCamera){
            takePhoto.onPickFromCapture(imageUri);
        }else{
            takePhoto.onPickMultiple(9);
        }
    }


    /**
     * 多张图片选择
     * @param takePhoto
     */
    public void takePhotoClick_multi(TakePhoto takePhoto,int limit) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/biuCache/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists())file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        configCompress_common(takePhoto);
        configTakePhotoOption_common(takePhoto);
        // limit caps how many images the gallery allows, and no crop is applied.
        takePhoto.onPickMultiple(limit);
    }


    private void configTakePhotoOption_common(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        // 设置使用TakePhoto自带的相册
        builder.setWithOwnGallery(true);
        // 设置纠正拍照的旋转图片
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());

    }

    /**
     * 获取压缩配置，不设置默认不压缩
     */
    private void configCompress_common(TakePhoto takePhoto) {
        // 压缩配置
        CompressConfig compressConfig = new CompressConfig.Builder()
                // 设置最大体积
                .setMaxSize(100 * 1024)
                // 设置最大像素
                .setMaxPixel(1024)
                // 压缩后且裁剪功能启动的情况下是否保存原始照片
                .enableReserveRaw(false)
                .create();

        // 开启压缩
        // showCompressDialog 是否显示进度对话框
        takePhoto.onEnableCompress(compressConfig, true);
    }



    /**
     * This path is gallery only. The image is cropped to 750:400 (15:8) into imageUri and uses the
     * common 1024 px compression.
     */
    public void takePhotoMainProject(TakePhoto takePhoto) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/biuCache/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists())file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        configCompress_common(takePhoto);
        configTakePhotoOption_common(takePhoto);
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setAspectX(750).setAspectY(400);
        builder.setWithOwnCrop(false); // true:使用takePhoto自带的裁剪工具; false:调用系统裁剪工具
        takePhoto.onPickFromGalleryWithCrop(imageUri, builder.create());
    }


    /**
     * Allows up to limit gallery images, each cropped to 450:250 (9:5). No output file is
     * prepared, because onPickMultipleWithCrop takes none.
     */
    public void takePhotoDesignProject(TakePhoto takePhoto,int limit) {
        configCompress_common(takePhoto);
        configTakePhotoOption_common(takePhoto);
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setAspectX(450).setAspectY(250);
        builder.setWithOwnCrop(false); // true:使用takePhoto自带的裁剪工具; false:调用系统裁剪工具
        takePhoto.onPickMultipleWithCrop(limit,builder.create());
    }
}

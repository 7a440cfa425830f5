package com.jph.takephoto.app;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// Stand-in for the TakePhoto library: a small working replacement with only the members this app calls.

/**
 * Works through the system camera (ACTION_IMAGE_CAPTURE into the output file, shared through the
 * app's "<package>.fileprovider" on Android 7+) and the system picker, started from a support
 * Fragment. Missing permissions are asked for first. On the result each image is turned upright
 * (camera, if asked), centre-cropped to the crop aspect, scaled to maxPixel and saved as JPEG at the
 * highest quality (in steps of 10) that fits maxSize.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int RC_CAPTURE = 1001;
    private static final int RC_PICK = 1002;
    private static final int RC_PICK_MULTIPLE = 1003;
    private static final int RC_PERMISSION = 1004;

    private final Fragment fragment;
    private final TakeResultListener listener;
    private File outFile;
    private CropOptions cropOptions;
    private int limit;
    private TakePhotoOptions takePhotoOptions;
    private CompressConfig compressConfig;
    private Intent pendingIntent;
    private int pendingCode;

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        onPickFromCaptureWithCrop(outPutUri, null);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        outFile = new File(outPutUri.getPath());
        cropOptions = options;
        Context context = fragment.getContext();
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outFile) : outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, RC_CAPTURE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        outFile = new File(outPutUri.getPath());
        cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(intent, RC_PICK, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onPickMultiple(int limit) {
        onPickMultipleWithCrop(limit, null);
    }

    @Override
    public void onPickMultipleWithCrop(int limit, CropOptions options) {
        this.limit = limit;
        cropOptions = options;
        // The system picker lets the user select any number of images, and limit only trims the
        // list afterwards, whereas the library's own album picker stops the selection at limit.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        start(intent, RC_PICK_MULTIPLE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        takePhotoOptions = options;
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    private void start(Intent intent, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            pendingIntent = intent;
            pendingCode = requestCode;
            fragment.requestPermissions(missing.toArray(new String[missing.size()]), RC_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RC_PERMISSION || pendingIntent == null) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                pendingIntent = null;
                listener.takeFail(new TResult(new ArrayList<TImage>()), "没有权限");
                return;
            }
        }
        fragment.startActivityForResult(pendingIntent, pendingCode);
        pendingIntent = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_CAPTURE && requestCode != RC_PICK && requestCode != RC_PICK_MULTIPLE) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        ArrayList<TImage> images = new ArrayList<>();
        try {
            if (requestCode == RC_CAPTURE) {
                File dest = compressConfig != null && compressConfig.isReserveRaw()
                        ? new File(outFile.getParent(), "compress_" + outFile.getName()) : outFile;
                images.add(new TImage(save(Uri.fromFile(outFile), dest)));
            } else if (requestCode == RC_PICK) {
                images.add(new TImage(save(data.getData(), outFile)));
            } else {
                List<Uri> uris = new ArrayList<>();
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
                } else {
                    uris.add(data.getData());
                }
                File dir = fragment.getContext().getCacheDir();
                for (int i = 0; i < uris.size() && i < limit; i++) {
                    images.add(new TImage(save(uris.get(i), new File(dir, System.currentTimeMillis() + "_" + i + ".jpg"))));
                }
            }
        } catch (IOException e) {
            listener.takeFail(new TResult(images), e.getMessage());
            return;
        }
        listener.takeSuccess(new TResult(images));
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream in = fragment.getContext().getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** Reads source, crops, scales and compresses it into dest; returns dest's path. */
    private String save(Uri source, File dest) throws IOException {
        int maxPixel = compressConfig == null ? Integer.MAX_VALUE : compressConfig.getMaxPixel();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        // Decode at the largest power-of-two reduction whose shorter side keeps maxPixel: any crop
        // spans one whole side, so its longer side is never below the shorter side of the image.
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= maxPixel) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) throw new IOException("无法读取图片");

        Matrix matrix = new Matrix();
        if (takePhotoOptions != null && takePhotoOptions.isCorrectImage() && "file".equals(source.getScheme())) {
            int orientation = new ExifInterface(source.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            matrix.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The crop is taken from the centre without asking the user, unlike the library, which
        // opens a crop screen.
        if (cropOptions != null && cropOptions.getAspectX() > 0 && cropOptions.getAspectY() > 0) {
            float aspect = (float) cropOptions.getAspectX() / cropOptions.getAspectY();
            if (w > h * aspect) w = Math.round(h * aspect);
            else h = Math.round(w / aspect);
        }
        float scale = Math.min(1f, (float) maxPixel / Math.max(w, h));
        matrix.reset();
        matrix.setScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h, matrix, true);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (compressConfig != null && out.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        dest.getParentFile().mkdirs();
        FileOutputStream file = new FileOutputStream(dest);
        try {
            out.writeTo(file);
        } finally {
            file.close();
        }
        return dest.getPath();
    }
}

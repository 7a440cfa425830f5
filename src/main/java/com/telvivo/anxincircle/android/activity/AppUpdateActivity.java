/*
 * Downloads an update APK on a worker thread, shows progress in whole percents on the UI thread,
 * then opens the system installer on the file. onCreate reads the URL and title from the intent
 * and starts the thread. download streams into a fixed file in the app's external downloads folder
 * and, on any failure, shows a toast and finishes the page. install passes a FileProvider content
 * URI on Android N and later, and a file URI on older versions.
 */
package com.telvivo.anxincircle.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivo.anxincircle.android.Keys;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.utils.Msgs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 检测更新页面: downloads the APK at "key_id" with progress, then hands it to the installer
 * through provider/UpdateFileProvider. "key_title" is the update text shown above the progress.
 */
public class AppUpdateActivity extends AppCompatActivity {

    /**
     * Must equal the authority the FileProvider is declared with in the manifest; getUriForFile
     * throws IllegalArgumentException when no provider matches or the file lies outside its paths.
     */
    private static final String AUTHORITY = "com.telvivo.anxincircle.android.fileprovider";

    private ProgressBar progressBar;
    private TextView tvProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(Keys.ParamKey.KEY_TITLE));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        tvProgress = (TextView) findViewById(R.id.tv_progress);

        final String url = getIntent().getStringExtra(Keys.ParamKey.KEY_ID);
        // The app's external files folder needs no storage permission and lies under the
        // external-path of update_file_paths.xml.
        final File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Keys.APP_NAME + ".apk");
        // Network I/O is not allowed on the main thread, so the download runs on a plain thread
        // and every UI change goes through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, apk);
            }
        }).start();
    }

    private void download(String url, final File apk) {
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // A status outside 2xx becomes an exception, so the catch shows the server's message
            // and closes the page.
            if (!response.isSuccessful()) {
                response.close();
                throw new Exception(response.message());
            }
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no length; the percent then stays 0 until
            // the end, where 100 is shown.
            long total = body.contentLength();
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                // Example: 3,000,000 bytes done out of 12,000,000 gives 300,000,000 / 12,000,000 =
                // 25; multiplying first, in long, keeps whole percents without int overflow.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Only a change of whole percent posts to the UI thread, so at most about 101
                // updates go out instead of one per 8 KB chunk.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    showProgress(percent);
                }
            }
            out.close();
            response.close();
            // The installer is started only after the file is closed, so it reads the complete
            // APK.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(100);
                    install(apk);
                }
            });
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Msgs.shortToast(AppUpdateActivity.this, "下载失败：" + e.getMessage());
                    finish();
                }
            });
        }
    }

    private void showProgress(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);
                tvProgress.setText(percent + "%");
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starts the installer in a task of its own, because the page is started from an Activity
        // context that finishes right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, AUTHORITY, apk);
            // The read grant lets the installer open the content URI that this app's provider
            // owns.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }
}

/*
 * Hosts the BLE device search fragment and asks for coarse location at runtime from
 * getToolbarTitle. The answer returns through onRequestPermissionsResult, matched by
 * RQ_PERM_LOCATION, and a refusal closes the screen with a toast.
 */
package com.telvivo.anxincircle.android.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.ScanSlaveBleDeviceFragment;

public class ScanSlaveBleDeviceActivity extends BaseActivity {
    /**
     * Request code 1 links the permission answer back to requestPermission.
     */
    private int RQ_PERM_LOCATION = 1;


    @Override
    protected Fragment getFragment() {
        return ScanSlaveBleDeviceFragment.newInstance();
    }

    @Override
    protected String getToolbarTitle() {
        super.setBackNavigationIcon();
        // The request goes out on every title lookup, whether or not the permission is already
        // granted.
        requestPermission();
        return "搜索蓝牙设备";
    }

    public void requestPermission() {
        ActivityCompat.requestPermissions(
                this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, RQ_PERM_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, matching the single permission asked for.
        if (requestCode == RQ_PERM_LOCATION) {
            // A refusal shows the settings hint and finishes, since nothing could be scanned
            // without it.
            // An empty result, as when the request is interrupted, is ignored.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("授权失败,请到应用设置里开启权限，否则无法扫描蓝牙", Toast.LENGTH_LONG);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

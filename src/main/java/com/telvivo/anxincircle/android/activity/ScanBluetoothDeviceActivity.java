/*
 * Hosts a nearby-device scan list and asks for coarse location at runtime, closing with a toast if
 * the user refuses. The request is fired from getToolbarTitle, so it happens whenever that hook
 * runs. The answer comes back through onRequestPermissionsResult, matched by RQ_PERM_LOCATION.
 */
package com.telvivo.anxincircle.android.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.ScanBluetoothDeviceListFragment;

public class ScanBluetoothDeviceActivity extends BaseActivity {

    /**
     * Request code 1 links the permission answer to the request made in requestPermission.
     */
    private int RQ_PERM_LOCATION = 1;
    private int type;

    @Override
    protected Fragment getFragment() {
        return ScanBluetoothDeviceListFragment.newInstance();
    }

    @Override
    protected String getToolbarTitle() {
        // The type extra defaults to 0 when absent; type 1 sets the back icon twice, any other
        // value once, so every path ends with it set.
        type = getIntent().getIntExtra("type",0);
        if (type == 1) {
            super.setBackNavigationIcon();
        }
        super.setBackNavigationIcon();
        // The request is sent on every title lookup, even when permission is already held.
        requestPermission();
        return "附近的安心圈";
    }

    public void requestPermission() {
        ActivityCompat.requestPermissions(
                this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, RQ_PERM_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RQ_PERM_LOCATION) {
            // A refusal shows the settings hint and closes this screen. An empty result, as when
            // the request is interrupted, is ignored: the screen asks again when it is made anew.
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

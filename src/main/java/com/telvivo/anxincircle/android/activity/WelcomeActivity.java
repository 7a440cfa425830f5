/*
 * Runs the start-up gate before the main screen: after an optional agreement dialog it secures
 * coarse location permission, checks for Bluetooth and BLE support, gets Bluetooth switched on,
 * then asks the server for the latest version. Each step passes on to the next through a callback
 * (onRequestPermissionsResult, onActivityResult or the Retrofit callback), so those results fix
 * the order. Flows end in beginStart, an update screen, a web page or finish; a location refusal
 * instead leaves the screen open. RQ_ENABLE_BT and RQ_PERM_LOCATION tell the two system answers
 * apart.
 */
package com.telvivo.anxincircle.android.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.dialog.ProtocolAgreeDialog;
import com.telvivo.anxincircle.android.model.VersionVO;
import com.telvivo.anxincircle.android.retrofit.APIService;
import com.telvivo.anxincircle.android.retrofit.ApiResponseBody;
import com.telvivo.anxincircle.android.retrofit.ServiceUtil;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.Datas;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.Msgs;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Apart from being found in the layout, the view serves as the handler for the delayed version
     * check.
     */
    private ImageView img;
    /**
     * The 1200 ms delay is used only after Bluetooth has just been switched on; an already enabled
     * adapter checks the version at once.
     */
    private static final long sleepTime = 1200;
    private BluetoothAdapter mBtAdapter;
    /**
     * Codes 1 and 2 keep the enable-Bluetooth result and the permission result apart.
     */
    private int RQ_ENABLE_BT = 1;
    private int RQ_PERM_LOCATION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Translucent navigation bar
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // When the intent reports that an existing task was brought to the front, this extra
        // instance closes before any layout or start-up step runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_welcome);
        img = (ImageView) findViewById(R.id.img);

        // Agreeing records the flag through AccountUtil and continues, while onExit closes the
        // screen without asking for any permission.
        if (AccountUtil.getInstance().isProtocolAgree()) {
            permissionShow();
        } else {
            ProtocolAgreeDialog.showDialog(this, new ProtocolAgreeDialog.OnProtocolListener() {
                @Override
                public void onAgree() {
                    AccountUtil.getInstance().setProtocolAgree(true);
                    permissionShow();
                }

                @Override
                public void onExit() {
                    finish();
                }
            });
        }
    }

    /**
     * With the permission already held it goes straight to the hardware check; otherwise the
     * answer arrives in onRequestPermissionsResult under code 2.
     */
    public void permissionShow() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            checkHardware();
        } else {
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, RQ_PERM_LOCATION);
        }
    }

    /**
     * The shared way into the main screen after a failed request, an error response, no newer
     * version, or choosing to update later.
     */
    protected void beginStart() {
        AppPageDispatch.beginMain(this);
    }

    public void Version() {
        Map<String, String> params = Datas.paramsOf(
                "device", "android");
        ServiceUtil.createService(APIService.class)
                .get_version(params).enqueue(new Callback<ApiResponseBody<VersionVO>>() {
            @Override
            public void onResponse(Call<ApiResponseBody<VersionVO>> call,
                                   Response<ApiResponseBody<VersionVO>> response) {
                // A non-2xx reply shows its message but still starts the app, as a network failure
                // does without a message.
                if (!response.isSuccessful()) {
                    Msgs.shortToast(WelcomeActivity.this, response.message());
                    beginStart();
                    return;
                }
                respVersion(response.body().getResult());
            }

            @Override
            public void onFailure(Call<ApiResponseBody<VersionVO>> call, Throwable t) {
                beginStart();
            }
        });
    }

    /**
     * Compares the server version with the installed version code; only a strictly greater server
     * value shows the dialog.
     */
    private void respVersion(VersionVO versionVO) {
        int vCode = DeviceUtil.getAppVersionCode(this);
        if (versionVO.version > vCode) {
            //有新版本
            showNormalDialog(vCode, versionVO);
        } else {
            beginStart();
        }
    }
    private void showNormalDialog(int vCode, VersionVO versionVO) {
        // Forced when the installed code is at or below forceVersion: installed 5 with
        // forceVersion 5 is forced, with forceVersion 4 it is optional.
        boolean isForce = vCode<=versionVO.forceVersion;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle(isForce?"您的版本过低，请更新后再使用":"更新提示");
        // Back and outside touches cannot dismiss it, so one of the three buttons must choose the
        // next step.
        builder.setCancelable(false);
        builder.setMessage(versionVO.updateInfo);
        builder.setNeutralButton("去本地下载安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the download address in a web view and closes this screen, so back does
                // not return to the gate.
                AppPageDispatch.beginWebViewDefault(WelcomeActivity.this,versionVO.url);
                finish();
            }
        });
        builder.setPositiveButton(isForce?"关闭应用": "稍后更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A forced update offers no way into the app; an optional one continues to the
                // main screen.
                if (isForce){
                    finish();
                }else {
                    beginStart();
                }
            }
        });
        builder.setNegativeButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands the address and notes to the update screen and closes this one.
                AppPageDispatch.beginAppUpdateActivity(WelcomeActivity.this, versionVO.url,versionVO.updateInfo);
                finish();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the enable-Bluetooth request is handled here; other request codes are ignored.
        if (requestCode == RQ_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                //Bluetooth is turned on, check the version
                img.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Version();
                    }
                }, sleepTime);
            }else {
                // Without Bluetooth the flow cannot go on, so the screen closes after the toast.
                Msgs.shortToast(this , "蓝牙开启请求被拒，请手动打开蓝牙");
                finish();
                return;
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RQ_PERM_LOCATION) {
            // On denial, or a cancelled request (empty results), the activity stays open with a
            // long toast, and no later step runs.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkHardware();
            } else {
                Toast.makeText(
                        WelcomeActivity.this,
                        "App权限获取失败，无法正常启动蓝牙使用。",
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Lacking either classic Bluetooth or BLE support ends the activity before the adapter is
     * touched.
     */
    private void checkHardware() {
        // Hardware check
        if (!DeviceUtil.checkSupportBT(this) || !DeviceUtil.checkSupportBLE(this)) {
            Msgs.shortToast(this, "该设备不支持 蓝牙/BLE 功能,无法扫描蓝牙");
            finish();
            return;
        }
        final BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = btManager.getAdapter();
        // A disabled adapter triggers the system enable prompt, whose answer comes back in
        // onActivityResult under code 1.
        if (!mBtAdapter.isEnabled()) {
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBT, RQ_ENABLE_BT);
        } else {
            Version();
        }


    }
}

/*
 * Modal prompt offering to reconnect the master. Both buttons close the page, only ok starts a new
 * connection, and touches outside are ignored.
 */
package com.telvivo.anxincircle.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.service.BleEquipService;

/**
 * 主设备异常断开提示: a dialog-themed page saying the master is not connected. Reconnect asks
 * BleEquipService to connect the master again; its result reaches the master's own listeners.
 */
public class DialogBleMasterAlertActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_ble_master_alert);
        // Without this, a touch outside the dialog-themed window would close it and run neither
        // button's action.
        setFinishOnTouchOutside(false);
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is only started; the page closes at once without waiting for the
                // result.
                BleEquipService.getBleEquipDeviceMaster().startConnecting();
                finish();
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

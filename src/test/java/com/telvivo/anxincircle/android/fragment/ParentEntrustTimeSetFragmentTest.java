/*
 * Opens the entrust time setting screen, moves the end date back to the first of January of the
 * previous year and confirms through the toolbar menu. The screen must refuse with a toast and
 * stay open on top.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/** G2: the entrust period is refused when it ends before it starts. */
public class ParentEntrustTimeSetFragmentTest extends UsersAppTest {

    @Test
    public void anEndBeforeTheStartIsRefused() {
        // No backend data is prepared, because the test needs only the screen itself.
        Activity timeSet = host.launch(new Intent(application, GeneralTitleBackActivity.class)
                .putExtra("key_type", GeneralTitleBackActivity.TYPE_DEVICE_PARENT_ENTRUST_TIME_SETTING));
        // tv_date_two opens the end date picker, which is then the latest dialog.
        Screens.view(R.id.tv_date_two).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January in DatePickerDialog, and a date one year back is meant to fall before
        // the start date.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 1, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(200);

        ((BaseActivity) timeSet).getToolbar().getMenu().performIdentifierAction(R.id.action_sure, 0);
        // The menu action runs by id as a tap on the toolbar item would, and the pump lets the
        // toast post.
        host.pump(300);
        assertEquals("委托时间设置有误，结束时间小于或等于开始时间", ShadowToast.getTextOfLatestToast());
        // The screen stays on top and is not finishing, so the flow did not move on.
        assertSame(timeSet, host.top());
        assertFalse(timeSet.isFinishing());
    }
}

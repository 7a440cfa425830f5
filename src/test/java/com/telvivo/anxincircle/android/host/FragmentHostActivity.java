/*
 * Hosts one fragment in the app's BaseActivity: intent stores the fragment's class name as an
 * extra, and getFragment reads it back and instantiates it reflectively through its no-argument
 * constructor.
 */
package com.telvivo.anxincircle.android.host;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.base.BaseActivity;

/**
 * The host's own screen for a page that no screen of the app holds (its own start): the app's
 * toolbar above one fragment, named by class.
 */
public class FragmentHostActivity extends BaseActivity {

    public static Intent intent(Context context, Class<? extends Fragment> fragment) {
        return new Intent(context, FragmentHostActivity.class).putExtra("fragment", fragment.getName());
    }

    @Override
    protected Fragment getFragment() {
        try {
            // A missing extra, an unknown class or one without a public no-argument constructor
            // ends the launch with an exception.
            return (Fragment) Class.forName(getIntent().getStringExtra("fragment")).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }
}

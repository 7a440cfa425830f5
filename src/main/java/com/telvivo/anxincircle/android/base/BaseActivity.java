/*
 * Builds every hosted page the same way: set the layout, install the toolbar as the action bar,
 * take the subclass's title, then put the subclass's fragment in the container. Subclasses and
 * their fragments use the helpers to show a back arrow, change the title, add a custom view to the
 * toolbar or show a toast.
 */
package com.telvivo.anxincircle.android.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.telvivo.anxincircle.android.R;

/**
 * A Toolbar (the support action bar) above one fragment. Subclasses give the title and the
 * fragment; results of fragments' own startActivityForResult reach them through FragmentActivity.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    protected abstract Fragment getFragment();

    protected abstract String getToolbarTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        mToolbar = (Toolbar) findViewById(R.id.base_toolbar);
        // getSupportActionBar returns null until this runs, so the title and back-arrow helpers
        // work only after it.
        setSupportActionBar(mToolbar);
        // The title is read first: some subclasses pick their fragment and set the back icon there.
        setToolBarTitle(getToolbarTitle());
        // replace, not add, so the container holds one page only; commit runs the transaction
        // later, so the fragment's view does not exist yet when onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.base_fragment_container, getFragment()).commit();
    }

    public void setBackNavigationIcon() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The arrow goes through onBackPressed, so subclasses that override it, such as the
        // add-slave page, run their own back steps.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setToolBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Inflates the layout into the toolbar and returns its root.
     */
    public View setToolBarCustomView(int layout) {
        // Inflating with the toolbar as parent but attachToRoot false gives the view the toolbar's
        // layout params; addView then attaches it exactly once.
        View view = LayoutInflater.from(mToolbar.getContext()).inflate(layout, mToolbar, false);
        mToolbar.addView(view);
        return view;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }
}

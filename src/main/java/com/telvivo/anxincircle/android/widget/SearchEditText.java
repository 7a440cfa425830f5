/*
 * Adds no behaviour of its own: a plain EditText under its own class name, built only through the
 * XML-inflation constructor.
 */
package com.telvivo.anxincircle.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box that SearchParentFriendListFragment puts into the toolbar
 * (layout item_search_editview).
 */
public class SearchEditText extends EditText {

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

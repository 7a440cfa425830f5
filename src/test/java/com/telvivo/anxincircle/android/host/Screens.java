/*
 * Searches every window the host reports for views that are shown, walking each window's view tree
 * depth first and returning the first match, then acts on what it finds. The public lookups go
 * window by window in the order Host.windows() yields them. The private recursive helpers return
 * early on any view that is not shown, so hidden branches are never entered. click, longClick and
 * pick all start from the same text lookup and differ only in how they climb from the matching
 * TextView to the view that receives the action.
 */
package com.telvivo.anxincircle.android.host;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Finds the views a user sees: in every window on the screen (activity, dialogs, popups), only
 * views that are shown.
 */
public class Screens {

    /** The first shown TextView whose text contains this text, or null. */
    public static TextView text(String text) {
        // Windows are tried in Host.windows() order, so a text shown in two windows resolves to
        // whichever window comes first.
        for (View window : Host.windows()) {
            TextView found = text(window, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view with this id, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(int id) {
        for (View window : Host.windows()) {
            // findViewById can return a hidden view, so isShown is checked before accepting it;
            // otherwise the next window is tried.
            View found = window.findViewById(id);
            if (found != null && found.isShown()) {
                return (T) found;
            }
        }
        return null;
    }

    /** The first shown list. */
    public static RecyclerView list() {
        for (View window : Host.windows()) {
            RecyclerView found = list(window);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView list(View view) {
        // isShown is false when the view or any ancestor is not visible, so returning here prunes
        // the whole subtree.
        if (!view.isShown()) {
            return null;
        }
        // The first RecyclerView in depth-first order wins; lists nested inside it are not
        // searched.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = list(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a shown TextView holds this text. */
    public static boolean shows(String text) {
        return text(text) != null;
    }

    /** Clicks the row (the nearest clickable view) holding this text. */
    public static void click(String text) {
        View view = text(text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        // Climbs parent by parent to the first clickable view. The instanceof check stops at the
        // top view of the window, whose parent is not a View, so performClick lands there if
        // nothing on the way was clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Picks the item holding this text in a shown list of choices (a popup's or a dialog's). */
    public static void pick(String text) {
        View view = text(text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        // The loop climbs until the view's parent is an AdapterView, leaving view as that
        // AdapterView's direct child, which is the row getPositionForView expects.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        // Goes through the list's item click handling with the row's position and adapter id, as a
        // tap on a choice would.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    /** Long-presses the row (the nearest long-clickable view) holding this text. */
    public static void longClick(String text) {
        View view = text(text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
    }

    private static TextView text(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // Matches by substring of the displayed text, so a short text can hit a longer label that
        // comes earlier in tree order.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

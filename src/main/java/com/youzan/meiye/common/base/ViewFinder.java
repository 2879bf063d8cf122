/*
 * Looks up views by id, either inside a given view or in an activity's window; the constructor
 * chooses one and keeps it in a private Provider. The generic findView casts the result to
 * whatever View type the caller assigns it to. A wrong type therefore surfaces as a
 * ClassCastException at the call site, and an unknown id as null.
 */
package com.youzan.meiye.common.base;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class ViewFinder {

    private final Provider finder;

    public ViewFinder(Activity activity) {
        // Searches the activity's window, so lookups cover its whole view hierarchy.
        this(activity.getWindow());
    }

    public ViewFinder(View view) {
        finder = new ViewProvider(view);
    }

    public ViewFinder(Window window) {
        finder = new WindowProvider(window);
    }

    public <V extends View> V findView(int id) {
        return (V) finder.findView(id);
    }

    public <V extends View> V findViewWithClick(int id, View.OnClickListener l) {
        View view = findView(id);
        // Sets the listener on the result without a check, so an id that is not found throws
        // NullPointerException.
        view.setOnClickListener(l);
        return (V) view;
    }

    public ImageView findImageView(int id) {
        return findView(id);
    }

    private interface Provider {
        View findView(int id);
    }

    private static class ViewProvider implements Provider {

        private final View view;

        ViewProvider(View view) {
            this.view = view;
        }

        @Override
        public View findView(int id) {
            return view.findViewById(id);
        }
    }

    private static class WindowProvider implements Provider {

        private final Window window;

        WindowProvider(Window window) {
            this.window = window;
        }

        @Override
        public View findView(int id) {
            return window.findViewById(id);
        }
    }

}

package com.youzan.meiye.base;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * View finder based on {@link View} or {@link Window}.
 */
public class ViewFinder {

    private interface Finder {

        /**
         * Searches the view with the given id in the inner hierarchy.
         *
         * @param id the view id
         * @return the found view, {@code null} if not found
         */
        View findViewById(int id);

    }

    /**
     * Searches only the given view and its descendants.
     */
    private static class ViewBasedFinder implements Finder {

        private final View view;

        ViewBasedFinder(View view) {
            this.view = view;
        }

        @Override
        public View findViewById(int id) {
            return view.findViewById(id);
        }

    }

    /**
     * Searches the hierarchy of the window's decor view.
     */
    private static class WindowBasedFinder implements Finder {

        private final Window window;

        WindowBasedFinder(Window window) {
            this.window = window;
        }

        @Override
        public View findViewById(int id) {
            return window.findViewById(id);
        }

    }

    private final Finder finder;

    /**
     * Constructs a {@link ViewFinder} from a certain activity. The views must be inflated with it
     * to be found.
     *
     * @param activity the owner activity of the views
     */
    public ViewFinder(Activity activity) {
        // Only the activity's window is kept, not the activity itself.
        this(activity.getWindow());
    }

    /**
     * Constructs a {@link ViewFinder} from a certain view. The views must be inflated with it to be
     * found.
     *
     * @param view the owner view
     */
    public ViewFinder(View view) {
        finder = new ViewBasedFinder(view);
    }

    /**
     * Constructs a {@link ViewFinder} from a certain window. The views must be inflated with it to
     * be found.
     *
     * @param window the owner window
     */
    public ViewFinder(Window window) {
        finder = new WindowBasedFinder(window);
    }

    /**
     * Unchecked cast: V is inferred from the assignment target, so a wrong type fails with
     * ClassCastException at the caller, not here. Returns null when no view has the id.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) finder.findViewById(id);
    }

}

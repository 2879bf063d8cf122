package com.youzan.imagepicker;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the picker screens: their layout, imagepicker_activity_toolbar_fragment, has a toolbar
 * that the screens fill with their own bar.
 */
public class ImagePickerActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    public Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.imagepicker_toolbar);
    }

    public Toolbar getToolbar() {
        if (toolbar == null) {
            toolbar = findToolbar();
        }
        return toolbar;
    }
}

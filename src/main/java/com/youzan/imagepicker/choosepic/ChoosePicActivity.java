/*
 * Hosts the picture-choosing screen. It reads how many pictures may be picked and places a
 * ChoosePicFragment holding the grid. It builds a toolbar with a back button and, in multi-pick
 * mode, a done button. The fragment reports selection counts through updateSelectionCount, and the
 * done button returns the fragment's selected list to the caller. Results from the preview screen
 * and the camera arrive in onActivityResult, which either feeds the preview's selection into the
 * fragment or ends the activity with a result code for the caller.
 */
package com.youzan.imagepicker.choosepic;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.youzan.imagepicker.ImagePickerActivity;
import com.youzan.imagepicker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ChoosePicActivity extends ImagePickerActivity {

    /**
     * A result counts as an edited selection from the preview screen only when both this request
     * code and the result code below match.
     */
    private static final int PREVIEW_REQUEST_CODE = 1011;
    private static final int PREVIEW_RESULT_CODE = 1012;
    /**
     * Used as a result code, not a request code: it is set when the done button is pressed, and
     * passed on when a child activity returns it.
     */
    private static final int IMAGE_SELECTED_REQUEST_CODE = 1002;
    private static final int TAKE_PHOTO_RESULT_CODE = 1022;
    private static final String STATE_SELECTED_PIC_URIS = "state_selected_pic_uris";
    private static final String STATE_MAX_PIC_NUM = "state_max_pic_num";

    private TextView doneTextView;

    private ChoosePicFragment picFragment;
    /**
     * Set only from a preview result or from saved state; the fragment keeps the live selection,
     * and the done button reads it from there.
     */
    private ArrayList<String> selectedPics = new ArrayList<>();
    /**
     * 1 means single-pick mode: there is no done button, and a tap on a picture ends the screen.
     */
    private int maxPicNum;

    private void setDoneButtonEnabled(boolean enable) {
        doneTextView.setEnabled(enable);
        doneTextView.setClickable(enable);
        if (enable) {
            doneTextView.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            doneTextView.setTextColor(getResources().getColor(R.color.unenable_text_color));
        }
    }

    private void initActionBar() {

        toolbar = findToolbar();

        View actionbar = getLayoutInflater().inflate(
                R.layout.imagepicker_actionbar_back_text_single_menu_btn,
                null);
        // Add the custom action bar view into the action bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        toolbar.addView(actionbar, layoutParams);

        TextView titleView = (TextView) actionbar.findViewById(R.id.actionbar_text);
        titleView.setText(R.string.title_choose_pic);


        actionbar.findViewById(R.id.actionbar_back_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelAndFinish();
                    }
                }
        );

        doneTextView = (TextView) actionbar.findViewById(R.id.actionbar_single_menu_item_text);
        doneTextView.setVisibility(View.VISIBLE);
        if (maxPicNum == 1) {//单选无需展示图片选择数
            doneTextView.setVisibility(View.GONE);
        } else {
            // Starts disabled; updateSelectionCount enables it once the fragment reports at least
            // one picked picture.
            setDoneButtonEnabled(false);
            doneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selected_pic_uris",
                            picFragment.getSelectedPics());
                    setResult(IMAGE_SELECTED_REQUEST_CODE, intent);
                    finish();
                }
            });
            updateSelectionCount(0, maxPicNum);
        }
    }

    /**
     * Copies the camera's output file into the MediaStore image collection so that later scans
     * list it. The path is read back from shared preferences, so it is still known if this
     * activity was recreated while the camera was open. A missing file is only logged.
     */
    private void insertTakenPhoto() {
        String takenPhotoPath = picFragment.getTakenPhotoPath();
        File file = new File(takenPhotoPath);
        try {
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(),
                    file.getName(),
                    "photo taken by camera");
        } catch (FileNotFoundException e) {
            Log.e("mirage", "insertImage failed, path is" + picFragment.getTakenPhotoPath());
        }
    }

    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Called by the fragment on every selection change. For example, 2 picked out of 9 fills the
     * done label's format string with 2 and 9 and enables the button, while 0 restores the plain
     * label and disables it.
     */
    public void updateSelectionCount(int selectedCount, int maxPicNum) {
        if (selectedCount > 0) {
            doneTextView.setText(String.format(
                    getString(R.string.grid_action_done_with_selected_pic_num),
                    selectedCount, maxPicNum));
            setDoneButtonEnabled(true);
        } else {
            doneTextView.setText(R.string.action_done);
            setDoneButtonEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview's edited selection replaces this activity's copy and is pushed into the
        // grid, and the screen stays open.
        if (PREVIEW_REQUEST_CODE == requestCode &&
                PREVIEW_RESULT_CODE == resultCode) {
            selectedPics = data.getStringArrayListExtra("selected_pic_uris");
            picFragment.setSelectedPics(selectedPics);

        } else if (resultCode == IMAGE_SELECTED_REQUEST_CODE) {
            setResult(IMAGE_SELECTED_REQUEST_CODE, data);
            finish();
        } else if (resultCode == Activity.RESULT_OK) { // 拍照回来
            // Any RESULT_OK not caught above is taken as the camera returning. The fragment starts
            // the camera through this activity, so the camera's result lands here rather than in
            // the fragment.
            insertTakenPhoto();
            Intent intent = new Intent();
            intent.putExtra("take_photo_path", picFragment.getTakenPhotoPath());
            setResult(TAKE_PHOTO_RESULT_CODE, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_activity_toolbar_fragment);
        // A fresh start reads the pick limit from the intent and falls back to single-pick when it
        // is absent; a recreated activity restores the limit and the last preview selection
        // instead.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            //可选择图片数
            maxPicNum = intent.getIntExtra("max_pic_num", 1);
        } else {
            selectedPics = savedInstanceState.getStringArrayList(STATE_SELECTED_PIC_URIS);
            maxPicNum = savedInstanceState.getInt(STATE_MAX_PIC_NUM);
        }

        picFragment = ChoosePicFragment.newInstance(selectedPics, maxPicNum);
        getSupportFragmentManager().beginTransaction().
                replace(
                        R.id.activity_toolbar_fragment_container,
                        picFragment)
                .
                        commit();

        // Runs after maxPicNum is set, because that value decides whether the done button is shown
        // at all.
        initActionBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_SELECTED_PIC_URIS, selectedPics);
        outState.putInt(STATE_MAX_PIC_NUM, maxPicNum);
    }

}

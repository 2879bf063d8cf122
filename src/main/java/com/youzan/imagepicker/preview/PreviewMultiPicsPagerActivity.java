/*
 * Hosts PreviewMultiPicsFragment under a toolbar and returns the selected URI list to the caller.
 * In picking mode a done button shows the selected count and returns result 1002. In outer
 * preview-only mode the pager shows the selected list itself, and a delete button removes pictures
 * from it. Back, by toolbar arrow or key, returns result 1012 with the current list. State comes
 * from the launch intent on first start and from the saved bundle after recreation, and the
 * fragment calls updateTitle and updateSelectedCount back into this activity.
 */
package com.youzan.imagepicker.preview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.youzan.imagepicker.ImagePickerActivity;
import com.youzan.imagepicker.R;
import com.youzan.mobile.zanpermissions.PermissionCallback;
import com.youzan.mobile.zanpermissions.ZanPermissions;

import java.util.ArrayList;
import java.util.List;

public class PreviewMultiPicsPagerActivity extends ImagePickerActivity implements PermissionCallback {

    private PreviewMultiPicsFragment previewFragment;
    private ArrayList<String> folderPicUris;
    private ArrayList<String> selectedPicUris;
    private int maxPicNum;
    /**
     * The activity's own copy of the page index; it is brought in line with the fragment only when
     * deleting and when saving state.
     */
    private int currentPosition;
    private boolean outerPreviewOnly;

    private TextView titleText;
    private TextView doneText;
    private View deleteButton;

    /**
     * Request code 1011. This path puts no outer_preview_only extra, so it always opens picking
     * mode. The casts need ArrayList arguments.
     */
    public static void start(Activity activity, int maxPicNum, List<String> picUrisOfCurrentFolder, List<String> selectedPicUris, int currentPosition) {
        Intent intent = new Intent(activity, PreviewMultiPicsPagerActivity.class);
        intent.putExtra("max_pic_num", maxPicNum);
        intent.putStringArrayListExtra("pic_uris_of_current_folder", (ArrayList<String>) picUrisOfCurrentFolder);
        intent.putStringArrayListExtra("selected_pic_uris", (ArrayList<String>) selectedPicUris);
        intent.putExtra("current_position", currentPosition);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 1011);
    }

    /**
     * Both exit paths send the list under the same key; only the result code differs.
     */
    private void finishWithResult(int resultCode, ArrayList<String> selectedPicUris) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selected_pic_uris", selectedPicUris);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Greys out the done text and makes it unclickable when there is nothing to return.
     */
    private void setDoneEnabled(boolean enable) {
        doneText.setEnabled(enable);
        doneText.setClickable(enable);
        if (enable) {
            doneText.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            doneText.setTextColor(getResources().getColor(R.color.unenable_text_color));
        }
    }

    /**
     * Only one of deleteButton and doneText is bound, chosen by outerPreviewOnly;
     * updateSelectedCount needs doneText, so it works only in picking mode.
     */
    private void initActionBar() {
        toolbar = getToolbar();
        View actionbar = getLayoutInflater().inflate(R.layout.imagepicker_actionbar_back_text_single_menu_btn, null);
        titleText = (TextView) actionbar.findViewById(R.id.actionbar_text);
        toolbar.addView(actionbar);
        actionbar.findViewById(R.id.actionbar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishPreview();
            }
        });
        if (outerPreviewOnly) {
            deleteButton = actionbar.findViewById(R.id.actionbar_single_menu_item_delete);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new android.support.v7.app.AlertDialog.Builder(PreviewMultiPicsPagerActivity.this)
                            .setMessage(R.string.delete_preview_pic_msg)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deleting the only remaining picture closes the preview,
                                    // returning an empty list.
                                    if (currentPosition == 0 && selectedPicUris.size() == 1) {
                                        selectedPicUris.remove(currentPosition);
                                        finishPreview();
                                    } else {
                                        // A fragment position of 0 with atFirstPage false means
                                        // the pager never reported landing on the first page, so
                                        // the activity's index is kept and pushed to the fragment;
                                        // otherwise the fragment's index is taken.
                                        if (previewFragment.getCurrentPosition() == 0 && !previewFragment.isAtFirstPage()) {
                                            previewFragment.setCurrentPosition(currentPosition);
                                        } else {
                                            currentPosition = previewFragment.getCurrentPosition();
                                        }
                                        // Deleting the last picture steps back one; with 4
                                        // pictures at index 3, 3 remain and index 2 is shown. A
                                        // middle deletion keeps the index, which then points at
                                        // the next picture.
                                        if (currentPosition + 1 == selectedPicUris.size()) {
                                            selectedPicUris.remove(currentPosition);
                                            currentPosition--;
                                        } else if (currentPosition < selectedPicUris.size()) {
                                            selectedPicUris.remove(currentPosition);
                                        }
                                        // 更新界面
                                        ViewPager viewPager = previewFragment.getViewPager();
                                        // The adapter is pointed at the shortened list and set on
                                        // the pager again, so the pages are rebuilt; showPage then
                                        // restores the position and title.
                                        PreviewPagerAdapter adapter = previewFragment.getAdapter();
                                        adapter.setPhotoPaths(selectedPicUris);
                                        viewPager.setAdapter(adapter);
                                        previewFragment.showPage(currentPosition);
                                        viewPager.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ignore
                                }
                            })
                            .create().show();
                }
            });
        } else {
            // Picking mode: the done text returns the selection with result 1002.
            doneText = (TextView) actionbar.findViewById(R.id.actionbar_single_menu_item_text);
            doneText.setVisibility(View.VISIBLE);
            doneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishWithResult(1002, selectedPicUris);
                }
            });
            // Sets the done label and its enabled state for the selection passed in.
            updateSelectedCount(selectedPicUris.size(), maxPicNum);
        }
    }

    private void finishPreview() {
        // Result 1012 still carries any additions, removals or deletions made during the preview.
        finishWithResult(1012, selectedPicUris);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_activity_toolbar_fragment);
        // A first launch reads the intent extras; a recreated activity reads the keys written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            currentPosition = args.getInt("current_position", 0);
            selectedPicUris = args.getStringArrayList("selected_pic_uris");
            folderPicUris = args.getStringArrayList("pic_uris_of_current_folder");
            maxPicNum = args.getInt("max_pic_num");
            outerPreviewOnly = args.getBoolean("outer_preview_only");
        } else {
            currentPosition = savedInstanceState.getInt("state_current_position", 0);
            selectedPicUris = savedInstanceState.getStringArrayList("state_selected_pic_uris");
            folderPicUris = savedInstanceState.getStringArrayList("state_pic_uris");
            maxPicNum = savedInstanceState.getInt("state_max_pic_num");
            outerPreviewOnly = savedInstanceState.getBoolean("state_outer_preview_only");
        }

        if (outerPreviewOnly) {
            // Both fields then refer to the same list, so deleting from selectedPicUris also
            // changes what the pager shows.
            folderPicUris = selectedPicUris;
        }
        // A fresh fragment replaces the container on every create, recreation included, built from
        // the values read above.
        previewFragment = PreviewMultiPicsFragment.newInstance(currentPosition, selectedPicUris, folderPicUris, maxPicNum, outerPreviewOnly);
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_toolbar_fragment_container, previewFragment)
                .commit();

        // Runs last because it reads outerPreviewOnly, selectedPicUris and maxPicNum set above.
        initActionBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key returns the list like the toolbar arrow does, instead of the default
            // back handling.
            case KeyEvent.KEYCODE_BACK:
                finishPreview();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // Shows the storage rationale dialog again with the denied permissions.
        ZanPermissions.showRationaleDialog(this, getString(R.string.rationale_storage_again), android.R.string.ok, android.R.string.cancel, list, null);
    }

    /**
     * 更新Title
     */
    public void updateTitle(int position, int totalPicCounts) {
        // Receives a 1-based position, e.g. 3 and 10 for the third of ten pictures.
        titleText.setText(String.format(getString(R.string.title_pager), position, totalPicCounts));
    }

    /**
     * 通知Activity更新选中数目
     *
     * @param selectedCount 当前选中数目
     * @param maxPicNum     最大数目
     */
    public void updateSelectedCount(int selectedCount, int maxPicNum) {
        // With none selected, the plain label is shown and disabled; otherwise count and max fill
        // the format, e.g. 2 and 9.
        if (selectedCount == 0) {
            doneText.setText(getString(R.string.action_done));
            setDoneEnabled(false);
        } else {
            doneText.setText(String.format(getString(R.string.pager_action_done_with_selected_pic_num), selectedCount, maxPicNum));
            setDoneEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("state_pic_uris", folderPicUris);
        outState.putStringArrayList("state_selected_pic_uris", selectedPicUris);
        outState.putInt("state_max_pic_num", maxPicNum);
        // The same rule as in the delete flow decides whether the fragment's index replaces the
        // activity's before it is saved.
        if (previewFragment.getCurrentPosition() != 0 || previewFragment.isAtFirstPage()) {
            currentPosition = previewFragment.getCurrentPosition();
        }
        outState.putInt("state_current_position", currentPosition);
        outState.putBoolean("state_outer_preview_only", outerPreviewOnly);
    }
}

/*
 * Shows the device's JPEG, PNG and GIF images in a three-column grid, grouped by the name of each
 * file's parent directory, plus one group holding every image. A background thread queries
 * MediaStore, fills folderPics, and posts a message to a handler. The handler builds the folder
 * list and then either opens the all-images group directly (single pick) or fills the bottom
 * spinner, whose selection chooses the group shown. PicGridAdapter calls back here on selection
 * changes, picture taps and the take-photo tile. Counts go to the hosting ChoosePicActivity, taps
 * open the preview or end a single pick, and the camera is started after a permission check.
 */
package com.youzan.imagepicker.choosepic;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.youzan.imagepicker.ImagePickerUtils;
import com.youzan.imagepicker.R;
import com.youzan.imagepicker.preview.PreviewMultiPicsPagerActivity;
import com.youzan.mobile.zanpermissions.AfterPermissionGranted;
import com.youzan.mobile.zanpermissions.PermissionCallback;
import com.youzan.mobile.zanpermissions.ZanPermissions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoosePicFragment extends Fragment implements PicGridAdapter.OnSelectionChangedListener,
        PicGridAdapter.OnPicClickListener,
        PicGridAdapter.OnTakePhotoListener,
        PermissionCallback {

    /**
     * What the scan thread sends to scanHandler; SCAN_FAIL is sent only when the MediaStore query
     * gives no cursor.
     */
    private static final int SCAN_OK = 0;
    private static final int SCAN_FAIL = 1;
    private static final int TAKE_PHOTO_REQUEST_PERMISSION = 103;
    /**
     * The camera is started through the host activity with this code, so its result goes to
     * ChoosePicActivity.onActivityResult.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 1021;
    /**
     * Result code the host activity ends with when a single picture is picked; the picture's URI
     * is in the "selected_pic_uri" extra.
     */
    private static final int SINGLE_PIC_SELECTED_RESULT_CODE = 1003;
    /**
     * Shared-preferences key for the camera output path; the path is kept there rather than only
     * in a field so it can be read back after recreation.
     */
    private static final String STATE_PIC_PATH = "state_pic_path";

    private Activity activity;

    /**
     * Name of the group on screen. It starts as the all-images label in onAttach and is changed
     * only by the spinner, and it alone decides whether the take-photo tile appears.
     */
    private String currentFolder;

    private RecyclerView recyclerView;
    private PicGridAdapter gridAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private Spinner bottomSpinner;
    private FolderSpinnerAdapter folderAdapter;
    private TextView previewText;
    /**
     * Index-aligned with folderNames: the spinner position picks a name from folderNames and the
     * group from folders, so both lists must be rebuilt together.
     */
    private List<FolderInfo> folders = new ArrayList<FolderInfo>();

    private HashMap<String, List<String>> folderPics = new HashMap<>();
    private List<String> folderNames = new ArrayList<String>();
    /**
     * The shown group's list. It is given to the adapter by reference and passed to the preview
     * screen when a picture is tapped.
     */
    private List<String> currentPics = new ArrayList<>();
    private ArrayList<String> selectedPics = new ArrayList<>();
    /**
     * Created during construction, so its messages are handled on the thread that builds the
     * fragment, not on the scan thread.
     */
    private Handler scanHandler = new ScanResultHandler(this);

    private String takenPhotoPath = "";
    private int maxPicNum;

    public static ChoosePicFragment newInstance(ArrayList<String> selectedPicPaths,
                                                int maxPicNum) {
        ChoosePicFragment fragment = new ChoosePicFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selected_pic_uris", selectedPicPaths);
        bundle.putInt("max_pic_num", maxPicNum);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds the fragment weakly so that a pending scan message does not keep it in memory; if the
     * fragment has already been collected, the message is dropped.
     */
    static class ScanResultHandler extends Handler {
        private final WeakReference<ChoosePicFragment> fragmentRef;

        public ScanResultHandler(ChoosePicFragment fragment) {
            fragmentRef = new WeakReference<ChoosePicFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChoosePicFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case SCAN_OK:
                        //构建文件夹数据
                        fragment.folders = fragment.buildFolders(fragment.folderPics);
                        if (fragment.maxPicNum == 1) {//单选 直接使用当前目录 无需选择目录
                            // After buildFolders the all-images group sits at index 0, and with no
                            // folders onFolderSelected falls back to that same key, so single pick
                            // always shows every image.
                            fragment.onFolderSelected(0);
                        } else {
                            // In multi-pick mode the grid is filled only through the spinner's
                            // selection listener, once the spinner has folders to offer.
                            fragment.updateFolderSpinner();
                        }
                        break;
                    case SCAN_FAIL:
                        Log.e("MirageImagePicker", "image scanning failed");
                        break;
                }
            }
        }
    }

    /**
     * Makes one FolderInfo per non-empty group, using its first (newest) path as the cover.
     * HashMap order is arbitrary, so the all-images entry is moved to index 0. When there are no
     * images a toast is shown and an empty list is returned.
     */
    private List<FolderInfo> buildFolders(HashMap<String, List<String>> folderPics) {
        List<FolderInfo> folders = new ArrayList<FolderInfo>();
        if (folderPics.size() != 0) {
            FolderInfo folderInfo;
            for (Map.Entry<String, List<String>> entry : folderPics.entrySet()) {
                String folderKey = entry.getKey();
                List<String> picUris = entry.getValue();
                if (picUris.size() != 0) {
                    folderInfo = new FolderInfo(picUris.get(0), folderKey, picUris.size());
                    folders.add(folderInfo);
                }
            }
            for (int i = 0; i < folders.size(); ++i) {
                folderInfo = folders.get(i);
                if (activity.getString(R.string.all_local_image).equals(folderInfo.getFolderName())) {
                    // Removing first and inserting at 0 moves the all-images group to the front;
                    // the break stops the loop because the indexes have just shifted.
                    folders.remove(i);
                    folders.add(0, folderInfo);
                    break;
                }
            }
            // Every group was empty; for example, the scan found no usable file, so the all-images
            // list it always stores has no entries.
            if (folders.isEmpty()) {
                Toast.makeText(activity, R.string.no_local_image, Toast.LENGTH_LONG)
                        .show();
            }
            return folders;
        } else {
            Toast.makeText(activity, R.string.no_local_image, Toast.LENGTH_LONG)
                    .show();
            return folders;
        }
    }

    /**
     * Used only in multi-pick mode, the only mode in which previewText is looked up.
     */
    private void setPreviewEnabled(boolean enable) {
        previewText.setClickable(enable);
        previewText.setEnabled(enable);
        if (enable) {
            previewText.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            previewText.setTextColor(getResources().getColor(R.color.unenable_text_color));
        }
    }

    private void loadLocalImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = activity.getContentResolver();
                //只查询jpg、png和gif的图片
                Cursor cursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png", "image/gif"},
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
                // A null cursor means the query failed; the handler only logs it, and the grid
                // keeps its empty list.
                if (cursor == null) {
                    scanHandler.sendEmptyMessage(SCAN_FAIL);
                    return;
                }

                List<String> allImagePaths = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // 获取图片的路径
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // File.length() is also 0 for a file that does not exist, so rows pointing at
                    // deleted or empty files are skipped.
                    if(path == null || new File(path).length() == 0) {
                        continue;
                    }
                    File tempFile = new File(path);
                    if(tempFile.length() == 0 ||tempFile.isDirectory()) continue;
                    File parentFile = tempFile.getParentFile();
                    // Grouping uses only the directory's name, so same-named directories in
                    // different places share one group. A file with no parent goes under "image".
                    String parentName = "image";
                    if (null != parentFile) {
                        parentName = parentFile.getName();
                    }

                    if (!folderPics.containsKey(parentName)) {
                        List<String> parentPics = new ArrayList<String>();
                        parentPics.add("file://" + path);
                        folderPics.put(parentName, parentPics);
                    } else {
                        folderPics.get(parentName).add("file://" + path);
                    }
                    allImagePaths.add("file://" + path);
                }
                // The all-images entry is stored even when it is empty, so after a successful scan
                // the map always has at least one key.
                folderPics.put(activity.getString(R.string.all_local_image), allImagePaths);
                scanHandler.sendEmptyMessage(SCAN_OK);
                cursor.close();
            }
        }).start();
    }

    private void updateTakePhotoVisibility() {
        if (getString(R.string.all_local_image).equals(currentFolder)) {//文件夹是全部图片文件，展示拍照入口
            gridAdapter.setShowTakePhoto(true);
        } else {
            gridAdapter.setShowTakePhoto(false);
        }
    }

    /**
     * Needs both the camera feature flag and at least one camera the Camera API reports.
     */
    private static boolean hasCamera(Context context) {
        return context.getPackageManager()
                .hasSystemFeature("android.hardware.camera")
                && Camera.getNumberOfCameras() > 0;
    }

    /**
     * position indexes folders. With no folders the all-images key is used, which maps to the
     * empty list the scan stored.
     */
    private void onFolderSelected(int position) {
        String folder = folders.size() > 0 ? folders.get(position).getFolderName()
                : getString(R.string.all_local_image);
        currentPics = folderPics.get(folder);

        // The scan result can arrive after the fragment has been detached; in that case the host
        // activity is finished instead of views being touched.
        if (!isAdded() && null != activity) {
            activity.finish();
        } else {
            gridAdapter.setPicPaths(currentPics);
            updateTakePhotoVisibility();
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For example, 3 picked shows the preview label filled with 3 and enables it, while 0 shows
     * the plain label and disables it. The host's done button is then updated, so the host must be
     * a ChoosePicActivity.
     */
    private void updateSelectedCount(int selectedCount) {

        if (selectedCount > 0) {
            previewText.setText(
                    String.format(
                            getResources().getString(R.string.preview_with_selected_pic_num),
                            selectedCount));
            setPreviewEnabled(true);
        } else {
            previewText.setText(R.string.preview);
            setPreviewEnabled(false);
        }
        ((ChoosePicActivity) activity).updateSelectionCount(selectedCount, maxPicNum);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_pic, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_recyclerView);
        // Three columns here must match the 3 given to the spacing decoration and the width
        // divided by 3 in PicGridAdapter.
        layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);

        Bundle args = getArguments();
        maxPicNum = args.getInt("max_pic_num");
        selectedPics = args.getStringArrayList("selected_pic_uris");

        // The tile starts on and the list starts empty; both are updated when a group is chosen
        // after the scan.
        gridAdapter = new PicGridAdapter(activity, true);
        gridAdapter.setPicPaths(currentPics);
        gridAdapter.setSelectionListener(this);
        gridAdapter.setMaxPicNum(maxPicNum);
        gridAdapter.setTakePhotoListener(this);
        gridAdapter.setPicClickListener(this);
        recyclerView.setAdapter(gridAdapter);

        int column_spacing =
                (getResources().getDimensionPixelSize(R.dimen.pic_grid_column_spacing));
        recyclerView.addItemDecoration(
                new GridSpacingItemDecoration(3, column_spacing, true));

        if (maxPicNum == 1) {//单选无底部选择目录
            view.findViewById(R.id.choose_pic_grid_bottom_container).setVisibility(View.GONE);
        } else {
            bottomSpinner = (Spinner) view.findViewById(R.id.bottom_spinner);
            bottomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    folderAdapter.setSelectedIndex(position);
                    currentFolder = folderNames.get(position);
                    ChoosePicFragment.this.onFolderSelected(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            folderAdapter = new FolderSpinnerAdapter(
                    activity,
                    R.layout.dark_theme_actionbar_spinner_dropdown_item,
                    R.id.spinner_text,
                    folderNames);
            folderAdapter.setFolders(folders);
            bottomSpinner.setAdapter(folderAdapter);
            previewText = (TextView) view.findViewById(R.id.selected_pic_preview);
            previewText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Previews only the picked pictures: the selection is passed as both the
                    // picture list and the selection, starting at the first one.
                    if (selectedPics.size() > 0) {
                        PreviewMultiPicsPagerActivity.start(
                                activity,
                                maxPicNum,
                                selectedPics,
                                selectedPics,
                                0);
                    }
                }
            });
        }

        // Runs on every view creation, and each scan adds paths to the same folderPics map.
        loadLocalImages();
        return view;
    }



    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The user has turned the camera down, so a second rationale offers a route to the app's
        // settings.
        ZanPermissions.showSettingsDialog(activity,
                getString(R.string.rationale_camera_again), R.string.settings,
                android.R.string.cancel, perms, null);
        Log.d("ChoosePicFragment", "onPermissionsDenied:" + requestCode + ":" + perms);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Stored so the scan thread and the callbacks can reach the host, which getActivity()
            // may not do from another thread; the shown group is reset to all images.
            activity = (Activity) context;
            currentFolder = getString(R.string.all_local_image);
        }
    }

    @Override
    public void onSelectionChanged(ArrayList<String> selectedPics) {
        this.selectedPics = selectedPics;
        updateSelectedCount(selectedPics.size());
    }

    @Override
    public void onPicClicked(List<String> pics,
                             List<String> selectedPics,
                             int position) {
        // Single pick always shows the all-images group with the take-photo tile at position 0, so
        // position - 1 is the picture index; the URI is returned with
        // SINGLE_PIC_SELECTED_RESULT_CODE.
        if (maxPicNum == 1) {//单选选中
            Intent intent = new Intent();
            intent.putExtra("selected_pic_uri", pics.get(position - 1));
            activity.setResult(SINGLE_PIC_SELECTED_RESULT_CODE, intent);
            activity.finish();
        } else {
            // The adapter passes its raw position. With the tile shown, a tap at position 3 opens
            // the preview at picture 2 of currentPics.
            if (gridAdapter.isShowTakePhoto()) {// 第一项是拍照入口，位置需减一
                PreviewMultiPicsPagerActivity.start(
                        activity,
                        maxPicNum,
                        currentPics,
                        this.selectedPics,
                        position - 1);
            } else {
                PreviewMultiPicsPagerActivity.start(
                        activity,
                        maxPicNum,
                        currentPics,
                        this.selectedPics,
                        position);
            }
        }
    }

    /**
     * Rebuilds the spinner's names from folders, index by index. With no folders, an error
     * drawable is copied to a file to serve as the cover of a zero-count all-images placeholder.
     */
    public void updateFolderSpinner() {
        List<String> folderIndexes = new ArrayList<String>();
        if (folders.size() > 0) {
            for (int i = 0; i < folders.size(); i++) {
                folderIndexes.add(i, folders.get(i).getFolderName());
            }
        } else {
            String imagePath = ImagePickerUtils.copyDrawableToFile(
                    activity,
                    ImagePickerUtils.getImageDir(activity)
                            + "choose_multiple_pics_no_pic.jpg",
                    R.drawable.image_loaded_error);
            folderIndexes.add(0, getString(R.string.all_local_image));
            folders.add(0,
                    new FolderInfo(
                            "file://" + imagePath,
                            getString(R.string.all_local_image), 0));
        }
        folderAdapter.setFolders(folders);
        // Refilled in place, so the list object given to the spinner adapter's constructor stays
        // the same one.
        folderNames.clear();
        folderNames.addAll(folderIndexes);
        folderAdapter.notifyDataSetChanged();
    }

    @Override
    @AfterPermissionGranted(TAKE_PHOTO_REQUEST_PERMISSION)
    public void onTakePhotoClicked() {
        String[] perms = {Manifest.permission.CAMERA};
        if (ZanPermissions.hasPermissions(getContext(), perms)) {
            takenPhotoPath = ImagePickerUtils.createPhotoPath(activity);
            // Saved before the camera starts so that getTakenPhotoPath can return it after the
            // camera closes, even if the screen was recreated in between.
            PreferenceManager.
                    getDefaultSharedPreferences(getActivity()).
                    edit().
                    putString(STATE_PIC_PATH, takenPhotoPath).
                    apply();
            if (hasCamera(activity)) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The camera writes its picture to this file URI rather than returning it in the
                // result intent.
                Uri uri = Uri.parse("file://" + takenPhotoPath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
            } else {
                Toast.makeText(activity, R.string.camera_disable, Toast.LENGTH_SHORT).show();
            }
        }else {
            ZanPermissions.requestPermissions(this,
                    getString(R.string.rationale_camera), TAKE_PHOTO_REQUEST_PERMISSION, perms);
        }


    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d("ChoosePicFragment", "onPermissionsGranted:" + requestCode + ":" + perms);
    }

    /**
     * Called by the host after the preview returns. It replaces the list in both the fragment and
     * the adapter, then refreshes the tile, both labels and the grid.
     */
    public void setSelectedPics(ArrayList<String> selectedPics) {
        this.selectedPics = selectedPics;
        gridAdapter.setSelectedPics(selectedPics);
        updateTakePhotoVisibility();
        updateSelectedCount(this.selectedPics.size());
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Reads from preferences rather than the takenPhotoPath field, so a recreated fragment still
     * knows the path; it is empty if no photo was ever started.
     */
    public String getTakenPhotoPath() {
        return PreferenceManager.
                getDefaultSharedPreferences(getActivity()).
                getString(STATE_PIC_PATH, "");
    }

    public ArrayList<String> getSelectedPics() {
        return selectedPics;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to the permission helper & PermissionCallback
        ZanPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}

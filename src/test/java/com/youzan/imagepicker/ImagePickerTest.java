package com.youzan.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.youzan.imagepicker.choosepic.ChoosePicActivity;
import com.youzan.imagepicker.preview.PreviewMultiPicsPagerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {

    /**
     * A fresh root per test holds the image files, so paths differ between tests but folder names
     * stay DCIM and Screenshots.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** MediaStore's image table, answering the way the system provider does: one row per file. */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * Static and shared by every provider instance; setUp clears it so rows from an earlier
         * test never leak into the next query.
         */
        static final List<String> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores projection, selection and sort: every query gets both columns for all rows,
            // in insertion order.
            MatrixCursor cursor = new MatrixCursor(new String[] {
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < images.size(); i++) {
                // Ids start at 1, so the file at list index i has id i + 1, matching the id call
                // gives a newly scanned file.
                cursor.addRow(new Object[] {i + 1, images.get(i)});
            }
            return cursor;
        }

        /** Scanning a file adds it to the table and answers its content URI. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            if ("scan_file".equals(method)) {
                images.add(arg);
                // The id is the list size after the add, so for a fourth file it is 4, the same id
                // query later gives that row.
                out.putParcelable(Intent.EXTRA_STREAM,
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size()));
            }
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String a;
    private String b;
    private String c;

    @Before
    public void setUp() throws IOException {
        FakeMediaProvider.images.clear();
        // Registered under the MediaStore authority so the app's resolver calls on MediaStore URIs
        // reach this fake.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        a = image("DCIM", "a.jpg");
        b = image("DCIM", "b.png");
        c = image("Screenshots", "c.png");
        // Order a, b, c is the row order the grid shows after its leading camera cell.
        FakeMediaProvider.images.addAll(Arrays.asList(a, b, c));
    }

    private String image(String folder, String name) throws IOException {
        File dir = new File(tmp.getRoot(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes suffice: the tests only need the files to exist, not to decode as
            // images.
            out.write(new byte[] {1, 2, 3});
        }
        return file.getPath();
    }

    /**
     * Idles the main looper in 20 ms rounds so posted work and async loads finish; it gives up
     * after 30 s and then fails through the final assert rather than hanging.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private ChoosePicActivity startPicker(int maxPicNum, int expectedCells) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosePicActivity.class)
                .putExtra("max_pic_num", maxPicNum);
        ChoosePicActivity activity = Robolectric.buildActivity(ChoosePicActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.fragment_recyclerView);
        // A matching count alone is not enough: the last cell must also have a bound view holder,
        // or clickCell would get null.
        await(() -> grid.getAdapter().getItemCount() == expectedCells
                && grid.findViewHolderForAdapterPosition(expectedCells - 1) != null);
        return activity;
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.fragment_recyclerView);
    }

    private static void clickCell(Activity activity, int position, int viewId) {
        // Throws NullPointerException if that position has no bound holder, so callers wait for it
        // first.
        grid(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    @Test
    public void pickerListsImagesByFolderAndReturnsChosenOnes() throws Exception {
        ChoosePicActivity activity = startPicker(9, 4); // the camera cell and all three images
        Spinner folders = activity.findViewById(R.id.bottom_spinner);
        // The entry for all images plus one per folder: DCIM and Screenshots make 3.
        assertEquals(3, folders.getAdapter().getCount());
        assertEquals(activity.getString(R.string.all_local_image), folders.getAdapter().getItem(0));

        // The folder entries' order is not fixed here, so the DCIM index is looked up rather than
        // assumed.
        int dcim = folders.getAdapter().getItem(1).equals("DCIM") ? 1 : 2;
        folders.setSelection(dcim);
        // The DCIM view holds only a and b, 2 cells, with no camera cell, so positions 0 and 1
        // below are a and b.
        await(() -> grid(activity).getAdapter().getItemCount() == 2
                && grid(activity).findViewHolderForAdapterPosition(1) != null);

        clickCell(activity, 0, R.id.pic_grid_item_image_selected_sign_container);
        clickCell(activity, 1, R.id.pic_grid_item_image_selected_sign_container);
        TextView done = activity.findViewById(R.id.actionbar_single_menu_item_text);
        // The done label reads 2 chosen out of a limit of 9, the max_pic_num passed in.
        assertEquals(activity.getString(R.string.grid_action_done_with_selected_pic_num, 2, 9), done.getText().toString());
        done.performClick();

        assertEquals(1002, shadowOf(activity).getResultCode());
        // Chosen files come back as file URIs in the order they were picked.
        assertEquals(Arrays.asList("file://" + a, "file://" + b),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("selected_pic_uris"));
    }

    @Test
    public void singlePickReturnsTappedImage() throws Exception {
        ChoosePicActivity activity = startPicker(1, 4);
        // With max 1 a tap on the image itself returns at once: position 0 is the camera cell, 1
        // is a, 2 is b.
        clickCell(activity, 2, R.id.pic_grid_item_image);
        assertEquals(1003, shadowOf(activity).getResultCode());
        assertEquals("file://" + b, shadowOf(activity).getResultIntent().getStringExtra("selected_pic_uri"));
    }

    @Test
    public void cameraShotAsksForCameraThenReturnsPhotoPath() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.camera", true);
        // The camera cell only leads to the permission request once the device reports a camera
        // feature and one camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ChoosePicActivity activity = startPicker(9, 4);

        clickCell(activity, 0, R.id.pic_grid_take_photo_item_container);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 0 is PackageManager.PERMISSION_GRANTED; the permission is granted first so a later check
        // by the app also passes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The system hands the camera app a MediaStore entry for the new photo file.
        String photo = FakeMediaProvider.images.get(3);
        // The photo lies in the picker's image directory, which getImageDir gives with a trailing
        // slash, hence the added one.
        assertEquals(ImagePickerUtils.getImageDir(activity), new File(photo).getParent() + "/");
        try (FileOutputStream out = new FileOutputStream(photo)) { // the camera app's shot
            // The file is written only now, between the capture request and its result, the way a
            // camera app writes it.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        assertEquals(1022, shadowOf(activity).getResultCode());
        // Unlike the grid results, the photo comes back as a plain path, not a file URI.
        assertEquals(photo, shadowOf(activity).getResultIntent().getStringExtra("take_photo_path"));
    }

    @Test
    public void previewTogglesChoiceWithinLimit() throws Exception {
        // current_position 1 opens the pager on b; a is already chosen, so one more choice reaches
        // the limit of 2.
        ArrayList<String> pics = new ArrayList<>(Arrays.asList("file://" + a, "file://" + b, "file://" + c));
        ArrayList<String> selected = new ArrayList<>(Arrays.asList("file://" + a));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewMultiPicsPagerActivity.class)
                .putExtra("max_pic_num", 2)
                .putStringArrayListExtra("pic_uris_of_current_folder", pics)
                .putStringArrayListExtra("selected_pic_uris", selected)
                .putExtra("current_position", 1);
        PreviewMultiPicsPagerActivity activity =
                Robolectric.buildActivity(PreviewMultiPicsPagerActivity.class, intent).setup().get();
        TextView select = activity.findViewById(R.id.pager_pic_selected_btn);
        TextView done = activity.findViewById(R.id.actionbar_single_menu_item_text);

        select.performClick(); // b chosen
        assertEquals(activity.getString(R.string.pager_action_done_with_selected_pic_num, 2, 2), done.getText().toString());
        select.performClick(); // b dropped
        assertEquals(activity.getString(R.string.pager_action_done_with_selected_pic_num, 1, 2), done.getText().toString());
        select.performClick(); // b chosen again
        ((ViewPager) activity.findViewById(R.id.multi_pic_pager)).setCurrentItem(2);
        select.performClick(); // c refused: two already chosen
        done.performClick();

        // The refused tap on c leaves the selection at a and b, which done returns with the same
        // code as the grid.
        assertEquals(1002, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("file://" + a, "file://" + b),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("selected_pic_uris"));
    }
}

/*
 * Feeds camera preview frames to CaptureActivity and checks what it returns. setUp registers a
 * back camera, grants the camera permission and creates the activity. It then fires the preview
 * surface callbacks so the camera opens, and reads that camera and its preview size by reflection.
 * frame builds an NV21 buffer of that size, optionally with a QR code drawn into the luma plane.
 * preview hands the buffer to the camera's preview callback, then idles the decode thread's looper
 * and after it the main looper, so the decode result reaches the activity.
 */
package com.youzan.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private CaptureActivity activity;
    private Camera camera;
    private Camera.Size previewSize;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera 0 faces back and is mounted at 90 degrees.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Every media source reports a 150 ms length and no preparation delay, so media the
        // activity loads can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));

        activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The system hands the preview its surface; the camera starts then.
        CameraPreview preview = activity.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Each registered callback gets surfaceCreated, as the system would send it; the
            // preview opens the camera only then.
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle(); // lays out the finder, now shown
        // A private field of CameraPreview, read so that frames can be pushed into this camera and
        // sized to its preview.
        camera = ReflectionHelpers.getField(preview, "camera");
        previewSize = camera.getParameters().getPreviewSize();
    }

    /** A grey preview frame (Y plane, then the NV21 chroma) with text as a QR code in the middle. */
    private byte[] frame(String text) throws Exception {
        int w = previewSize.width;
        int h = previewSize.height;
        // NV21 size: width times height luma bytes, plus half that again for chroma. For example,
        // 640x480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 0xE0);
        if (text != null) {
            // The QR code's side is a third of the frame height, and it is centred. Only luma
            // bytes are written: dark 0x10 on the 0xE0 background.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h / 3, h / 3);
            int left = (w - code.getWidth()) / 2;
            int top = (h - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    frame[(top + y) * w + left + x] = (byte) (code.get(x, y) ? 0x10 : 0xE0);
                }
            }
        }
        return frame;
    }

    /** Hands a frame over as the camera does and lets the decode thread and the UI finish with it. */
    private void preview(byte[] frame) throws InterruptedException {
        shadowOf(camera).invokePreviewCallback(frame);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only the looper of the thread named decode_thread is idled; other background loopers
            // are left alone.
            if ("decode_thread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void frameWithQrCodeIsReturnedAndFrameWithoutOneIsNot() throws Exception {
        // A blank frame decodes to nothing: there is no result and the activity keeps running.
        preview(frame(null));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());

        preview(frame("member:20481"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("member:20481", shadowOf(activity).getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(true, activity.isFinishing());
    }
}

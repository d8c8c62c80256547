/*
 * Checks the two QR screens with native graphics, so bitmaps hold real pixels. The my-code
 * screen's image is read back with zxing and must decode to "classroom.example". The capture
 * screen is handed an NV21 preview frame through the shadow camera; it must report the decoded
 * text to the static scan listener, and its static close() must finish it. The listener must be
 * set before the capture screen is built.
 */
package com.baidu.classroom.qr.zxing;

import static com.baidu.classroom.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.baidu.classroom.qr.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** My QR code shows a readable code; the scan screen decodes a camera preview frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScreensTest {

    @Test
    public void myQrCodeDecodesBackToItsText() throws Exception {
        MyQRCodeActivity screen = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        // The icon's drawable is cast to BitmapDrawable; any other drawable type would fail the
        // cast.
        Bitmap bm = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.icon)).getDrawable()).getBitmap();
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        // Pixels are copied row by row with a stride of the bitmap width, the layout
        // RGBLuminanceSource expects.
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px);
        assertEquals("classroom.example",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void aPreviewFrameHoldingACodeReachesTheListenerAndCloseEndsTheScan() throws Exception {
        final String[] scanned = new String[1];
        // The listener is static and must be in place before the activity is built.
        CaptureActivity.setOnQrScanListener(result -> scanned[0] = result);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        // The camera is a private field; its shadow is used to invoke the preview callback.
        Camera camera = ReflectionHelpers.getField(controller.get(), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // An NV21 frame: the luminance plane holds the code, the chroma planes are neutral.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode("K7Q2PX", BarcodeFormat.QR_CODE, size.height, size.height);
        // The code is centred horizontally. For a 640×480 preview, left = 80.
        int left = (size.width - code.getWidth()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int cx = x - left;
                // Checking both axes keeps pixels outside the code white.
                boolean dark = cx >= 0 && cx < code.getWidth() && y < code.getHeight() && code.get(cx, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // The result reaches the listener after the frame callback returns, so the test waits for
        // it.
        await(() -> scanned[0] != null);
        assertEquals("K7Q2PX", scanned[0]);

        // A static call closes the open capture screen.
        CaptureActivity.close();
        assertTrue(controller.get().isFinishing());
    }
}

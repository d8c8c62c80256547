/*
 * Opens the camera while the screen is in the foreground, shows its preview on a full-screen
 * SurfaceView and hands preview frames to a background HandlerThread that decodes QR codes with
 * ZXing. onResume starts the decode thread and opens the camera; preview starts once both camera
 * and surface exist, whichever comes first, and onPause releases the camera and ends the thread.
 * Only one frame is decoded at a time. A decoded text is posted to the main thread, which pauses
 * scanning for RESCAN_DELAY_MS and passes the text to the static listener.
 */
package com.baidu.classroom.qr.zxing;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code with the camera: the preview is shown full screen and its frames are decoded
 * with ZXing on a background thread. A decoded text goes to the listener set with
 * {@link #setOnQrScanListener}; the screen stays open until {@link #close()} or back.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";
    /** After a result, frames are skipped for this long so one code is not sent repeatedly. */
    private static final long RESCAN_DELAY_MS = 2000;

    /**
     * The most recently created instance, used by close(); onDestroy clears it only if no newer
     * instance has replaced it.
     */
    private static CaptureActivity sCurrent;
    private static OnQrScanListener sOnQrScanListener;

    private SurfaceView mSurfaceView;
    private boolean mHasSurface;
    private Camera mCamera;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * Decode results are posted here so onDecoded and the listener run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Set when a frame is handed to the decode thread and cleared by that thread when it finishes,
     * so frames arriving meanwhile are dropped instead of queued. It is volatile because the two
     * threads share it.
     */
    private volatile boolean mDecoding;
    /**
     * Wall-clock time before which frames are ignored; for example, a result at t = 10000 ms sets
     * 12000.
     */
    private long mPausedUntil;

    public static void setOnQrScanListener(OnQrScanListener listener) {
        sOnQrScanListener = listener;
    }

    /** Closes the scan screen if one is open. */
    public static void close() {
        if (sCurrent != null && !sCurrent.isFinishing()) {
            sCurrent.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sCurrent = this;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(this);
        root.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(this);
        hint.setText("将二维码放入取景框内，即可自动扫描");
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // 48 dp converted to pixels; for example, a density of 3.0 gives 144 px above the bottom
        // edge.
        lp.bottomMargin = (int) (48 * getResources().getDisplayMetrics().density);
        root.addView(hint, lp);
        setContentView(root);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // The hints restrict the reader to QR codes and UTF-8 text. They are set once and reused
        // for every decode.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new decode thread is made on every resume because onPause quits the previous one.
        mDecodeThread = new HandlerThread("qr-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        try {
            // Camera.open() can throw, and it returns null when there is no back-facing camera;
            // either way the screen stays with no preview.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera open failed", e);
        }
        if (mCamera == null) {
            return;
        }
        // Rotates only the displayed preview for the portrait screen; frames passed to
        // onPreviewFrame keep the sensor's layout and are decoded unrotated.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        SurfaceHolder holder = mSurfaceView.getHolder();
        // If the surface already exists, preview starts now; otherwise surfaceCreated starts it
        // when the surface is ready, since preview needs both.
        if (mHasSurface) {
            startPreview(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The preview callback is cleared before release so no frame arrives for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mDecodeThread != null) {
            // Quitting stops the decode looper; the next onResume creates a new thread and
            // handler.
            mDecodeThread.quit();
            mDecodeThread = null;
        }
        // The callback is removed only while no surface exists; with a live surface it stays
        // registered, so surfaceDestroyed can still clear mHasSurface.
        if (!mHasSurface) {
            mSurfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Checking against this keeps a replaced screen from clearing the newer instance's
        // reference.
        if (sCurrent == this) {
            sCurrent = null;
        }
        super.onDestroy();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Preview starts here only on the first creation and only if onResume has opened a camera;
        // otherwise the now-true mHasSurface lets onResume start it.
        if (!mHasSurface) {
            mHasSurface = true;
            if (mCamera != null) {
                startPreview(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames are dropped while one is decoding, before onResume has made the handler, during
        // the pause after a result, or when the frame is null.
        if (mDecoding || mDecodeHandler == null || System.currentTimeMillis() < mPausedUntil || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // The frame is copied so the decode thread works on its own bytes while later callbacks
        // keep arriving.
        final byte[] frame = data.clone();
        mDecoding = true;
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(frame, width, height);
                // Cleared before the result is posted, so the next frame can be taken while the
                // main thread handles this one.
                mDecoding = false;
                if (text != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDecoded(text);
                        }
                    });
                }
            }
        });
    }

    /** Decodes the luminance (Y) plane of a YUV preview frame; null when it holds no code. */
    private String decode(byte[] frame, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0,
                    width, height, false);
            // decodeWithState reuses the hints set in onCreate, and the finally block resets the
            // reader after every frame, whether or not a code was found.
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } catch (RuntimeException e) {
            Log.w(TAG, "bad preview frame", e);
            return null;
        } finally {
            mReader.reset();
        }
    }

    private void onDecoded(String text) {
        // A result posted just before the screen finished is dropped.
        if (isFinishing()) {
            return;
        }
        // The pause starts before the listener runs. The listener may call close() or leave the
        // screen open, and in that case the next scan waits RESCAN_DELAY_MS.
        mPausedUntil = System.currentTimeMillis() + RESCAN_DELAY_MS;
        if (sOnQrScanListener != null) {
            sOnQrScanListener.onScanResult(text);
        }
    }
}

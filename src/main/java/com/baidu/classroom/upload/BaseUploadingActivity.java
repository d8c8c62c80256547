/*
 * Full-screen page that shows one upload queue in a list. The caller passes the queue id as an
 * intent extra. onCreate looks that id up in UploadingCenter and hands the queue to
 * UploadingListView. The page can be closed by its title-bar button, by the back key, or from
 * elsewhere through the static close(), which acts on the instance held in ME.
 */
package com.baidu.classroom.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.evrira.doyao.skeleton.app.BaseActivity;

/**
 * @Package com.baidu.classroom.upload
 * @Description: base上传页
 */
public class BaseUploadingActivity  extends BaseActivity {

    private static String TAG = "BaseUploadingActivity";

    private UploadingListView mUploadingListView;
    private RelativeLayout mCloseButton;

    private BaseUploadingQueue mUploadingQueue;

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The most recently created instance, so the static close() can finish the page from outside.
     * onDestroy clears it when it still points at the instance being destroyed.
     */
    private static BaseUploadingActivity ME = null;

    /**
     * Does nothing when no page is alive or the page is already finishing, so repeated calls are
     * harmless.
     */
    public static void close() {
        if (ME != null && !ME.isFinishing()) {
            ME.finish();
        }
    }

    /**
     * 传入的queue唯一id的key
     */
    public static String UPLOADING_QUEUE_ID = "uploading_queue_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that close() can reach this page while it is still being built.
        ME = this;
        mContext = this;

        // Must run before setContentView below, because the platform rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 布局
        RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.activity_upload_main, null, false);

        mUploadingListView = (UploadingListView) view.findViewById(R.id.upload_list);
        mCloseButton = (RelativeLayout)view.findViewById(R.id.title_left_lv);
        // The isFinishing check prevents a second finish when the button is tapped repeatedly.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFinishing()){
                    finish();
                }
            }
        });

        setContentView(view);

        Intent itent = getIntent();
        if (itent != null) {
            // A missing extra gives 0, and if no queue matches the id the list is left without a
            // queue.
            long queueId = itent.getLongExtra(UPLOADING_QUEUE_ID, 0);
            BaseUploadingQueue queue = UploadingCenter.shared().findQueueById(queueId);
            if (queue != null) {
                mUploadingListView.setUploadQueue(queue);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bRet = true;
        int keycode = event.getKeyCode();

        // The back key is always consumed here: finish runs on ACTION_DOWN, and the matching
        // ACTION_UP is also swallowed because bRet stays true.
        if (KeyEvent.KEYCODE_BACK == keycode) {

            if (KeyEvent.ACTION_DOWN == event.getAction()) {
                if (!isFinishing()) {
                    finish();
                }
            }

        } else {
            // All other keys take the normal dispatch path, and its result is returned.
            bRet = super.dispatchKeyEvent(event);
        }

        return bRet;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Adds a fixed integer entry to the saved state on top of what the superclass saves.
        savedInstanceState.putInt("destroy", 0);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference set in onCreate, if it still points at this page.
        if (ME == this) {
            ME = null;
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onRestart() {
        super.onRestart();
    }

    @Override public void onStart() {
        super.onStart();
    }
}

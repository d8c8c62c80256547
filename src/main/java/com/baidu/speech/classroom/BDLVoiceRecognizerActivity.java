/*
 * Runs a voice input screen: it inflates the layout, attaches the recognizer board fragment, and
 * registers itself as that fragment's recognition listener. Each recognition event is passed on to
 * an optional activity listener. Partial and final text is also shown in the edit text: final
 * results build up in mCurrentRecognizedString, and partial text is shown after them without being
 * kept. The static ME points to the latest created instance, so other code can reach it or close
 * it. The close button, the back key and close() all finish the activity.
 */
package com.baidu.speech.classroom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrira.doyao.skeleton.app.BaseActivity;

public class BDLVoiceRecognizerActivity extends BaseActivity implements OnBDLVoiceRecognizeListener {
    
    /**
     * Set in onCreate and cleared in onDestroy only when it still points to this instance, so an
     * older instance destroyed after a newer one was created leaves it alone; may be null.
     */
    private static BDLVoiceRecognizerActivity ME;
    private static String TAG = BDLVoiceRecognizerActivity.class.getSimpleName();
    
    private LayoutInflater mInflater;
    
    private RelativeLayout mCloseButton;
    private TextView mSubmitTv;
    
    private TextView mResultTv;
    private EditText mEditText;
    /**
     * Holds every final result received so far; it only grows, while partial text is drawn after
     * it but never stored here.
     */
    private String mCurrentRecognizedString = "";
    
    private BDLVoiceRecognizerBoardFragment mBoardFragment;
    
    private OnBDLVoiceRecognizerActivityListener mOnBDLVRActivityLister;
    
    /**
     * Returns null before the first onCreate and after the current instance is destroyed.
     */
    public static BDLVoiceRecognizerActivity Instance() {
        return ME;
    }

    /**
     * Gets every recognition event and the submit click; with null, events only update the edit
     * text.
     */
    public void setOnBDLVoiceRecognizerActivityListener(OnBDLVoiceRecognizerActivityListener listener) {
        mOnBDLVRActivityLister = listener;
    }
    
    
    /**
     * Does nothing when no instance exists or the current one is already finishing.
     */
    public static void close() {
        if (ME != null) {
            if (!ME.isFinishing()) {
                ME.finish();
            }
        }
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ME = this;
        // Must come before setContentView, which this method calls last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.activity_voice_recognizer_main, null, false);
        
        //view bind
        mCloseButton = (RelativeLayout) view.findViewById(R.id.title_left_lv);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        
        mSubmitTv = (TextView) view.findViewById(R.id.title_right_tv);
        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBDLVRActivityLister != null) {
                    mOnBDLVRActivityLister.onSubmitClick();
                }
            }
        });
        
        mEditText = (EditText) view.findViewById(R.id.vr_main_edittext);
        
        
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the board under this tag, so it is reused
        // instead of adding a second board to the container.
        mBoardFragment = (BDLVoiceRecognizerBoardFragment) fm.findFragmentByTag("vr_main_board_container");
        if (mBoardFragment == null) {
            mBoardFragment = new BDLVoiceRecognizerBoardFragment();
            FragmentTransaction tx = fm.beginTransaction();
            tx.add(R.id.vr_main_board_container, mBoardFragment, "vr_main_board_container");
            // commit() is asynchronous, so the transaction runs after setContentView below has put
            // the container into the window.
            tx.commit();
        }
        // Done on both paths because the listener field is held by the fragment instance and is
        // not restored with it.
        mBoardFragment.setOnBDLVoiceRecognizeListener(this);
        
        setContentView(view);
    }
    
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        
        // Back is consumed for both down and up, so the default back handling never runs, and
        // finish is called on the down event only.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!isFinishing()) {
                    finish();
                }
            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        
        return handled;
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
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
        if (ME == this) {
            ME = null;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    
    @Override
    public void onRecognizeResultStart() {
        if (mOnBDLVRActivityLister != null) {
            mOnBDLVRActivityLister.onRecognizeResultStart();
        }
    }
    
    @Override
    public void onRecognizeResultSpelling(String text) {
        if (mOnBDLVRActivityLister != null) {
            mOnBDLVRActivityLister.onRecognizeResultSpelling(text);
        }
        mEditText.setText(mCurrentRecognizedString + text);
        // Moves the cursor to the end of the new text.
        Selection.setSelection(mEditText.getText(), mEditText.getText().length());
    }
    
    @Override
    public void onRecognizeResultEnd(String text) {
        if (mOnBDLVRActivityLister != null) {
            mOnBDLVRActivityLister.onRecognizeResultEnd(text);
        }
        if (mCurrentRecognizedString == null) {
            mCurrentRecognizedString = text;
        } else {
            mCurrentRecognizedString += text;
        }
        mEditText.setText(mCurrentRecognizedString);
        Selection.setSelection(mEditText.getText(), mEditText.getText().length());
    }
    
    @Override
    public void onRecognizeResultFailed(String reason) {
        if (mOnBDLVRActivityLister != null) {
            mOnBDLVRActivityLister.onRecognizeResultFailed(reason);
        }
    }
}

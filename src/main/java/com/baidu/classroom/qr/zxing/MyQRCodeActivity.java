/*
 * Shows a screen with a back-and-title bar and, under it, a QR code image with an icon drawn in
 * its centre. onCreate builds the bar first and then the body, because the body is added into a
 * container found in the bar's layout. A static handle exposes the live instance to other code and
 * is cleared when that instance is destroyed.
 */
package com.baidu.classroom.qr.zxing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.qr.R;
import com.google.zxing.WriterException;

public class MyQRCodeActivity extends Activity  {
    private static MyQRCodeActivity sMe;
    private Context mContext;
    private LayoutInflater mInflater;
    private RelativeLayout mContentView;
    private View mContent;

    public static MyQRCodeActivity sMe() {
        return sMe;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static handle read through sMe(); it keeps the most recently created instance until it is destroyed.
        sMe = this;
        mContext = this;
        // Must come before setContentView, which setupBar calls; Android rejects window feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupBar();
        setupView();
    }
    @Override
    protected void onDestroy() {
        // Clears the handle only if it still points at this instance, so a newer instance created
        // before this one is destroyed stays reachable.
        if (sMe == this) {
            sMe = null;
        }
        super.onDestroy();
    }
    private void setupBar() {
        LinearLayout barContent = (LinearLayout) mInflater.inflate(R.layout.seconde_page_main_icon, null,false);
        // Container that setupView adds the QR body into; setupBar must run first or mContentView
        // is still null there.
        mContentView = (RelativeLayout) barContent.findViewById(R.id.conetent);
        View back = barContent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) barContent.findViewById(R.id.title);
        title.setText("二维码");
        setContentView(barContent);
    }

    private void setupView() {
        // Passing the parent lets the inflated root get that container's layout params, while
        // attachToRoot false leaves the actual adding to the next line.
        mContent = mInflater.inflate(R.layout.myqr_view, mContentView,false);
        mContentView.addView(mContent);
        ImageView ivQRCode = (ImageView) mContent.findViewById(R.id.icon);
        try {
            // Encodes the fixed text as a 500x500 bitmap, then draws the app icon over its centre;
            // if encoding throws, the image view is left without a bitmap.
            Bitmap bm = ZXingUtils.create2DCode("classroom.example", 500, 500);
            bm = ZXingUtils.drawIconInCenter(mContext, bm, R.drawable.icon);
            ivQRCode.setImageBitmap(bm);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}

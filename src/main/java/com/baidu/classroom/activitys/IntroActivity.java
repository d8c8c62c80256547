/*
 * Shows a swipeable set of intro images before the screen the app means to open. actionView
 * decides whether to route through the intro and stores the real destination as the
 * "app:next-activity-intent" extra. onCreate fills a ViewPager with one prebuilt page per image;
 * the pages are kept in the pages list and served by the adapter. finishIntro, reached by tapping
 * the last page or swiping past it, records the version as shown and then starts the stored
 * destination.
 */
package com.baidu.classroom.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.classroom.R;
import com.baidu.classroom.config.AppPreferences;
import com.evrira.doyao.skeleton.app.BaseActivity;
import com.evrira.doyao.skeleton.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseActivity {

    // The intro is shown once per app version.
    private static final String INTRO_SHOWN_KEY = AppConfig.VERSION_NAME;
    /**
     * When true, setupImages replaces introImages with a shorter array. As declared false, the
     * three images below are used.
     */
    private static final boolean SHORT_INTRO = false;
    int[] introImages = new int[]{R.drawable.app_intro_01
            , R.drawable.app_intro_02
            , R.drawable.app_intro_03};
    private ViewPager viewPager;
    private boolean scrolling;
    private List<View> pages;

    /**
     * Returns the intent to start. A null argument yields a bare intro with no follow-up activity.
     * Otherwise the original intent is returned unchanged when heap headroom is short or the intro
     * was already shown for this version; if not, it is wrapped in an intro intent.
     */
    public static Intent actionView(Context ctx, Intent activityIntent) {
        if (activityIntent == null) {
            activityIntent = new Intent(ctx, IntroActivity.class);
        } else {
            // only show intro when enough memory is available
            long maxHeapSize = Runtime.getRuntime().maxMemory();
            long freeHeapMemory = Runtime.getRuntime().freeMemory();
            long currentTotal = Runtime.getRuntime().totalMemory();
            Log.d("IntroActivity", "maxMemory: " + Formatter.formatFileSize(ctx, maxHeapSize) + " ,freeMemory: " + Formatter.formatFileSize(ctx, freeHeapMemory) + " ,currentTotalMemory: " + Formatter.formatFileSize(ctx, currentTotal));
            // Headroom is maxMemory minus totalMemory and must be at least 20971520 bytes (20
            // MiB). Example: a max of 256 MiB with 240 MiB already allocated leaves 16 MiB, so the
            // intro is skipped. A max of 0 disables the check.
            if (maxHeapSize != 0 && maxHeapSize - currentTotal < 20971520L) {
                return activityIntent;
            }
            if (!AppPreferences.getInstance().hasIntroShown(INTRO_SHOWN_KEY)) {
                activityIntent = new Intent(ctx, IntroActivity.class)
                        .putExtra("app:next-activity-intent", activityIntent);
            }
        }
        return activityIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("IntroActivity", "IntroActivity onCreate..");
        setContentView(R.layout.app_activity_intro);
        setupImages();
        setupViewPager();
    }

    private void setupImages() {
        if (SHORT_INTRO) {
            introImages = new int[2];
            introImages[0] = R.drawable.app_intro_01;
            introImages[1] = R.drawable.app_intro_02;
            introImages[1] = R.drawable.app_intro_03;
        }
    }


    private void setupViewPager() {
        LayoutInflater inflater = LayoutInflater.from(this);
        pages = new ArrayList<View>();
        IntroPagerAdapter vpAdapter = new IntroPagerAdapter();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        for (int i = 0; i < introImages.length; i++) {
            // Every page is built up front and kept in pages for the adapter. Only the last page
            // gets a click listener that ends the intro.
            RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.app_intro_page_item, null);

            ImageView image = (ImageView) view.findViewById(R.id.intro_img);
            //写入图片
            image.setImageResource(introImages[i]);

            pages.add(view);
            if (i == introImages.length - 1) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishIntro();
                    }
                });
            }
        }
        viewPager.setAdapter(vpAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("IntroActivity", "IntroActivity onDestroy..");
        // Drops each page's drawable so the ImageViews stop holding the intro images after
        // destruction.
        if (pages != null) {
            for (View view : pages) {
                ImageView image = (ImageView) view.findViewById(R.id.intro_img);
                if (image != null) {
                    image.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Marks the intro as shown under the version key, then starts the wrapped destination if
     * actionView stored one. A bare intro just closes.
     */
    private void finishIntro() {
        //设置状态
        AppPreferences.getInstance().updateIntroShownVersion(INTRO_SHOWN_KEY);
        Intent nextActivity = getIntent().getParcelableExtra("app:next-activity-intent");
        if (nextActivity != null) {
            startActivity(nextActivity);
        }
        finish();
    }

    /**
     * Back is swallowed, so the intro cannot be dismissed with the back key.
     */
    @Override
    public void onBackPressed() {
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrollStateChanged(int arg0) {
            // The cases are the ViewPager states idle (0), dragging (1) and settling (2). Dragging
            // on the last page sets scrolling false, and the following idle sees false and
            // finishes the intro. Arriving on the last page from the previous one passes through
            // settling, which sets true, so that idle does not finish it.
            switch (arg0) {
                case 0:
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !scrolling) {
                        finishIntro();
                    }
                     scrolling = true;
                    break;
                case 1:
                    scrolling = false;
                    break;
                case 2:
                     scrolling = true;
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

        }
    }




    class IntroPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            arg0.removeView(pages.get(arg1));
        }

        @Override
        public void finishUpdate(ViewGroup arg0) {

        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Pages are prebuilt, so instantiating just attaches the stored view and returns it as its
         * own key, which isViewFromObject matches by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            arg0.addView(pages.get(arg1), 0);
            return pages.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup arg0) {

        }
    }

}

/*
 * Builds a fragment's view from a base layout that holds a toolbar container and a content
 * container, and lets subclasses fill both through overridable hooks. onCreateView inflates the
 * base layout and may swap in a custom toolbar layout. It then wires the back button, title and
 * right-side text and image, and finally adds whatever createContentView returns. Hooks that
 * return resource ids use 0 for "none", so the defaults give a back button with no icon, title or
 * right controls. The later setters work on the views found in onCreateView and do nothing while
 * those fields are null, as they stay when hasActionBar returns false.
 */
package com.baidu.classroom.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.classroom.R;

public abstract class ToolBarFragment extends BaseFragment {

    public static final String BUNDLE_KEY_PAGE_TITLE = "BUNDLE_KEY_PAGE_TITLE";

    protected FrameLayout mContentContainer;

    private TextView mTitleTv;

    /**
     * The back button and page title.
     */

    protected TextView mTitleLeftTv;

    protected FrameLayout mToolbarContainer;

    protected TextView mTitleRightTv;
    protected ImageView mTitleRightIv;

    @SuppressLint({"InlinedApi", "InflateParams"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the base layout's root layout params are not applied here.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.view_toolbar_base_fragment, null);
        FrameLayout contentContainer = (FrameLayout) view.findViewById(R.id.toolbar_fragment_content_container);
        mToolbarContainer = (FrameLayout) view.findViewById(R.id.toolbar_fragment_toolbar_container);

        if (hasActionBar()) {
            // A custom toolbar replaces the default children, and the title views are looked up
            // afterwards in the whole tree. The custom layout must therefore contain
            // title_left_tv, because initActionBar calls methods on it in both of its branches.
            if (getToolBarCustomView() != 0) {
                mToolbarContainer.removeAllViews();
                mToolbarContainer.addView(inflater.inflate(getToolBarCustomView(), null));
            }

            mTitleLeftTv = (TextView) view.findViewById(R.id.title_left_tv);
            mTitleTv = (TextView) view.findViewById(R.id.title_center_tv);
            initActionBar();
            initRightView(view);
        } else {
            // The title fields stay null in this branch, so the title and right-view setters below
            // have no effect.
            mToolbarContainer.setVisibility(View.GONE);
        }
        // Set before createContentView so that a subclass can already use mContentContainer inside
        // that call.
        mContentContainer = contentContainer;
        View contentView = createContentView(inflater, view, savedInstanceState);
        // A null content view leaves the content container empty.
        if (contentView != null) {
            contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            contentContainer.addView(contentView);
        }
        return view;
    }

    /**
     * Needs mTitleLeftTv and mTitleTv to be looked up first, which onCreateView does just before
     * calling this.
     */
    protected void initActionBar() {
        if (hasBackButton()) {
            mTitleLeftTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            if (getNavigationIcon() != 0) {
                // setCompoundDrawables draws nothing without bounds, so they are set to the
                // drawable's minimum size first.
                Drawable drawable = getResources().getDrawable(getNavigationIcon());
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTitleLeftTv.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            // Clears any drawable set in the layout, but the view stays in place and gets no click
            // listener.
            mTitleLeftTv.setCompoundDrawables(null, null, null, null);
        }

        final int titleRes = getActionBarTitle();
        // With 0, the title keeps whatever text the layout gives it.
        if (titleRes != 0) {
            mTitleTv.setText(titleRes);
        }
    }

    /**
     * Each right view is optional, so a layout without one is skipped. A 0 from its hook hides it.
     * Both views send taps to the same onRightClick, so the callback cannot tell which one was
     * tapped. The listener is attached even while the view is hidden.
     */
    private void initRightView(ViewGroup view) {
        mTitleRightTv = (TextView) view.findViewById(R.id.title_right_tv);
        if (mTitleRightTv != null) {
            if (getRightBtnText() == 0) {
                mTitleRightTv.setVisibility(View.GONE);
            } else {
                mTitleRightTv.setVisibility(View.VISIBLE);
                mTitleRightTv.setText(getRightBtnText());
            }
            mTitleRightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolBarFragment.this.onRightClick();
                }
            });
        }
        mTitleRightIv = (ImageView) view.findViewById(R.id.title_right_iv);
        if (mTitleRightIv != null) {
            if (getRightImageSrc() == 0) {
                mTitleRightIv.setVisibility(View.GONE);
            } else {
                mTitleRightIv.setVisibility(View.VISIBLE);
                mTitleRightIv.setImageResource(getRightImageSrc());
            }
            mTitleRightIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolBarFragment.this.onRightClick();
                }
            });
        }
    }

    /**
     * Override this method to create the content view of fragment.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected boolean hasActionBar() {
        return true;
    }

    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Has no effect when hasActionBar is false, so the toolbar then stays GONE.
     */
    protected void showOrHideActionBar(boolean show) {
        if (hasActionBar()) {
            if (show) {
                mToolbarContainer.setVisibility(View.VISIBLE);
            } else {
                mToolbarContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Drawable resource for the back button, where 0 keeps the layout's own icon.
     */
    protected int getNavigationIcon() {
        return 0;
    }

    protected int getActionBarTitle() {
        return 0;
    }

    protected int getToolBarCustomView() {
        return 0;
    }

    protected int getRightBtnText() {
        return 0;
    }

    protected int getRightImageSrc() {
        return 0;
    }

    /**
     * A 0 id is ignored; otherwise the title is shown, even if it was hidden before.
     */
    protected void setTitleText(int resId) {
        if (mTitleTv != null && resId != 0) {
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(resId);
        }
    }

    /**
     * Unlike the String title setter, this does not check for empty text and always makes the
     * right text view visible.
     */
    @Override
    protected void setRightText(String text) {
        if (mTitleRightTv != null) {
            mTitleRightTv.setVisibility(View.VISIBLE);
            mTitleRightTv.setText(text);
        }
    }

    protected int getLeftText() {
        return 0;
    }

    protected void setLeftText(int resId) {
        if (mTitleLeftTv != null && resId != 0) {
            mTitleLeftTv.setVisibility(View.VISIBLE);
            mTitleLeftTv.setText(resId);
        }
    }

    protected void setRightBtnVisibility(int visibility) {
        if (mTitleTv != null) {
            mTitleTv.setVisibility(visibility);
        }
    }

    protected void setRightRightBtnVisibility(int visibility) {
        if (mTitleRightTv != null) {
            mTitleRightTv.setVisibility(visibility);
        }
    }

    protected void setRightBtnEnabled(boolean enabled) {
        if (mTitleTv != null) {
            mTitleTv.setEnabled(enabled);
        }
    }

    protected void setRightRightBtnEnabled(boolean enabled) {
        if (mTitleRightTv != null) {
            mTitleRightTv.setEnabled(enabled);
        }
    }

    protected void setActionBarTitle(int textid) {
        if (mTitleLeftTv != null && textid != 0) {
            mTitleLeftTv.setText(textid);
        }
    }

    protected void setActionBarTitle(String title) {
        // A null or empty string is ignored, so this cannot clear the text.
        if (mTitleLeftTv != null && !TextUtils.isEmpty(title)) {
            mTitleLeftTv.setText(title);
        }
    }

    /**
     * Does nothing by default; both the right text and the right image call it.
     */
    protected void onRightClick() {

    }

    @Override
    public void onClick(View v) {
    }

    protected void onLeftClick() {

    }
}

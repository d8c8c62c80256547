/*
 * Shows a swipeable, black-backed browser over a list of photos passed in through the starting
 * Intent. onCreate runs prepareData (fills mMedias and picks the start index), then setupBar
 * (inflates the layout and title bar), then setupViews (attaches a pager whose PhotoAdapter builds
 * one page per list entry and loads it with Picasso). Tapping a photo toggles fullscreen system
 * UI, and onSystemUiVisibilityChange hides or shows the title bar to match, while the adapter
 * rewrites the "n / total" label on each pager update. Two static helpers downscale and recycle
 * bitmaps.
 */
package com.baidu.classroom.photobrowser;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.album.R;
import com.baidu.classroom.albummodel.Media;
import com.baidu.classroom.albummodel.Photo;
import com.baidu.classroom.photobrowser.PhotoViewAttacher.OnViewTapListener;
import com.evrira.doyao.skeleton.app.BaseActivity;
import com.evrira.doyao.skeleton.widget.LoadingHintView;
import com.evrira.doyao.skeleton.widget.SimpleViewPager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 主页面
 */
public class PhotoBrowserActivity extends BaseActivity implements
		OnSystemUiVisibilityChangeListener {
	// 两个extra
	public static final String PARCELABLE_BROWSER_PHOTOS_EXTRA = "browser_photos_extra";
	/**
	 * Callers put the whole list under the photos key and the photo to open first under this key;
	 * either may be absent, as prepareData handles.
	 */
	public static final String PARCELABLE_BROWSER_CURRENT_PHOTO_EXTRA = "browser_current_photo_extra";

	/**
	 * Backing list for the pager; PhotoAdapter reads its size and entries directly, so it must be
	 * changed only together with notifyDataSetChanged, as setMedias does.
	 */
	private ArrayList<Photo> mMedias = new ArrayList<Photo>();

	private Context mContext;
	private RelativeLayout mContentView;
	private View mRoot;
	private TextView mIndexView;
	private View mNavBar;
	private LayoutInflater mInflater;
	private SimpleViewPager mViewPager;
	private PhotoAdapter mPhotoAdapter;
	/**
	 * Page shown first; prepareData sets it and setupViews applies it only if it is below the page
	 * count.
	 */
	private int currentIndex = 0;

	private ActivityManager.MemoryInfo mMemoryInfo;

	/**
	 * Stays 0 until onWindowFocusChanged measures it, so the margin set in setupBar during
	 * onCreate is 0 at first and corrected once the window gains focus.
	 */
	private int mStatusBarHeight;

	private static PhotoBrowserActivity sMe;

	public static final int MAX_IMAGE_SIZE = 1600;

	// 去除activity销毁时的隐式引用.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static field stops pointing at this finished activity.
		sMe = null;
	}

	// 入口
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sMe = this;
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		mMemoryInfo = new MemoryInfo();
		activityManager.getMemoryInfo(mMemoryInfo);
		prepareData(); // 创建前做准备，把传过来的图片数据装载一下,顺便更新指定的图片的序列号
		// setupBar must run before setupViews, because setupViews adds the pager into
		// mContentView, which setupBar assigns.
		setupBar(); // 创建系统导航栏
		setupViews(); // 创建viewpager并显示指定图片页
	}

	/**
	 * 导航栏创建
	 */
	private void setupBar() {
		RelativeLayout rootView = (RelativeLayout) mInflater.inflate(
				R.layout.activity_photo_browser_main, null, false);
		mContentView = (RelativeLayout) rootView.findViewById(R.id.conetent);
		// 中间的标题
		mIndexView = (TextView) rootView.findViewById(R.id.title_center_tv);
		// 最上面
		mNavBar = rootView.findViewById(R.id.browser_title_layout);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mNavBar
				.getLayoutParams();
		// 取top的值即可
		layoutParams.setMargins(0, mStatusBarHeight, 0, 0);
		mNavBar.setLayoutParams(layoutParams);

		// 右上角文本
		TextView submittv = (TextView) rootView.findViewById(R.id.index);
		// 返回箭头布局
		View back = (View) rootView.findViewById(R.id.title_left_lv);
		// 给返回箭头布局添加点击返回事件
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置完
		submittv.setText("");
		setContentView(rootView);
		showStatusBar(true);
		mContentView.setOnSystemUiVisibilityChangeListener(this);

	}

	@Override
	public void onSystemUiVisibilityChange(int mode) {
		// The title bar follows the fullscreen flag: flag cleared shows it, flag set hides it, so
		// any call to showStatusBar also drives the title bar through this listener.
		if ((mode & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			mNavBar.setVisibility(View.VISIBLE);
		} else {
			mNavBar.setVisibility(View.GONE);
		}
	}

	private void showStatusBar(boolean show) {
		// The layout-fullscreen flag is always kept; hiding adds low-profile and fullscreen,
		// showing leaves them cleared.
		int vis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 1 << 8;
		if (!show) {
			vis |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
			vis |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		mContentView.setSystemUiVisibility(vis);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			// The top of the visible frame is taken as the status bar height and pushed down the
			// title bar by that much so it sits below the status bar.
			mStatusBarHeight = rect.top;

			// Focus can arrive before setupBar has run, so the margin is only applied once the bar
			// exists.
			if (mNavBar != null) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mNavBar
						.getLayoutParams();
				layoutParams.setMargins(0, mStatusBarHeight, 0, 0);
				mNavBar.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Replaces the list and refreshes the pager; null is ignored. mPhotoAdapter is created in
	 * setupViews, so this must be called after onCreate.
	 */
	public void setMedias(ArrayList<Photo> medias) {
		if (medias != null) {
			mMedias.clear();
			mMedias.addAll(medias);
			mPhotoAdapter.notifyDataSetChanged();
		}
	}

	// arraylist, onCreat时，准备数据
	private void prepareData() {
		mMedias.clear();// 清空动态数组

		// 从Activity得到意图，从意图中得到需要访问的数据
		Intent intent = this.getIntent();
		if (intent != null) {// 判断意图是否为空

			// 从意图中获取指定的图片和列表
			Photo currentPhoto = intent
					.getParcelableExtra(PARCELABLE_BROWSER_CURRENT_PHOTO_EXTRA);
			@SuppressWarnings("unchecked")
			ArrayList<Photo> photos = intent
					.getParcelableArrayListExtra(PARCELABLE_BROWSER_PHOTOS_EXTRA);

			// With no list but a single photo, that photo becomes a one-item list; with neither,
			// the activity finishes.
			if (photos == null) {// 图片列表为空
				if (currentPhoto != null) {// 如果列表为空,而传过来的指定的图片不为空
					// 新建一个新的列表,把图片存到新列表中
					photos = new ArrayList<Photo>();
					photos.add(currentPhoto);
				} else if (!isFinishing()) {
					finish();
				}
			}

			if (photos != null) { // 列表不为空 就添加进入数据
				mMedias.addAll(photos);
			}

			// 如果指定的图片不为空
			if (currentPhoto != null) {
				// findPhotoIndex needs mMedias filled first, which the addAll above does.
				currentIndex = findPhotoIndex(currentPhoto);
				if (currentIndex < 0) {
					currentIndex = 0;
				}
			}
		}
	}

	/**
	 * Returns the first position whose url, content URI path or file path equals the given
	 * photo's, compared case-insensitively and in that order per entry; if nothing matches it
	 * returns 0, so the first page is shown.
	 */
	private int findPhotoIndex(Photo photo) {
		int index = 0;
		for (int i = 0; i < mMedias.size(); i++) {
			Photo p = (Photo) mMedias.get(i);
			if (p.url != null && photo.url != null
					&& p.url.equalsIgnoreCase(photo.url)) {
				index = i;
				break;
			}
			if (p.contentUri != null) {// 多媒体数据库中存储的媒体文件的内容UR
				// L（例如，图像的内容 URL 是 content:///sdcard/fromfile.jpg）。
				if (p.contentUri.getPath() != null
						&& photo.contentUri != null
						&& photo.contentUri.getPath() != null
						&& p.contentUri.getPath().equalsIgnoreCase(
								photo.contentUri.getPath())) {
					index = i;
					break;
				}
			}
			if (p.filePath != null && photo.filePath != null
					&& p.filePath.equalsIgnoreCase(photo.filePath)) { // 系统中存储的文件路径，例如
																		// /sdcard/fromfile.jpg
				index = i;
				break;
			}
		}
		return index;
	}

	private void setupViews() {
		mRoot = mInflater.inflate(R.layout.photo_browser_photo_view,
				mContentView, false);
		mViewPager = (SimpleViewPager) mRoot.findViewById(R.id.pictrue_layout);

		mPhotoAdapter = new PhotoAdapter();
		mViewPager.setAdapter(mPhotoAdapter);

		mContentView.addView(mRoot);

		// An empty list gives a count of 0, so no page is selected.
		if (currentIndex < mPhotoAdapter.getCount()) {
			mViewPager.setCurrentItem(currentIndex);
		}
		refreshView();
	}

	private void refreshView() {

	}

	class PhotoAdapter extends PagerAdapter {

		/**
		 * Set by instantiateItem to the view of the most recently built page, which need not be
		 * the page on screen, since the pager also builds neighbours.
		 */
		private PhotoView mCurrentPhotoImageView;

		public PhotoView getCurrentPhotoImageView() {
			return mCurrentPhotoImageView;
		}

		@Override
		public int getCount() {

			return mMedias.size();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			int pos = mViewPager.getCurrentItem();
			// Label is one-based: with current item 2 of 10 photos it reads "3 / 10".
			mIndexView.setText((pos + 1) + " / " + getCount());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public void finishUpdate(ViewGroup container) {
			int pos = mViewPager.getCurrentItem();
			mIndexView.setText((pos + 1) + " / " + getCount());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough here and in destroyItem.
			return view == object;
		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		@SuppressWarnings("deprecation")
		public View instantiateItem(ViewGroup container, int position) {
			View v = mInflater.inflate(R.layout.photo_browser_photo_item,
					container, false);
			mCurrentPhotoImageView = (PhotoView) v.findViewById(R.id.pictrue);

			final LoadingHintView loadingHintView = (LoadingHintView) v
					.findViewById(R.id.loading);
			loadingHintView.setImageResource(R.drawable.common_loading);
			// The list is typed as Photo, so this check only passes over null entries.
			Media media = mMedias.get(position);
			if (media instanceof Photo) {
				Photo photo = (Photo) media;

				final PhotoViewAttacher attacher = mCurrentPhotoImageView
						.getPhotoViewAttacher();

				// Source priority is content URI, then file path, then URL; an entry with none of
				// them gets no load and shows only the loading hint view.
				if (photo.contentUri != null && !photo.contentUri.equals("")) {
					// Only this branch makes the hint view visible and hides it again when loading
					// ends; the other two branches only start and stop it.
					loadingHintView.setVisibility(View.VISIBLE);
					loadingHintView.start();

					Callback callback = new Callback() {
						@Override
						public void onSuccess() {
							// The attacher is refreshed after the bitmap arrives so zoom and pan
							// work with the new image size.
							attacher.update();
							loadingHintView.stop();
							loadingHintView.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							loadingHintView.stop();
							loadingHintView.setVisibility(View.GONE);
						}
					};

					// load photo
					Picasso.with(mContext)
							.load(photo.contentUri)
							.error(mContext.getResources().getDrawable(
									R.drawable.url_image_failed))
							.resize(MAX_IMAGE_SIZE, MAX_IMAGE_SIZE)
							.centerInside()
							.memoryPolicy(MemoryPolicy.NO_CACHE,
									MemoryPolicy.NO_STORE)
							.into(mCurrentPhotoImageView, callback);
				} else if (photo.filePath != null && !photo.filePath.equals("")) {
					loadingHintView.start();
					Callback callback = new Callback() {
						@Override
						public void onSuccess() {
							attacher.update();
							loadingHintView.stop();
						}

						@Override
						public void onError() {
							loadingHintView.stop();
						}
					};
					// load
					Picasso.with(mContext)
							.load(new File(photo.filePath))
							.error(mContext.getResources().getDrawable(
									R.drawable.url_image_failed))
							.resize(MAX_IMAGE_SIZE, MAX_IMAGE_SIZE)
							.centerInside()
							.memoryPolicy(MemoryPolicy.NO_CACHE,
									MemoryPolicy.NO_STORE)
							.into(mCurrentPhotoImageView, callback);
				} else if (photo.url != null && !photo.url.equals("")) {
					loadingHintView.start();
					Callback callback = new Callback() {
						@Override
						public void onSuccess() {
							attacher.update();
							loadingHintView.stop();
						}

						@Override
						public void onError() {
							loadingHintView.stop();
						}
					};
					// load
					Picasso.with(mContext)
							.load(photo.url)
							.error(mContext.getResources().getDrawable(
									R.drawable.url_image_failed))
							.resize(MAX_IMAGE_SIZE, MAX_IMAGE_SIZE)
							.centerInside()
							.memoryPolicy(MemoryPolicy.NO_CACHE,
									MemoryPolicy.NO_STORE)
							.into(mCurrentPhotoImageView, callback);
				}
			}
			// Tap toggles fullscreen from the title bar's current visibility; the system UI
			// listener then hides or shows the bar.
			mCurrentPhotoImageView.setOnViewTapListener(new OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					if (mNavBar.getVisibility() == View.VISIBLE) {
						showStatusBar(false);
					} else {
						showStatusBar(true);
					}
				}
			});
			// The page view is returned as the key object that isViewFromObject and destroyItem
			// rely on.
			container.addView(v, 0);
			return v;

		}

	}

	/**
	 * Scales a bitmap down to fit maxWidth by maxHeight keeping aspect ratio. Example with 1600 by
	 * 1600: 3200x2400 gives rate 2.0 and height floor(2400/2.0)=1200, so 1600x1200; 1000x4000
	 * skips the width pass, then rate 4000/1600=2.5 gives width floor(1000/2.5)=400, so 400x1600.
	 */
	public static Bitmap resizeBitmap(Bitmap originalBitmap, int maxWidth,
			int maxHeight) {
		int originWidth = originalBitmap.getWidth();
		int originHeight = originalBitmap.getHeight();
		Bitmap oldBitmap = originalBitmap;
		Bitmap newBitmap = originalBitmap;
		Log.w("photo", "resize, originWidth: " + originWidth
				+ " originHeight: " + originHeight);

		// no need to resize, return original bitmap
		if (originWidth < maxWidth && originHeight < maxHeight) {
			newBitmap = originalBitmap;
			return newBitmap;
		}

		// A side exactly equal to its maximum skips the early return but triggers neither pass, so
		// the input comes back unchanged, for example 1600x900.
		int newHeight = originHeight;
		if (originWidth > maxWidth) {
			int targetWidth = originWidth;
			int newWidth = maxWidth;
			// picture need to shrink
			double actualRate = (double) (targetWidth * 1.0 / newWidth);
			newHeight = (int) (Math.floor(originHeight / actualRate));

			newBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth,
					newHeight, true);
			originalBitmap = newBitmap;
		}

		// still too high after the width was scaled down
		if (newHeight > maxHeight) {
			// Both the rate and the new width come from the original dimensions, so the result
			// keeps the source aspect ratio even when the width pass already ran.
			int targetHeight = originHeight;
			newHeight = maxHeight;
			// picture need to shrink
			double actualRate = (double) (targetHeight * 1.0 / newHeight);
			int newWidth = (int) (Math.floor(originWidth / actualRate));

			newBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth,
					newHeight, true);
			originalBitmap = newBitmap;
		}
		Log.w("photo",
				"resize, newWidth: " + newBitmap.getWidth()
						+ " originHeight: " + newBitmap.getHeight());
		// only free the source when a scaled copy replaces it
		if (newBitmap != oldBitmap) {
			// When a scaled bitmap is returned, the input bitmap has been recycled, so callers
			// must not draw it afterwards.
			recycleBitmap(oldBitmap);
		}
		return newBitmap;

	}

	public static void recycleBitmap(Bitmap originalBitmap) {
		// Null and already recycled bitmaps are skipped, so calling this twice on one bitmap does
		// nothing the second time.
		if (null != originalBitmap && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
		}
	}
}

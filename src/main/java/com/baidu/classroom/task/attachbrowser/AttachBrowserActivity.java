/*
 * Shows one remote attachment and downloads it into the attachment cache before letting the user
 * open it in another app. It receives the name, url and attach type as intent extras, fills the
 * title and icon, then shows either the open button, if the file is already cached, or the
 * download state. The download state depends on network type: no network shows an error, wifi
 * starts at once, and anything else waits for a tap. startDownload writes to AttachCacheManager's
 * path for the same url and name, feeds progress to the bar and text, and returns to showOpen on
 * success. The pending call is kept so onDestroy can cancel it.
 */
package com.baidu.classroom.task.attachbrowser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.download.DownloadCenter;
import com.baidu.classroom.task.FileIconType;
import com.baidu.classroom.task.R;
import com.evrira.doyao.common.util.NetStateUtil;
import com.evrira.doyao.common.widget.Toasts;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.DecimalFormat;

import okhttp3.Call;

/**
 * 浏览网络附件
 */
public class AttachBrowserActivity extends Activity {

    /**
     * AttachBrowser writes these same literal strings, so any change must be made on both sides.
     */
    public static final String ATTACH_FILE_NAME_EXTRA = "attah_file_name";
    public static final String ATTACH_FILE_URL_EXTRA = "attah_file_url";
    public static final String ATTACH_MODEL_TYPE_URL_EXTRA = "attach_model_type";

    private Context mContext;
    private TextView mTitleCenter;
    private RelativeLayout mCloseButton;
    private ImageView mIcon;
    private TextView mFileNameTv;
    private ProgressBar mProgressBar;
    private TextView mProgressTv;
    private TextView mOpenButton;
    /**
     * Holds the running download's call. It is replaced by each retry and cancelled in onDestroy.
     */
    private Call mCurrentHttpCall;
    private String mFileName, mFileUrl;
    /**
     * Defaults to 1 when the extra is absent. Only 1 and 4 have open actions.
     */
    private int mAttachType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach_browser);
        mContext = this;

        Intent intent = getIntent();
        if (intent != null) {
            mFileName = intent.getStringExtra(ATTACH_FILE_NAME_EXTRA);
            mFileUrl = intent.getStringExtra(ATTACH_FILE_URL_EXTRA);
            mAttachType = intent.getIntExtra(ATTACH_MODEL_TYPE_URL_EXTRA, 1);
        }

        // Without both extras nothing below runs: the views are never bound and no download
        // starts.
        if (mFileName == null || mFileUrl == null) {
            return;
        }

        setupViews();

        // Existence is checked with the same url-and-name key that AttachBrowser used, so a file
        // downloaded earlier opens without a new download.
        if (AttachCacheManager.isAttachmentExist(this, mFileUrl, mFileName)) {
            showOpen();
        } else {
            showDownloading();
        }
    }

    private void setupViews() {
        mTitleCenter = (TextView) findViewById(R.id.title_center_tv);
        mIcon = (ImageView) findViewById(R.id.icon);
        mFileNameTv = (TextView) findViewById(R.id.file_name);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        mProgressTv=(TextView)findViewById(R.id.progress_text);
        mOpenButton = (TextView) findViewById(R.id.open_button);
        mCloseButton = (RelativeLayout) findViewById(R.id.title_left_lv);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        // The bar, button and progress text start hidden; showOpen or showDownloading then decides
        // which become visible.
        mTitleCenter.setText(mFileName);
        mIcon.setImageDrawable(FileIconType.getFileIcon(mContext, mFileName, mFileUrl));
        mFileNameTv.setText(mFileName);
        mProgressBar.setVisibility(View.GONE);
        mOpenButton.setVisibility(View.GONE);
        mProgressTv.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any download still in progress when the screen is destroyed.
        if (mCurrentHttpCall != null) {
            mCurrentHttpCall.cancel();
        }
    }

    private void showOpen() {
        // Rechecked because this is also reached after a download. If no file is at the cache
        // path, the views are left unchanged.
        if (AttachCacheManager.isAttachmentExist(mContext, mFileUrl, mFileName)) {
            mProgressBar.setVisibility(View.GONE);
            mOpenButton.setVisibility(View.VISIBLE);
            mProgressTv.setVisibility(View.GONE);
            mOpenButton.setText("使用本地应用打开");
            mOpenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Attach types other than 1 and 4 leave the button without effect.
                    switch (mAttachType) {
                        case 1:
                            String fileName = mFileName.toLowerCase();
                            String fileUrl = mFileUrl.toLowerCase();
                            // .km files are opened from their remote url as text/html even when a
                            // cached copy exists.
                            if (fileName.endsWith(".km") || fileUrl.endsWith(".km")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String mimeType = "text/html";
                                intent.setDataAndType(Uri.parse(mFileUrl), mimeType);
                                try {
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    ex.printStackTrace();
                                    Toasts.show(mContext, "没有找到可以打开此文件的程序");
                                }
                            } else {
                                File file = AttachCacheManager.getCachePath(mContext, mFileUrl, mFileName);
                                if (file != null) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    String mimeType = guessMimeType(mFileName);
                                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                                    try {
                                        mContext.startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                        ex.printStackTrace();
                                        Toasts.show(mContext, "没有找到可以打开此文件的程序");
                                    }
                                }
                            }
                            break;
                        case 4:
                            File file = AttachCacheManager.getCachePath(mContext, mFileUrl, mFileName);
                            if (file != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String mimeType = guessMimeType(mFileName);
                                intent.setDataAndType(Uri.fromFile(file), mimeType);
                                try {
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    ex.printStackTrace();
                                    Toasts.show(mContext, "没有找到可以打开此文件的程序");
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Same mapping as AttachBrowser's helper but with no null check. mFileName is non-null here
     * because onCreate returns early otherwise.
     */
    private static String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = fileNameMap.getContentTypeFor(path);
        if (contentType == null) {
            if (path.toLowerCase().endsWith(".flv")) {
                contentType="video/*";
            } else {
                contentType = "*/*";
            }
        }
        return contentType;
    }

    private void showDownloading() {
        // 0: no network, 1: wifi, otherwise mobile network (download on demand)
        if (NetStateUtil.getNetType(mContext).getConnType() == 0) {
            mProgressTv.setVisibility(View.VISIBLE);
            mOpenButton.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mProgressTv.setText("网络异常，下载失败，请检查您的网络");
        } else if (NetStateUtil.getNetType(mContext).getConnType() == 1) {
            mProgressTv.setVisibility(View.VISIBLE);
            mOpenButton.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            startDownload();
        } else {
            mProgressTv.setVisibility(View.GONE);
            mOpenButton.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mOpenButton.setText("下载");
            mOpenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProgressTv.setVisibility(View.VISIBLE);
                    mOpenButton.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    startDownload();
                }
            });
        }
    }

    private void startDownload() {
        // The target is the cache path for this url and name, so after success isAttachmentExist
        // finds the file and showOpen can open it.
        File file = AttachCacheManager.getCachePath(mContext, mFileUrl, mFileName);
        if (file != null) {
            mCurrentHttpCall = DownloadCenter.shared().download(mFileUrl, new DownloadCenter.ResultCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    mProgressTv.setVisibility(View.GONE);
                    mOpenButton.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mOpenButton.setText("下载");
                    Toasts.show(mContext, "下载文件失败，请检查网络设置");
                    mOpenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProgressTv.setVisibility(View.VISIBLE);
                            mOpenButton.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.VISIBLE);
                            startDownload();
                        }
                    });
                }

                @Override
                public void onResponse(String savePath, Call call) {
                    showOpen();
                }

                @Override
                public void onProgress(long progress, long total, boolean done) {
                    // Percentage in float arithmetic: progress 512 of total 2048 gives 0.25 × 100
                    // = 25.
                    mProgressBar.setProgress((int)((progress*1.0f/total*1.0f)*100));
                    // Once progress reaches total, the label switches from the downloading text to
                    // the finished text.
                    if (progress >= total) {
                        // When total is 0 or less, the size is unknown, so only the amount
                        // received is shown.
                        if (total <= 0) {
                            mProgressTv.setText("（下载完成.. " + byteToString(progress));
                        } else {
                            mProgressTv.setText("（下载完成.. " + byteToString(progress) + "/" + byteToString(total) + "）");
                        }
                    } else {
                        if (total <= 0) {
                            mProgressTv.setText("（正在下载.. " + byteToString(progress));
                        } else {
                            mProgressTv.setText("（正在下载.. " + byteToString(progress) + "/" + byteToString(total) + "）");
                        }
                    }
                }
            }, file.getPath());
        }
    }

    /**
     * Formats a byte count. Below 1024 it is plain bytes (500 → "500"). Below 1 MiB it is whole
     * kilobytes, truncated (2048 → "2k", 2047 → "1k"). Otherwise it is megabytes with at most two
     * decimals (1572864 → "1.5M").
     */
    public String byteToString(long byteCount) {
        if (byteCount < 1024) {
            return byteCount + "";
        } else if (byteCount >= 1024 && byteCount < 1024 * 1024) {
            return (int) byteCount / 1024 + "k";
        } else {
            DecimalFormat df = new DecimalFormat("###.##");
            return df.format(byteCount * 1.0f / (1024 * 1024) * 1.0f) + "M";
        }
    }
}

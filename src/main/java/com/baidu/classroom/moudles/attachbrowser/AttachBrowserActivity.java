/*
 * Shows one attachment named by the launching Intent and lets the user download it to a local
 * cache, then open it in another app. onCreate reads the file name, URL and open mode. It either
 * offers the open button, when AttachmentCache already holds the file, or enters the download
 * flow. That flow starts at once, waits for a tap, or reports no network, depending on the network
 * type. A finished download calls setupOpenButton, a failed one turns the button back into a
 * retry, and the running call is kept so onDestroy can cancel it.
 */
package com.baidu.classroom.moudles.attachbrowser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.download.DownloadManager;
import com.baidu.classroom.utils.FileIconLoader;
import com.baidu.skeleton.utils.NetworkHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.DecimalFormat;

import okhttp3.Call;

public class AttachBrowserActivity extends SuperActivity {

    private Context context;
    private String fileName;
    private String fileUrl;

    private ImageView iconView;
    private TextView titleView;
    private TextView fileNameView;
    private ProgressBar progressBar;
    private TextView openButton;
    private TextView progressText;

    private Call downloadCall;

    /**
     * Chooses how the open button behaves: 1 opens .km files through their URL and other files
     * from the cache, 4 always opens the cached file, and any other value leaves the button doing
     * nothing. It defaults to 1 when the Intent lacks it.
     */
    private int openType;

    private static String getMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = fileNameMap.getContentTypeFor(fileName);
        if (type == null) {
            String ext = fileName.toLowerCase();
            if (ext.endsWith(".flv")) {
                type = "video/*";
            } else {
                type = "*/*";
            }
        }
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach_browser);

        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            fileName = intent.getStringExtra("attah_file_name");
            fileUrl = intent.getStringExtra("attah_file_url");
            openType = intent.getIntExtra("attach_model_type", 1);
        }

        // Without both extras the activity stops here, so views are never bound and the layout
        // stays as inflated.
        if (fileName == null || fileUrl == null) return;

        initViews();

        if(AttachmentCache.isDownloaded(this, fileUrl, fileName)) {
            setupOpenButton();
        } else {
            showDownloadState();
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_center_tv);
        iconView = (ImageView) findViewById(R.id.icon);
        fileNameView = (TextView) findViewById(R.id.file_name);
        progressBar = (ProgressBar)findViewById(R.id.progress_horizontal);
        progressText = (TextView) findViewById(R.id.progress_text);
        openButton = (TextView)findViewById(R.id.open_button);


        titleView.setText(fileName);
        iconView.setImageDrawable(FileIconLoader.getIcon(context, fileName, fileUrl));
        fileNameView.setText(fileName);
        // All three state views start hidden; setupOpenButton or showDownloadState then decides
        // which ones appear.
        progressBar.setVisibility(View.GONE);
        openButton.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the call from the most recent startDownload is held, since a retry overwrites this
        // field.
        if (downloadCall != null) {
            downloadCall.cancel();
        }
    }

    private void setupOpenButton() {
        // Checked again because this also runs from the download success callback. If the file is
        // still not in the cache, the button keeps its previous state and listener.
        if (AttachmentCache.isDownloaded(context, fileUrl, fileName)) {

            progressBar.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.GONE);
            openButton.setText("使用本地应用打开");
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (openType) {
                        case 1:
                            String name = fileName.toLowerCase();
                            String url = fileUrl.toLowerCase();
                            // mind-map files are opened from their URL as a web page
                            if (name.endsWith(".km") || url.endsWith(".km")) {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String type = "text/html";
                                intent.setDataAndType(Uri.parse(fileUrl),type);
                                try{
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException ex){
                                    ex.printStackTrace();
                                    ToastHelper.show(context, "没有找到可以打开此文件的程序");
                                }
                            } else {
                                // getLocalFile may return null, in which case the tap does nothing
                                // and no message is shown.
                                File file = AttachmentCache.getLocalFile(context, fileUrl, fileName);
                                if (file != null) {
                                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                                    String type = getMimeType(fileName);
                                    i.setDataAndType(Uri.fromFile(file), type);
                                    try{
                                        context.startActivity(i);
                                    }catch (ActivityNotFoundException ex){
                                        ex.printStackTrace();
                                        ToastHelper.show(context, "没有找到可以打开此文件的程序");
                                    }
                                }
                            }
                            break;
                        case 4:
                            File file = AttachmentCache.getLocalFile(context, fileUrl, fileName);
                            if (file != null) {
                                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                                String type = getMimeType(fileName);
                                i.setDataAndType(Uri.fromFile(file), type);
                                try{
                                    context.startActivity(i);
                                }catch (ActivityNotFoundException ex){
                                    ex.printStackTrace();
                                    ToastHelper.show(context, "没有找到可以打开此文件的程序");
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    private void showDownloadState() {
        // 0: no network, 1: download right away, otherwise wait for the user to start it
        if (NetworkHelper.getInstance(context).getNetworkType() == 0) {
            progressText.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressText.setText("网络异常，下载失败，请检查您的网络");
        } else if (NetworkHelper.getInstance(context).getNetworkType() == 1) {
            progressText.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            startDownload();
        } else {
            progressText.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            openButton.setText("下载");
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressText.setVisibility(View.VISIBLE);
                    openButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    startDownload();
                }
            });
        }
    }

    private void startDownload() {
        // The cache path is both where the download is written and where isDownloaded later looks.
        // With a null path nothing starts, though the caller has already made the progress views
        // visible.
        File file = AttachmentCache.getLocalFile(context, fileUrl, fileName);
        if (file != null) {
            downloadCall = DownloadManager.getInstance().download(fileUrl, new DownloadManager.DownloadCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    progressText.setVisibility(View.GONE);
                    openButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    openButton.setText("下载");
                    ToastHelper.show(context, "下载文件失败，请检查网络设置");
                    // The failure handler rebuilds the download button so the user can retry; a
                    // retry starts a new call and replaces downloadCall.
                    openButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            progressText.setVisibility(View.VISIBLE);
                            openButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            startDownload();
                        }
                    });
                }

                @Override
                public void onProgress(long total, long totalLength, boolean status) {
                    // Percentage is bytes so far over expected length: 512 of 2048 bytes gives 25.
                    progressBar.setProgress((int) ((total * 1.0f / totalLength * 1.0f) * 100));
                    // A non-positive totalLength means the length is unknown, so only the
                    // downloaded amount is shown.
                    if (totalLength <= 0) {
                        progressText.setText("（已下载.. " + formatSize(total) + "）");
                    } else if (total >= totalLength) {
                        progressText.setText("（下载完成.. " + formatSize(total) + "/" + formatSize(totalLength) + "）");
                    } else {
                        progressText.setText("（正在下载.. " + formatSize(total) + "/" + formatSize(totalLength) + "）");
                    }
                }

                @Override
                public void onSuccess(String path, Call call) {
                    setupOpenButton();
                }
            }, file.getPath());
        }
    }

    /**
     * 转换文件大小单位
     */
    public String formatSize(long size) {
        String unit = "";
        if (size < 1024) {
            unit = "" + size;
        } else if (size < 1024 * 1024) {
            // The cast applies to size before dividing. Values here are below 1048576, so they fit
            // in an int, and integer division drops the remainder, so 1536 shows as "1k".
            unit = ((int) size / 1024) + "k";
        } else {
            DecimalFormat df = new DecimalFormat("###.##");
            float result = (float) ((float) size * 1.0 / (1024 * 1024) * 1);
            unit = df.format(result) + "M";
        }
        return unit;
    }
}

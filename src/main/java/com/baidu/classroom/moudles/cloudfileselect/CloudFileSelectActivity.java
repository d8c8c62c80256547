/*
 * Lets the user pick files from a cloud folder tree, one screen per folder level, loading each
 * folder's entries page by page through getFileList and showing files with tick boxes and folders
 * with a count of selected files beneath them. Tapping a folder starts another instance of this
 * activity for result with that folder's model; each level edits its own working list, seeded from
 * the static confirmed list when it is created. Confirm copies the working list into the static
 * list, returns result 255, calls the static listener and finishes, and the parent level then
 * merges that list into its own. The static list, listener and folder-parent map last until the
 * root level, started without a folder model, is destroyed or clearSelection is called.
 */
package com.baidu.classroom.moudles.cloudfileselect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.ClassroomApi;
import com.baidu.classroom.common.SessionHolder;
import com.baidu.classroom.model.attachment.FileInfo;
import com.baidu.classroom.moudles.cloudfileselect.model.CloudFileSelectionModel;
import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.baidu.classroom.utils.FileIconLoader;
import com.baidu.skeleton.net.ApiCallback;
import com.baidu.skeleton.net.ApiResponse;
import com.baidu.skeleton.net.PageData;
import com.baidu.skeleton.net.RequestErrors;
import com.baidu.skeleton.account.UserSession;
import com.baidu.skeleton.util.Logger;
import com.baidu.skeleton.widget.LoadingHelper;
import com.baidu.skeleton.widget.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class CloudFileSelectActivity extends SuperActivity {
    /**
     * Confirmed selection shared by every open level; it is static so a child level's confirm is
     * visible to its parent, and it is emptied when the root level is destroyed or clearSelection
     * runs.
     */
    public static ArrayList<FileInfo> selectedFiles = new ArrayList<FileInfo>();

    /**
     * Working selection of this level only, copied from selectedFiles in onCreate; it is written
     * back only on confirm, so leaving with the cancel button or back discards this level's
     * toggles.
     */
    public ArrayList<FileInfo> selectedItems = new ArrayList<FileInfo>();

    private int pageSize = 20;

    /**
     * One-based page to request next; refresh resets it to 1 and each page that is appended
     * advances it by one.
     */
    private int pageIndex = 1;

    /**
     * Set from the server clock on each refresh and sent unchanged with every page request of that
     * refresh, including load-more requests.
     */
    private long sourceId;

    private PullToRefreshAutoListView refreshListView;

    private ListView listView;

    private RelativeLayout statusLayout;

    private RelativeLayout titleLeftLayout;

    private RelativeLayout titleRightLayout;

    private TextView titleRightText;

    /**
     * Stays 0 on the root level, where the folder model carries no file model; it is cast to int
     * when sent.
     */
    private long parentFolderId = 0;

    private int orderType = 0;

    private boolean isRootFolder;

    private ArrayList<CloudFileSelectionModel> items = new ArrayList<CloudFileSelectionModel>();

    private CloudFileSelectionModel parentFolderModel;

    private FileAdapter adapter;

    private SuperActivity activity;

    /**
     * Static so a listener set before the root level starts is reached from whichever level
     * confirms; the root level's onDestroy drops it.
     */
    private static CloudFileSelectListener selectionListener;

    /**
     * Parent folder id of every folder listed so far, keyed by folder id. Shared by all levels.
     */
    private static HashMap<Long, Long> folderParents = new HashMap<Long, Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        Intent intent = getIntent();
        if (intent != null) {
            // 仅当选择的文件夹为非根文件夹时，CloudFileSelectionModel不为null
            parentFolderModel = intent.getParcelableExtra("cloudfile_parent_folder_model");
        }

        // No folder model in the intent marks the root level, whose placeholder model has no file
        // model, so the root list is requested with folder id 0.
        if (parentFolderModel == null) {
            // 启动根Activity
            isRootFolder = true;
            parentFolderModel = new CloudFileSelectionModel();
        }

        // 记录已经选中的文件列表，当前正在选择的文件列表以其为初始数据
        selectedItems.clear();
        selectedItems.addAll(selectedFiles);

        initViews();
        refresh();
    }

    private void initViews() {
        setContentView(R.layout.activity_cloudfile_select);

        refreshListView = (PullToRefreshAutoListView) findViewById(R.id.pull_to_refresh);
        statusLayout = (RelativeLayout) findViewById(R.id.status_ll);

        titleLeftLayout = (RelativeLayout) findViewById(R.id.title_left_lv);
        titleRightText = (TextView) findViewById(R.id.title_right_tv);

        // 左上角取消按钮的响应事件
        titleLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a second finish when the button is tapped again while the
                // activity is already closing.
                if (!isFinishing()) {
                    finish();
                }
            }

        });

        // 右上角确定按钮的响应事件
        titleRightLayout = (RelativeLayout) findViewById(R.id.title_right_rl);
        titleRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Briefly flashes the button text in the theme color for 200 ms as press feedback.
                titleRightText.setTextColor(getResources().getColor(R.color.theme_color));
                titleRightText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleRightText.setTextColor(getResources().getColor(R.color.white));
                    }
                }, 200);

                // 将所有选中的文件回传
                selectedFiles.clear();
                selectedFiles.addAll(selectedItems);

                Intent intent = new Intent();
                // The parent level's onActivityResult acts only on code 255, so leaving any other
                // way leaves the parent's working list untouched.
                setResult(255, intent);

                if (selectionListener != null) {
                    // The listener receives the shared static list itself, so a later clear on the
                    // root level or in clearSelection also empties what it holds.
                    selectionListener.onFilesSelected(selectedFiles);
                }

                if (!isFinishing()) {
                    finish();
                }
            }
        });

        // 列表式初始化
        listView = refreshListView.getRefreshableView();
        // Rows handle their own clicks through listeners set in bindView, so the list itself takes
        // no clicks or focus.
        listView.setFocusable(false);
        listView.setClickable(false);
        listView.setAddStatesFromChildren(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);

        adapter = new FileAdapter(this);
        listView.setAdapter(adapter);
        // Pull to refresh restarts from page 1, while load more requests the page in pageIndex and
        // appends it.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
                loadFileList();
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the root level clears shared state; a child level closing after confirm must leave
        // selectedFiles for its parent to read.
        if (isRootFolder) {
            // 根Activity关闭时清空共享的选择状态
            selectedFiles.clear();
            selectionListener = null;
            folderParents.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unlike notifyAdapter, this also empties the list, used when the empty or failure status
     * replaces the list.
     */
    private void clearItems() {
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 重新加载文件列表
    private void refresh() {
        // A new value for each refresh; all pages fetched until the next refresh share it.
        sourceId = SessionHolder.ServerClock.currentTime();

        pageIndex = 1;
        // The full-screen loading status appears only when nothing is listed yet; otherwise the
        // pull indicator alone shows progress.
        if (items.size() <= 0) {
            LoadingHelper.showLoading(activity, statusLayout);
        }
        loadFileList();
    }

    /**
     * 判断该文件是否被选中过
     */
    private boolean isSelected(FileInfo file) {
        // Matches by id rather than by object, since each loaded page creates new FileInfo objects
        // for files already held in the working list.
        boolean isSelected = false;
        for (FileInfo info : selectedItems) {
            if (info.getId() == file.getId()) {
                isSelected = true;
            }
        }

        return isSelected;
    }

    /**
     * 取消选中某个文件
     */
    private void deselectFile(FileInfo file) {
        // Looks up the stored entry with the same id, because the stored object may differ from
        // the one shown in the row.
        FileInfo selected = null;
        for (FileInfo info : selectedItems) {
            if (info.getId() == file.getId()) {
                selected = info;
            }
        }

        if (selected != null) {
            selectedItems.remove(selected);
        }
    }

    /**
     * 选中某个文件
     */
    private void selectFile(FileInfo file) {
        // Appends without a duplicate check; the row click calls this only when the row was
        // unticked, and onActivityResult checks isSelected first.
        selectedItems.add(file);
    }

    /**
     * 获取一个文件夹中选中的文件数量
     */
    private int countChildFiles(FileInfo file) {
        // Counts confirmed selections (selectedFiles, not this level's working list) that lie
        // anywhere beneath this folder, following known folder parents. For example, two files directly
        // inside plus one in a subfolder gives 3. Toggles made on the current level only show up
        // after confirm.
        int count = 0;

        for (FileInfo info : selectedFiles) {
            // Folders are skipped, so only files count toward a folder's number.
            if (info.getIsFolder() != 1 && isInFolder(info.getParentId(), file.getId())) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Walks up from parentId through folderParents until it reaches folderId or a folder with no
     * recorded parent. For example, with folderParents {7→3, 3→0}, a file in folder 7 is inside
     * folder 3: 7 does not match, then get(7) gives 3, which does. The Long is unboxed for the
     * comparison, so values are compared, not objects.
     */
    private boolean isInFolder(long parentId, long folderId) {
        Long parent = parentId;
        while (parent != null) {
            if (parent == folderId) {
                return true;
            }
            parent = folderParents.get(parent);
        }
        return false;
    }

    private void loadFileList() {

        // An empty user id is sent when the session has none.
        String userId = "";
        if (UserSession.getInstance().getUserId() != null) {
            userId = UserSession.getInstance().getUserId();
        }

        if (parentFolderModel != null && parentFolderModel.getFileModel() != null) {
            parentFolderId =  parentFolderModel.getFileModel().getId();
        }

        try {
            // Requests one page of pageSize entries of the current folder in the chosen order.
            Call<ApiResponse<PageData<List<FileInfo>>>> getFileListCall =
                    ClassroomApi.ApiClientFactory().getFileList(userId,
                            (int) parentFolderId,
                            orderType,
                            sourceId,
                            pageIndex,
                            pageSize);
            getFileListCall.enqueue(new ApiCallback<ApiResponse<PageData<List<FileInfo>>>>() {

                @Override
                public void onSuccess(Call<ApiResponse<PageData<List<FileInfo>>>> call, retrofit2.Response<ApiResponse<PageData<List<FileInfo>>>> response) {

                    Logger.log("data", "" + pageIndex + ",size:"
                            + response.body().data.list.size() + ",,," + response.body().data.total_num);
                    // The first page replaces the list, so a refresh does not append to old rows.
                    if (pageIndex == 1) {
                        items.clear();
                    }

                    int showCount = items.size();
                    int total_num = response.body().data.total_num;
                    // Pages are appended, and pageIndex advanced, only while fewer rows are shown
                    // than the server's total.
                    if (showCount < total_num) {
                        List<FileInfo> taskList = response.body().data.list;
                        pageIndex++;
                        if (taskList != null) {
                            for (FileInfo info : taskList) {
                                // Each entry gets the current folder as its parent id so
                                // isInFolder can walk from it; on the root level the parent id
                                // from the server is kept.
                                if (parentFolderModel.getFileModel() != null) {
                                    info.setParentId(parentFolderModel.getFileModel().getId());
                                }
                                if (info.getIsFolder() == 1) {
                                    // Records each listed folder's parent so counts on higher
                                    // levels can find files selected deep inside it.
                                    folderParents.put((long) info.getId(), (long) info.getParentId());
                                }
                                CloudFileSelectionModel model = new CloudFileSelectionModel();
                                model.setFileModel(info);

                                // 检查该文件是否被选择过
                                boolean isSelected = CloudFileSelectActivity.this.isSelected(info);
                                model.setSelected(isSelected);

                                items.add(model);
                            }
                        }
                        notifyAdapter();
                        LoadingHelper.hideStatus(statusLayout);
                    }

                    // With no rows after the response, the empty status replaces the list and the
                    // load-more footer is hidden.
                    if (items == null || items.size() == 0) {
                        clearItems();
                        LoadingHelper.showEmpty(activity, statusLayout, "还没有数据~");
                        refreshListView.hideFooter();
                    }
                    refreshListView.onRefreshComplete();
                    refreshListView.onLoadMoreComplete();
                    // For example, with a total of 45 and pages of 20, the list holds 20, then 40,
                    // then 45, and only after the third page is there no more to load.
                    if (items.size() >= total_num) {
                        refreshListView.setHasMore(false);
                    } else {
                        refreshListView.setHasMore(true);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<PageData<List<FileInfo>>>> call, Throwable t) {

                    // A throwable without a message yields an empty text instead of null.
                    String errorMsg = t.getMessage() == null ? "" : t.getMessage();

                    // Request errors show their own message, other failures a generic string;
                    // either way a toast appears when rows are already shown, otherwise the
                    // failure status replaces the list.
                    if (t instanceof RequestErrors.RequestException) {
                        if (items.size() > 0) {
                            ToastHelper.show(activity, errorMsg);
                        } else {
                            clearItems();
                            LoadingHelper.showFailure(activity, statusLayout,
                                    errorMsg);
                        }
                    } else {
                        errorMsg = getResources().getString(R.string.reqeust_failure_tip);
                        if (items.size() > 0) {
                            ToastHelper.show(activity, errorMsg);
                        } else {
                            clearItems();
                            LoadingHelper.showFailure(activity, statusLayout,
                                    errorMsg);
                        }
                    }

                    refreshListView.onRefreshComplete();
                    refreshListView.onLoadMoreComplete();
                    refreshListView.hideFooter();

                }
            });

        } catch (Exception e) {
            // Covers errors raised while building or enqueueing the call, not network failures,
            // which reach onFailure.
            e.printStackTrace();
            clearItems();
            refreshListView.onRefreshComplete();
            refreshListView.onLoadMoreComplete();
            refreshListView.hideFooter();
            LoadingHelper.showError(activity, statusLayout, "获取文件列表异常~");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, this level lists file A and its working list is {A, X}; the child confirms
        // {Y}. The first loop keeps A, since it is listed here, and drops X, since it is neither
        // listed nor confirmed; the second loop adds Y, giving {A, Y}.
        if (resultCode == 255) {
            // Files listed on this level keep this level's ticks; other files follow the list the
            // child level confirmed. The order of this level's list is kept.
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                if (!isListedHere(selectedItems.get(i)) && !isConfirmed(selectedItems.get(i))) {
                    selectedItems.remove(i);
                }
            }
            for (FileInfo info : selectedFiles) {
                if (!isListedHere(info) && !isSelected(info)) {
                    selectFile(info);
                }
            }
            notifyAdapter();
        }
    }

    /**
     * Only files on pages loaded so far count; folders and files on unloaded pages are treated as
     * not listed here.
     */
    private boolean isListedHere(FileInfo file) {
        for (CloudFileSelectionModel model : items) {
            FileInfo info = model.getFileModel();
            if (info != null && info.getIsFolder() != 1 && info.getId() == file.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by id against the confirmed static list.
     */
    private static boolean isConfirmed(FileInfo file) {
        for (FileInfo info : selectedFiles) {
            if (info.getId() == file.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the activity's items list directly, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    public class FileAdapter extends BaseAdapter {

        private SuperActivity context;

        private LayoutInflater inflater;

        public FileAdapter(SuperActivity context) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getModel(i);
        }

        public CloudFileSelectionModel getModel(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since rows are not tracked across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder views;
            View v;
            // A recycled row is reused only if it carries the ViewHolder set below; otherwise a
            // fresh row is inflated.
            if (convertView == null || convertView.getTag() == null) {
                views = new ViewHolder();
                v = inflater.inflate(R.layout.view_cloudfile_select_list_item, parent, false);
                views.icon = (ImageView) v.findViewById(R.id.ivItemPortrait);
                views.nameText = (TextView) v.findViewById(R.id.tvItemName);
                views.checkBox = (ImageView) v.findViewById(R.id.select_box);
                views.countText = (TextView) v.findViewById(R.id.select_text);
                views.moreIcon = (ImageView) v.findViewById(R.id.more);
                views.itemView = v;
            } else {
                v = convertView;
                views = (ViewHolder) v.getTag();
            }
            bindView(views, position);

            v.setTag(views);
            return v;
        }

        private void bindView(ViewHolder views, int childPosition) {
            final CloudFileSelectionModel model = items.get(childPosition);
            final FileInfo item = model.getFileModel();

            if (item != null) {
                if (views.icon != null) {
                    if (item.getIsFolder() != 1) {
                        Drawable drawable = null;
                        drawable = FileIconLoader.loadIcon(context, item.getName(), item.getUrl());
                        views.icon.setImageDrawable(drawable);
                    } else {
                        views.icon.setImageResource(R.drawable.file_type_folder);
                    }
                }

                if (views.nameText != null) {
                    views.nameText.setText(item.getName());
                }

                if (item.getIsFolder() == 1) {
                    views.moreIcon.setVisibility(View.VISIBLE);
                    views.checkBox.setVisibility(View.GONE);
                    views.countText.setVisibility(View.VISIBLE);

                    // The number reflects the confirmed static list, so files ticked on this level
                    // appear in folder counts only after a child level confirms.
                    int count = countChildFiles(item);
                    if (count > 0) {
                        views.countText.setText("" + count);
                    }
                    else {
                        views.countText.setText("");
                    }
                }
                else {
                    views.moreIcon.setVisibility(View.GONE);
                    views.checkBox.setVisibility(View.VISIBLE);
                    views.countText.setVisibility(View.GONE);

                    // The tick follows the row model's flag, which the click handler keeps in step
                    // with the working list.
                    if (model.isSelected()) {
                        views.checkBox.setImageResource(R.drawable.cloudfile_item_selected);
                    }
                    else {
                        views.checkBox.setImageResource(R.drawable.cloudfile_item_unselected);
                    }
                }

                // 设置响应事件
                views.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getIsFolder() == 1) {
                            Intent album = new Intent(context, CloudFileSelectActivity.class);
                            album.putExtra("cloudfile_parent_folder_model", (Parcelable) model);
                            // The folder id, cast to int, is the request code, but
                            // onActivityResult looks only at the result code.
                            startActivityForResult(album, (int) item.getId());
                            context.overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
                        }
                        else {
                            // 设置选择
                            if (model.isSelected()) {
                                // Model flag and working list change together, so the tick
                                // survives rebinding and is part of what confirm returns.
                                model.setSelected(false);
                                deselectFile(item);
                            }
                            else {
                                model.setSelected(true);
                                selectFile(item);
                            }

                            notifyAdapter();
                        }
                    }
                });
            }
        }

        private class ViewHolder {
            private ImageView icon;
            private TextView nameText;
            private ImageView checkBox;
            private TextView countText;
            private ImageView moreIcon;

            private View itemView;
        }
    }

    /**
     * Empties the shared confirmed list and drops the listener; the folder-parent map is left as
     * it is.
     */
    public static void clearSelection() {
        if (selectedFiles != null) {
            selectedFiles.clear();
        }
        selectionListener = null;
    }

    /**
     * The listener is static, so it must be set before the root level is shown, and the root
     * level's onDestroy clears it.
     */
    public static void setSelectionListener(CloudFileSelectListener listener) {
        selectionListener = listener;
    }

}

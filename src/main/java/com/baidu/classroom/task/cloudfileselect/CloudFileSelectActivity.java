/*
 * Lets the user tick cloud files across a folder tree, opening one instance of this activity per
 * folder level. Each level loads its folder's listing page by page from the API and keeps its own
 * working copy of the selection. On submit, a level writes that copy into the static shared
 * selection, returns RESULT_CODE and notifies the static listener. The shared selection, the
 * folder-parent map and the listener are static and outlive the levels stacked on top of each
 * other; the root level clears them in onDestroy, and clear() does the same from outside. Folder
 * rows show how many submitted files lie beneath them, using the parent map that fills as listings
 * arrive.
 */
package com.baidu.classroom.task.cloudfileselect;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import com.baidu.classroom.task.FileIconType;
import com.baidu.classroom.task.R;
import com.baidu.classroom.task.cloudfileselect.model.CloudFileSelectionModel;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.app.BaseActivity;
import com.evrira.doyao.skeleton.attachment.FileInfo;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.evrira.doyao.skeleton.http.ApiSetResponse;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.evrira.doyao.skeleton.widget.StatusViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CloudFileSelectActivity extends BaseActivity
{
    private BaseActivity mContext;

    /**
     * Sent as the request's limit, so it sets how many rows one page holds.
     */
    private int mPage = 20;
    /**
     * Page number for the next request, starting at 1; resreshData resets it and a response that
     * adds rows advances it.
     */
    private int mOffset = 1;
    /**
     * Id of the folder being listed; stays 0 when there is no parent folder model.
     */
    private long mParentId = 0;
    /**
     * One access time is sent with every page of a refresh; together with mOffset it lets
     * onResponse drop stale replies.
     */
    private long mTimeStamp;
    /**
     * Sent as file_type; this class never changes it from 0.
     */
    private int mfileType = 0;

    /**
     * Intent extra holding the parent folder's CloudFileSelectionModel; the root level is started
     * without it.
     */
    public final static String CLOUDFILE_PARENT_FOLDER_MODEL = "cloudfile_parent_folder_model";

    private PullToRefreshAutoListView mPullRefreshListView;
    private ListView mListView;
    private ArrayList<CloudFileSelectionModel> mFileInfoList = new ArrayList<CloudFileSelectionModel>();
    private FileAdpater mFileAdpater;
    private CloudFileSelectionModel mSuperFileFolder;

    private RelativeLayout mStatusViewContaienr;
    private RelativeLayout mSubmitBtn;
    private RelativeLayout mCloseButton;
    private TextView mSubmitTextView;
    /**
     * Static and shared by all levels; each level's submit calls it with the shared selection.
     */
    private static OnCloudFileSelectListener mOnCloudFileSelectListener;

    //保存到当前页的选择数据
    public ArrayList<FileInfo> mCurrentPageSelectedFileInfoList = new ArrayList<FileInfo>();

    //保存所有层级选择数据
    public static ArrayList<FileInfo> sSelectedFileInfoList = new ArrayList<FileInfo>();

    //所有层级已列出文件夹的父文件夹id
    private static HashMap<Long, Long> sFolderParents = new HashMap<Long, Long>();

    /**
     * True only for the level started without a parent folder extra; that level alone clears the
     * static state when destroyed.
     */
    private boolean mIsCurrentActivtyRoot;

    /**
     * Set on submit; onActivityResult reacts only to this code, so a level closed any other way
     * leaves its parent's copy unchanged.
     */
    public final static int RESULT_CODE = 255;
    /**
     * Resets every piece of shared static state: the shared selection, the folder-parent map and
     * the listener.
     */
    public static void clear() {
        if (sSelectedFileInfoList != null) {
            sSelectedFileInfoList.clear();
        }
        sFolderParents.clear();
        mOnCloudFileSelectListener = null;
    }

    /**
     * Must be set before the root level is opened; a later call replaces it, and clear() or the
     * root's onDestroy drops it.
     */
    public static void setOnCloudFileSelectListener(OnCloudFileSelectListener listener) {
        mOnCloudFileSelectListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        if (intent != null){
            mSuperFileFolder = intent.getParcelableExtra(CLOUDFILE_PARENT_FOLDER_MODEL);
        }
        // No parent folder in the intent marks this level as the root, so it takes charge of
        // cleanup in onDestroy.
        if (mSuperFileFolder == null) {
            mIsCurrentActivtyRoot = true;
            mSuperFileFolder = new CloudFileSelectionModel();
        }

        // Seeds the working copy from the shared selection, so files submitted on other levels
        // show as ticked once loaded here.
        mCurrentPageSelectedFileInfoList.clear();
        mCurrentPageSelectedFileInfoList.addAll(sSelectedFileInfoList);

        setupViews();

        // Runs after setupViews because loading uses the status container and the pull-to-refresh
        // view.
        resreshData();

    }

    private void setupViews()
    {
        setContentView(R.layout.activity_cloudfile_select);
        mPullRefreshListView = (PullToRefreshAutoListView) findViewById(R.id.pull_to_refresh);
        mStatusViewContaienr = (RelativeLayout) findViewById(R.id.status_ll);
        mCloseButton = (RelativeLayout) findViewById(R.id.title_left_lv);
        mSubmitTextView = (TextView) findViewById(R.id.title_right_tv);

        // Finishes without setResult, so the parent sees a cancelled result and this level's
        // unsaved ticks are dropped.
        mCloseButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (!isFinishing()){
                    finish();
                }
            }
        });

        mSubmitBtn = (RelativeLayout) findViewById(R.id.title_right_rl);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击效果
                mSubmitTextView.setTextColor(getResources().getColor(R.color.theme_color));
                // Puts the white text back after 200 ms, giving a short press flash.
                mSubmitTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSubmitTextView.setTextColor(getResources().getColor(R.color.white));
                    }
                },200);

                // Replaces the shared selection with this level's copy. That copy also holds what
                // other levels committed before this one opened and what its subfolders submitted.
                sSelectedFileInfoList.clear();
                sSelectedFileInfoList.addAll(mCurrentPageSelectedFileInfoList);

                Intent intent = new Intent();
                // The parent level merges the shared selection into its own copy only when it
                // receives this code.
                setResult(RESULT_CODE, intent);

                // Submitting on any level, not only the root, calls the listener, each time with
                // the whole shared list.
                if (mOnCloudFileSelectListener != null){
                    mOnCloudFileSelectListener.onCloudFileSelected(sSelectedFileInfoList);
                }

                if (!isFinishing()){
                    finish();
                }

            }
        });

        mListView = (ListView) mPullRefreshListView.getRefreshableView();
        // Rows handle their own clicks (set in bindViews), so the list itself takes no focus or
        // clicks.
        mListView.setFocusable(false);
        mListView.setClickable(false);

        mListView.setAddStatesFromChildren(false);

        mListView.setCacheColorHint(0);
        // Divider drawn transparent; its height from the dimension only spaces the rows apart.
        mListView.setDivider(new ColorDrawable(0x00000000));
        mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
        mListView.setFooterDividersEnabled(true);
        mListView.setHeaderDividersEnabled(false);
        mFileAdpater = new FileAdpater(this);
        mListView.setAdapter(mFileAdpater);

        // Pull down restarts at page 1 with a new timestamp; load more requests page mOffset under
        // the same timestamp.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
                                                  {
                                                      @Override
                                                      public void onRefresh(PullToRefreshBase<ListView> refreshView)
                                                      {
                                                          resreshData();
                                                      }

                                                      @Override
                                                      public void onLoadMore(PullToRefreshBase<ListView> refreshView)
                                                      {
                                                          getMyFileList();
                                                      }
                                                  }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Inner levels leave the shared state alone because the levels beneath them still use it.
        if (mIsCurrentActivtyRoot){
            //当前页面是入口时
            sSelectedFileInfoList.clear();
            sFolderParents.clear();
            mOnCloudFileSelectListener = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Empties the rows as well as redrawing them, unlike refreshListView.
     */
    private void clearListView()
    {
        mFileInfoList.clear();
        if (mFileAdpater != null)
        {
            mFileAdpater.notifyDataSetChanged();
        }
    }

    private void refreshListView()
    {
        if (mFileAdpater != null)
        {
            mFileAdpater.notifyDataSetChanged();
        }
    }

    private void resreshData()
    {
        // A new timestamp and page 1 make any reply still in flight fail the stale check in
        // onResponse.
        mTimeStamp = ApiConstants.ApiClientHelper.getCurrentTime();
        mOffset = 1;
        // The loading view shows only when the list is empty, so a refresh over loaded rows keeps
        // them visible.
        if (mFileInfoList.size() <= 0)
        {
            StatusViews.showLoadingView(mContext, mStatusViewContaienr);
        }
        getMyFileList();
    }

    private boolean isFileSeleced(FileInfo file){
        // Matches by id against the working copy and scans every entry; an empty copy gives false.
        boolean isSelected = false;
        for (FileInfo info : mCurrentPageSelectedFileInfoList){
            if (info.getId() == file.getId()){
                isSelected = true;
            }
        }
        return isSelected;
    }

    private void removeSelectedFile(FileInfo file){
        // Picks the last entry with the same id and removes one entry, so a duplicated id would
        // leave one entry behind.
        FileInfo selectedFile = null;
        for (FileInfo info : mCurrentPageSelectedFileInfoList){
            if (info.getId() == file.getId()){
                selectedFile = info;
            }
        }
        if (selectedFile != null){
            mCurrentPageSelectedFileInfoList.remove(selectedFile);
        }
    }

    private void addSelectedFile(FileInfo file){
        // Appends with no duplicate check; callers first check isFileSeleced or the row's ticked
        // state.
        mCurrentPageSelectedFileInfoList.add(file);
    }

    /**
     * Reads the activity's mFileInfoList directly; the item id is just the position.
     */
    public class FileAdpater extends BaseAdapter
    {

        private BaseActivity mContext;
        private LayoutInflater mInflater;

        public FileAdpater(BaseActivity context)
        {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return mFileInfoList.size();
        }

        @Override
        public CloudFileSelectionModel getItem(int position)
        {
            return mFileInfoList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ChildViewCache views;
            View v;
            // A recycled view is reused only if it carries a ChildViewCache tag; otherwise a new
            // row is inflated.
            if (convertView == null || (convertView != null && convertView.getTag() == null))
            {
                views = new ChildViewCache();
                v = mInflater.inflate(R.layout.view_cloudfile_select_list_item, parent, false);
                views.ivItemPortrait = (ImageView) v.findViewById(R.id.ivItemPortrait);
                views.tvItemName = (TextView) v.findViewById(R.id.tvItemName);
                views.select_box = (ImageView) v.findViewById(R.id.select_box);
                views.select_text = (TextView) v.findViewById(R.id.select_text);
                views.more = (ImageView) v.findViewById(R.id.more);
                views.v = v;
            } else
            {
                v = convertView;
                views = (ChildViewCache) v.getTag();
            }

            bindViews(views, position);

            // The tag is set again on every call, so a freshly inflated row can be reused next
            // time.
            v.setTag(views);
            return v;
        }

        private class ChildViewCache
        {
            private ImageView ivItemPortrait;
            private TextView tvItemName;
            private ImageView select_box;
            private TextView select_text;
            private ImageView more;
            private View v;
        }

        private void bindViews(ChildViewCache views, int childPosition)
        {
            final CloudFileSelectionModel model = mFileInfoList.get(childPosition);
            final FileInfo item = model.getFileModel();
            // Rows without a file model are returned without binding.
            if (null == item)
            {
                return;
            }

            if (views.ivItemPortrait != null)
            {
                // Folders get the fixed folder icon; files get an icon chosen by FileIconType from
                // their name and url.
                if (item.is_folder() != 1) {
                    Drawable drawable = FileIconType.getFileIcon(mContext,item.getName(),item.getUrl());
                    views.ivItemPortrait.setImageDrawable(drawable);
                }
                else {
                    views.ivItemPortrait.setImageResource(R.drawable.file_type_folder);
                }
            }

            if (views.tvItemName != null)
            {
                views.tvItemName.setText(item.getName());
            }

            // Folders show a count and an arrow instead of a tick box.
            if (item.is_folder() == 1){
                views.more.setVisibility(View.VISIBLE);
                views.select_box.setVisibility(View.GONE);
                views.select_text.setVisibility(View.VISIBLE);
                // The count reads the shared selection, so ticks made on a level but not yet
                // submitted are not counted; zero shows blank text.
                int count = getAllSubFoldersFilesCount(item);

                if (count > 0){
                    views.select_text.setText(""+count);
                }else{
                    views.select_text.setText("");
                }
            }else{
                views.more.setVisibility(View.GONE);
                views.select_box.setVisibility(View.VISIBLE);
                views.select_text.setVisibility(View.GONE);
                // The tick image follows model.isSelected, which is set when the row loads and
                // flipped by clicks.
                if (model.isSelected()){
                    views.select_box.setImageResource(R.drawable.cloudfile_item_selected);
                }else{
                    views.select_box.setImageResource(R.drawable.cloudfile_item_unselected);
                }
            }

            views.v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens a new level for this folder, with the folder id cast to int as request
                    // code; onActivityResult does not read the code.
                    if (item.is_folder() == 1){
                        Intent album = new Intent(mContext, CloudFileSelectActivity.class);
                        album.putExtra(CLOUDFILE_PARENT_FOLDER_MODEL,model);
                        startActivityForResult(album, (int)item.getId());
                        mContext.overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
                    }else{
                        // Flips both the row model and the working copy, then redraws; the shared
                        // selection changes only on submit.
                        if (model.isSelected()){
                            model.setIsSelected(false);
                            removeSelectedFile(item);
                        }else{
                            model.setIsSelected(true);
                            addSelectedFile(item);
                        }
                        refreshListView();
                    }
                }
            });

        }
    }

    /**
     * Counts selected files whose parentId chain, through the folders listed so far, leads to this
     * folder. Example: folder 5 holding folder 7, with selected files {parent 5, parent 7}, gives 2.
     */
    private int getAllSubFoldersFilesCount(FileInfo file){
        int count = 0;
        for (FileInfo info : sSelectedFileInfoList){
            Long parent = info.getParentId();
            // Climbs through sFolderParents until it reaches this folder's id or runs out; a
            // folder not listed on any level has no entry, so the walk ends in null.
            while (parent != null && parent != file.getId()){
                parent = sFolderParents.get(parent);
            }
            // A non-null parent means the walk reached this folder; folder entries are never
            // counted.
            if (info.is_folder() != 1 && parent != null){
                count ++;
            }
        }
        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Redraws the folder counts after a child level submitted, and takes the child's choice
        // into this level's copy so that a submit here keeps it.
        if (resultCode == RESULT_CODE) {
            // Files listed on this level keep this level's ticks; other files follow what the
            // child level submitted. The order of this level's copy is kept.
            for (int i = mCurrentPageSelectedFileInfoList.size() - 1; i >= 0; i--) {
                // Walks from the end so that removing index i does not shift entries not yet
                // checked.
                FileInfo info = mCurrentPageSelectedFileInfoList.get(i);
                // Example: copy {A listed here, B listed elsewhere}, shared {C}; A stays and B is
                // removed, then the next loop adds C, giving {A, C}.
                if (!isListedHere(info) && !isInSharedSelection(info)) {
                    mCurrentPageSelectedFileInfoList.remove(i);
                }
            }
            for (FileInfo info : sSelectedFileInfoList) {
                if (!isListedHere(info) && !isFileSeleced(info)) {
                    addSelectedFile(info);
                }
            }
            // Redraws rows so that folder counts reflect the updated shared selection.
            refreshListView();
        }
    }

    /**
     * True only for a file row in the pages loaded so far; folders and rows on pages not yet
     * loaded do not match.
     */
    private boolean isListedHere(FileInfo file) {
        for (CloudFileSelectionModel model : mFileInfoList) {
            FileInfo info = model.getFileModel();
            if (info != null && info.is_folder() != 1 && info.getId() == file.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by id against the static shared selection.
     */
    private static boolean isInSharedSelection(FileInfo file) {
        for (FileInfo info : sSelectedFileInfoList) {
            if (info.getId() == file.getId()) {
                return true;
            }
        }
        return false;
    }

    private void getMyFileList()
    {
        // Holds the same values as the call's arguments and is passed only to singParams for
        // signing.
        Map<String, Object> requestparam = new HashMap<String, Object>();
        // Falls back to an empty string when no user id is known.
        final String userId = UserCenter.shared().getUserId() != null ? UserCenter.shared().getUserId() : "";

        // Reads the parent id afresh on each request; it stays 0 without a parent file model.
        if (mSuperFileFolder != null && mSuperFileFolder.getFileModel() != null){
            mParentId = mSuperFileFolder.getFileModel().getId();
        }

        requestparam.put("user_id", userId);
        requestparam.put("parent_id", mParentId);
        requestparam.put("file_type", mfileType);
        requestparam.put("access_time", mTimeStamp);
        requestparam.put("page", mOffset);
        requestparam.put("limit", mPage);
        // Captures this request's page and time for the stale check in onResponse.
        final int requestPage = mOffset;
        final long requestTime = mTimeStamp;
        try
        {
            Call<ApiResponse<ApiSetResponse<List<FileInfo>>>> getFileListCall = Skeleton.component().interactorApiService().getMyFileList(userId, (int) mParentId, mfileType, mTimeStamp, mOffset, mPage,
                    ApiConstants.ApiClientHelper.singParams(requestparam));
            getFileListCall.enqueue(new Callback<ApiResponse<ApiSetResponse<List<FileInfo>>>>()
            {
                @Override
                public void onResponse(Call<ApiResponse<ApiSetResponse<List<FileInfo>>>> call, Response<ApiResponse<ApiSetResponse<List<FileInfo>>>> response)
                {
                    // Drops a reply that a refresh or another page request has since made stale.
                    // Example: page 2 is in flight when the user pulls down; mOffset becomes 1 and
                    // the time changes, so page 2's reply is ignored.
                    if (requestPage != mOffset || requestTime != mTimeStamp)
                    {
                        return;
                    }
                    Log.e("data", mOffset + ",size:" + (response.body().data.list == null ? 0 : response.body().data.list.size()) + ",,," + response.body().data.total_num);
                    // Page 1 replaces the rows instead of adding to them.
                    if (mOffset == 1)
                    {
                        mFileInfoList.clear();
                    }

                    int currentCount = mFileInfoList.size();
                    int totalCount = response.body().data.total_num;
                    // Rows are added only while fewer than total_num are held. Example: total 45
                    // with limit 20 gives 20, then 40, then 45 rows; a later reply adds nothing.
                    if (currentCount < totalCount)
                    {
                        List<FileInfo> taskList = response.body().data.list;
                        mOffset++;
                        //更新数据
                        if (taskList != null)
                        {
                            for (FileInfo info : taskList)
                            {
                                // Each row is tagged with the listed folder's id as parent, which
                                // the count walk in getAllSubFoldersFilesCount relies on.
                                if (mSuperFileFolder.getFileModel() != null){
                                    info.setParentId(mSuperFileFolder.getFileModel().getId());
                                }
                                // Recording each folder's parent lets a walk climb from deep files
                                // up through folders that have been listed.
                                if (info.is_folder() == 1){
                                    sFolderParents.put(info.getId(), info.getParentId());
                                }
                                CloudFileSelectionModel model = new CloudFileSelectionModel();
                                model.setFileModel(info);
                                // The tick state comes from this level's working copy, so earlier
                                // choices survive paging and refreshes.
                                boolean isSelected = isFileSeleced(info);
                                model.setIsSelected(isSelected);
                                mFileInfoList.add(model);
                            }
                        }

                        refreshListView();
                        StatusViews.hideAllStatusView(mStatusViewContaienr);
                    }

                    // If the list is still empty after this reply, the empty view shows and load
                    // more is switched off.
                    if (mFileInfoList == null || mFileInfoList.size() == 0)
                    {
                        clearListView();
                        StatusViews.showEmptyView(mContext, mStatusViewContaienr, "还没有数据~");
                        mPullRefreshListView.hideFooter(true);
                    }

                    //刷新完成
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.onLoadMoreComplete();
                    // The footer for loading more shows only while fewer rows than total_num are
                    // held.
                    if (mFileInfoList.size() >= totalCount)
                    {
                        mPullRefreshListView.hideFooter(true);
                    } else
                    {
                        mPullRefreshListView.hideFooter(false);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<ApiSetResponse<List<FileInfo>>>> call, Throwable t)
                {
                    // With rows already shown, only a toast appears; otherwise the message
                    // replaces the list.
                    String tip = t.getMessage() == null ? "" : t.getMessage();
                    if (mFileInfoList.size() > 0)
                    {
                        Toasts.show(mContext, tip);
                    } else
                    {
                        clearListView();
                        StatusViews.showContentView(mContext, mStatusViewContaienr, tip);
                    }

                    //刷新完成
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.onLoadMoreComplete();
                    // Hides the footer after any failure, so more rows load only after a pull-down
                    // refresh.
                    mPullRefreshListView.hideFooter(true);
                }
            });
        } catch (ApiException e)
        {
            // Reached when creating or enqueuing the call throws; the list is emptied and the
            // error view shown.
            e.printStackTrace();
            clearListView();
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.onLoadMoreComplete();
            mPullRefreshListView.hideFooter(true);
            StatusViews.showErrorView(mContext, mStatusViewContaienr, "获取文件列表异常~");
        }
    }

}

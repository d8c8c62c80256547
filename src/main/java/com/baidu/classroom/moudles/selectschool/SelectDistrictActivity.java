/*
 * Lists the districts under the city chosen on the previous screen. It takes the SelectModel from
 * the launching Intent, marks it as level 2 and binds a shared district list to a PlaceAdapter
 * that receives the same model. It loads the city's child places in an AsyncTask and hands them
 * back on the main thread. Control runs from onCreate to loadDistricts, then fetchDistricts, then
 * onDistrictsLoaded, which refills the list, notifies the adapter and hides the status view.
 * onDestroy only writes a debug log line.
 */
package com.baidu.classroom.moudles.selectschool;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.moudles.selectschool.adapter.PlaceAdapter;
import com.baidu.classroom.moudles.selectschool.data.PlaceRepository;
import com.baidu.classroom.moudles.selectschool.model.Place;
import com.baidu.classroom.moudles.selectschool.model.SelectModel;
import com.baidu.skeleton.widget.LoadingHelper;

import java.util.ArrayList;

/**
 * @description 选择区
 */
public class SelectDistrictActivity extends SuperActivity {
    //listview
    private PlaceAdapter adapter;
    /**
     * One list instance shared with the adapter; it is refilled in place so the adapter keeps
     * seeing it.
     */
    private ArrayList<Place> districts = new ArrayList<Place>();
    /**
     * Carries the earlier choices; its city code selects which children the repository returns.
     */
    private SelectModel model;
    //UI
    private RelativeLayout statusLayout;
    private ListView listView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("cc","SelectDistrictActivity  onDestroy..., ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            model = (SelectModel) intent.getSerializableExtra("select_school_modle");
        }
        // A missing model ends onCreate early, before any layout is set or loading starts.
        if (model != null) {
            model.setLevel(2);
        } else {
            return;
        }
        setContentView(R.layout.activity_select_place);
        TextView titleTV = (TextView) findViewById(R.id.title_center_tv);
        titleTV.setText("选择区");
        statusLayout = (RelativeLayout) findViewById(R.id.status_ll);
        listView = (ListView) findViewById(R.id.pull_to_refresh);
        listView.setFocusable(false);
        listView.setClickable(false);
        listView.setAddStatesFromChildren(false);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(-1052689));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        adapter = new PlaceAdapter(SelectDistrictActivity.this, districts, model);
        listView.setAdapter(adapter);
        loadDistricts();
    }

    private void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadDistricts() {
        // Shows the loading view only when no rows exist yet, so a reload over existing rows
        // leaves them on screen.
        if (districts.size() <= 0) {
            LoadingHelper.showLoading(SelectDistrictActivity.this, statusLayout);
        }
        fetchDistricts();
    }

    private void fetchDistricts() {
        new AsyncTask<Void, Void, ArrayList<Place>>() {

            @Override
            protected ArrayList<Place> doInBackground(Void... params) {
                // Background work reads the city code from the model, so the model must be set
                // before this task starts.
                ArrayList<Place> result = PlaceRepository.getInstance().getChildPlaces(model.getCityCode());
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<Place> result) {
                // Delivered on the main thread, where the adapter and status view may safely be
                // updated.
                onDistrictsLoaded(result);
            }
        }.execute();
    }

    protected void onDistrictsLoaded(ArrayList<Place> result) {
        // Replacing rather than appending means calling loadDistricts again does not duplicate
        // entries.
        districts.clear();
        districts.addAll(result);
        // refresh list
        refreshList();
        // hide status
        LoadingHelper.hideStatus(statusLayout);
    }
}

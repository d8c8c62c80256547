/*
 * Shows the schools as rows of the same row layout the place screens use. A tap stores the school
 * in the model, but only when the model is a SchoolSelection. It then starts the account screen
 * with the model under "select_school_modle".
 */
package com.baidu.classroom.moudles.selectschool.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.moudles.selectschool.model.School;
import com.baidu.classroom.moudles.selectschool.model.SchoolSelection;
import com.baidu.classroom.moudles.selectschool.model.SelectModel;
import com.baidu.classroom.usercenter.activity.AccountDetailActivity;

import java.util.ArrayList;

/**
 * Rows of the school screen. A tap puts the school into the selection and returns to the account
 * screen that started the chain, closing the select screens above it; the account screen gets
 * the selection as a new intent.
 */
public class SchoolAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<School> schools;
    /**
     * Only a SchoolSelection can take a school; any other SelectModel makes a tap do nothing.
     */
    private SelectModel model;

    public SchoolAdapter(Context context, ArrayList<School> schools, SelectModel model) {
        this.context = context;
        this.schools = schools;
        this.model = model;
    }

    @Override
    public int getCount() {
        return schools.size();
    }

    @Override
    public School getItem(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the place rows, the row id is the school's own id and not its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_place_item, parent, false);
        }
        final School school = getItem(position);
        ((TextView) convertView.findViewById(R.id.place_name_tv)).setText(school.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The school is captured when the row is bound, so a recycled row reports the
                // school it shows now.
                onSchoolSelected(school);
            }
        });
        return convertView;
    }

    private void onSchoolSelected(School school) {
        // Without this check the cast below would throw for a plain SelectModel.
        if (!(model instanceof SchoolSelection)) {
            return;
        }
        ((SchoolSelection) model).setSchool(school);
        Intent intent = new Intent(context, AccountDetailActivity.class);
        // CLEAR_TOP finishes the activities above an existing account screen in the task.
        // SINGLE_TOP lets that screen take the intent as it is, rather than being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Apart from the school, the model still carries the province, city and district codes
        // chosen on the way.
        intent.putExtra("select_school_modle", model);
        context.startActivity(intent);
    }
}

/*
 * Shows the places of one level (provinces, cities or districts) as rows of a list, each row
 * showing the place's name. A tap on a row goes to onPlaceSelected. That method writes the place's
 * code into the shared SelectModel at the model's current level and clears the codes below it. It
 * then starts the next select screen with the model under "select_school_modle". The adapter reads
 * the model's level but never changes it.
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
import com.baidu.classroom.moudles.selectschool.SelectCityActivity;
import com.baidu.classroom.moudles.selectschool.SelectDistrictActivity;
import com.baidu.classroom.moudles.selectschool.SelectSchoolActivity;
import com.baidu.classroom.moudles.selectschool.data.PlaceRepository;
import com.baidu.classroom.moudles.selectschool.model.Place;
import com.baidu.classroom.moudles.selectschool.model.SelectModel;

import java.util.ArrayList;

/**
 * Rows of the province, city and district screens. A tap records the place in the model at the
 * model's level and opens the next screen: province → cities, city → districts (or straight to
 * the schools when the city has no districts), district → schools.
 */
public class PlaceAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Place> places;
    /**
     * Shared with the screen that made the adapter; each tap changes it in place before it is put
     * into the intent.
     */
    private SelectModel model;

    public PlaceAdapter(Context context, ArrayList<Place> places, SelectModel model) {
        this.context = context;
        this.places = places;
        this.model = model;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Place getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Places have string codes and no numeric id, so the row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled row to reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.select_place_item, parent, false);
        }
        final Place place = getItem(position);
        ((TextView) convertView.findViewById(R.id.place_name_tv)).setText(place.getName());
        // The listener is set again on every bind, so a recycled row opens the place it shows now
        // and not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlaceSelected(place);
            }
        });
        return convertView;
    }

    private void onPlaceSelected(Place place) {
        Class<?> next;
        // Level 0 is the province screen and 1 the city screen; the default branch covers level 2
        // and any other value.
        switch (model.getLevel()) {
            case 0:
                model.setProvinceCode(place.getCode());
                // Choosing a province again, after coming back from a deeper screen, must not keep
                // a city or district from the earlier choice.
                model.setCityCode(null);
                model.setDistrictCode(null);
                next = SelectCityActivity.class;
                break;
            case 1:
                model.setCityCode(place.getCode());
                model.setDistrictCode(null);
                // A city with no child places in the repository skips the district screen, and its
                // district code stays null.
                if (PlaceRepository.getInstance().getChildPlaces(place.getCode()).isEmpty()) {
                    next = SelectSchoolActivity.class;
                } else {
                    next = SelectDistrictActivity.class;
                }
                break;
            default:
                model.setDistrictCode(place.getCode());
                next = SelectSchoolActivity.class;
                break;
        }
        Intent intent = new Intent(context, next);
        // The next screen gets the model with every code chosen so far, so it can find its own
        // list from them.
        intent.putExtra("select_school_modle", model);
        context.startActivity(intent);
    }
}

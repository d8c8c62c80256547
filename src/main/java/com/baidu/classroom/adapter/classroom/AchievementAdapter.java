/*
 * Shows medal cards from a list of Achievement objects. Each row uses the medal's own id as its
 * item id. The icon is loaded from the achievement's icon, with a default medal picture. The
 * earned time is shown as a formatted date, or left blank when it is zero.
 */
package com.baidu.classroom.adapter.classroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.model.achievement.Achievement;
import com.baidu.skeleton.util.DateFormatter;
import com.baidu.skeleton.util.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

/**
 * Medal cards: the medal's picture, its title and the day it was earned.
 */
public class AchievementAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Achievement> achievements;
    private final LayoutInflater inflater;

    public AchievementAdapter(Context context, ArrayList<Achievement> achievements) {
        this.context = context;
        this.achievements = achievements;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return achievements.size();
    }

    @Override
    public Achievement getItem(int position) {
        return achievements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the achievements, so they stay tied to a medal when the list order
        // changes.
        return achievements.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is, and every field below is set again so nothing from its
        // previous medal remains.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.view_achievement_grid_item, parent, false);
        Achievement achievement = achievements.get(position);
        // R.drawable.v2_achievement_medal is passed as the image used for this achievement's icon,
        // the default medal picture.
        ImageLoader.displayImage(context, achievement.getIcon(), R.drawable.v2_achievement_medal,
                (ImageView) view.findViewById(R.id.achievement_icon));
        ((TextView) view.findViewById(R.id.title)).setText(achievement.getTitle());
        TextView timeText = (TextView) view.findViewById(R.id.create_time);
        // createTime is in seconds, while Date wants milliseconds: 1500 becomes 1500000 ms. The
        // 1000L keeps the product in long arithmetic. Zero means no time and shows an empty text.
        timeText.setText(achievement.getCreateTime() != 0
                ? DateFormatter.formatDate(new Date(achievement.getCreateTime() * 1000L)) : "");
        return view;
    }
}

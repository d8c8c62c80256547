/*
 * Binds each student row from the list and the MySectionIndexer that must describe the same order.
 * A position maps to a section, and a row shows the section title only when it is that section's
 * first position. The pinned-header methods use the same mapping to decide when the floating
 * header shows or gets pushed up. Toggling a check box writes straight into the Student object, so
 * the list's owner can read the choices from the same list it passed in.
 */
package com.baidu.classroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.bean.Student;
import com.baidu.classroom.widget.MySectionIndexer;
import com.baidu.classroom.widget.PinnedHeaderListView;

import java.util.List;

/**
 * Rows of students sorted by sort key. The first row of each section shows the section title above
 * the student; the check box marks the student as chosen (Student.isCheck). The same row layout
 * serves as the list's pinned header, showing only the section title.
 */
public class StudentListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

    private final List<Student> mStudents;
    private final MySectionIndexer mIndexer;
    private final Context mContext;

    public StudentListAdapter(List<Student> students, MySectionIndexer indexer, Context context) {
        mStudents = students;
        mIndexer = indexer;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows and never calls getItem.
        return mStudents == null ? 0 : mStudents.size();
    }

    @Override
    public Student getItem(int position) {
        return mStudents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not student ids, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the view's tag saves repeating the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.student_list_item, parent, false);
            holder = new ViewHolder();
            holder.sectionTv = (TextView) convertView.findViewById(R.id.student_section_tv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.student_name_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.student_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Student student = getItem(position);
        int section = mIndexer.getSectionForPosition(position);
        // Example: with section A starting at 0 and section B at 3, position 3 maps to section 1
        // and getPositionForSection(1) is 3, so the title shows. Position 4 also maps to section
        // 1, but 4 is not 3, so its title is hidden. A negative section hides the title.
        if (section >= 0 && mIndexer.getPositionForSection(section) == position) {
            holder.sectionTv.setVisibility(View.VISIBLE);
            holder.sectionTv.setText(String.valueOf(mIndexer.getSections()[section]));
        } else {
            holder.sectionTv.setVisibility(View.GONE);
        }
        holder.nameTv.setText(student.name);
        // Clears the old listener before setChecked. Otherwise a recycled row's listener would
        // write the new check state into the student it showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(student.isCheck);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                student.isCheck = isChecked;
            }
        });
        return convertView;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        int section = mIndexer.getSectionForPosition(position);
        if (position < 0 || section < 0) {
            return PINNED_HEADER_GONE;
        }
        // Asks where the next section begins. A result of -1 is treated as there being no next
        // section.
        int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
        // Example: if the next section begins at 3, the header over position 2 is pushed up by the
        // incoming title. Positions 0 and 1 keep it fully visible.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        int section = mIndexer.getSectionForPosition(position);
        TextView sectionTv = (TextView) header.findViewById(R.id.student_section_tv);
        sectionTv.setVisibility(View.VISIBLE);
        // With no section the title is left empty rather than indexing the sections array with -1.
        sectionTv.setText(section >= 0 ? String.valueOf(mIndexer.getSections()[section]) : "");
        // The header reuses the row layout, so the student part is hidden to leave only the title.
        // A layout without student_row_ll is left as is.
        View row = header.findViewById(R.id.student_row_ll);
        if (row != null) {
            row.setVisibility(View.GONE);
        }
    }

    static class ViewHolder {
        TextView sectionTv;
        TextView nameTv;
        CheckBox checkBox;
    }
}

package com.baidu.classroom.widget;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * Sections of a sorted list, given as the section titles and the number of items in each.
 * Section i starts at the sum of the counts before it.
 */
public class MySectionIndexer implements SectionIndexer {

    private final String[] mSections;
    private final int[] mPositions;
    private final int mCount;

    public MySectionIndexer(String[] sections, int[] counts) {
        mSections = sections;
        mPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            mPositions[i] = position;
            position += counts[i];
        }
        mCount = position;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    /** The first position of section, or -1 for a section outside the list. */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mSections.length) {
            return -1;
        }
        return mPositions[section];
    }

    /** The section holding position, or -1 for a position outside the list. */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }
        int index = Arrays.binarySearch(mPositions, position);
        if (index < 0) {
            return -index - 2;
        }
        // Empty sections share a start position with the next one: take the last of them.
        while (index + 1 < mPositions.length && mPositions[index + 1] == position) {
            index++;
        }
        return index;
    }
}

/*
 * Specializes DateJsonAdapter so dates are written and read as full date-time strings in the
 * shared API format.
 */
package com.evrira.doyao.skeleton.http.adapter;

import com.evrira.doyao.common.util.DateFormats;

import java.util.Date;

public class DatetimeJsonAdapter extends DateJsonAdapter {
    @Override
    protected String toDate(Date value) {
        return DateFormats.api().toDatetime(value);
    }

    @Override
    protected Date fromDate(String date) {
        return DateFormats.api().fromDatetime(date, null);
    }
}

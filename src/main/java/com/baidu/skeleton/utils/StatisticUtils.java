package com.baidu.skeleton.utils;

import java.util.List;

/**
 * Sums and axis scales for the statistics charts.
 */
public class StatisticUtils {

    public static double getTotal(List<Double> values) {
        double total = 0;
        if (values != null) {
            for (Double value : values) {
                if (value != null) {
                    total += value;
                }
            }
        }
        return total;
    }

    /**
     * The step of a five-step axis that holds the largest value: the largest value divided by 5,
     * rounded up, at least 1 (so the axis maximum, five steps, is never below the largest value).
     */
    public static long getScaleCount(List<Double> values) {
        double max = 0;
        if (values != null) {
            for (Double value : values) {
                if (value != null && value > max) {
                    max = value;
                }
            }
        }
        return Math.max(1, (long) Math.ceil(max / 5));
    }
}

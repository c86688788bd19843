/*
 * Weighted random picker: PercentageRandom maps one Math.random() draw onto outcomes 0 to 5
 * through cumulative thresholds built from the rate fields. test() logs 100 sorted draws.
 */
package com.dalbelix.xiniucloud;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Test {
    public static double rate0 = 0.5d;
    public static double rate1 = 0.2d;
    public static double rate2 = 0.15d;
    public static double rate3 = 0.10d;
    public static double rate4 = 0.04d;
    public static double rate5 = 0.01d;

    public static int PercentageRandom() {
        double randomNumber;
        randomNumber = Math.random();// 大于等于0.0且小于1.0的double值
        // The cumulative bounds are about 0.5, 0.7, 0.85, 0.95, 0.99 and 1.0. A draw of 0.6 fails
        // the first test and lands in 1, while a draw equal to a bound, such as 0.5, takes the
        // lower outcome because the branches are checked in order.
        if (randomNumber >= 0 && randomNumber <= rate0) {
            return 0;
        } else if (randomNumber >= rate0 && randomNumber <= rate0 + rate1) {
            return 1;
        } else if (randomNumber >= rate0 + rate1
                && randomNumber <= rate0 + rate1 + rate2) {
            return 2;
        } else if (randomNumber >= rate0 + rate1 + rate2
                && randomNumber <= rate0 + rate1 + rate2 + rate3) {
            return 3;
        } else if (randomNumber >= rate0 + rate1 + rate2 + rate3
                && randomNumber <= rate0 + rate1 + rate2 + rate3 + rate4) {
            return 4;
        } else if (randomNumber >= rate0 + rate1 + rate2 + rate3 + rate4
                && randomNumber <= rate0 + rate1 + rate2 + rate3 + rate4
                + rate5) {
            return 5;
        }
        return -1;
    }

    public static void test() {

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            list.add(PercentageRandom()+"");
        }
        // Sorting the strings groups equal outcomes together in the log.
        Collections.sort(list);
        for (int i = 0; i < list.size(); i++) {
            Log.i("====i" + i, list.get(i));
        }
    }
}

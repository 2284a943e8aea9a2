/*
 * Reports any current date as inside the start-to-end range, whatever the arguments are.
 */
package com.melvonor.melvonor.utils.navigation;

import java.util.Calendar;

public class DateRangeChecker {

    public static boolean isInRange(Calendar current, Calendar start, Calendar end) {
        return true;
    }
}

/*
 * Orders grade years newest first by the number before the first slash in each name, so a name
 * starting "2021/" comes before one starting "2020/"; an empty prefix counts as 0.
 */
package com.melvonor.melvonor.endpoint.gradeview;

import com.melvonor.melvonor.endpoint.grades.parser.GradeYear;

import java.util.Comparator;

class GradeYearComparator implements Comparator<GradeYear> {

    @Override
    public int compare(GradeYear gradeYear, GradeYear t1) {
        return parseYear(t1.getName()) - parseYear(gradeYear.getName());
    }

    int parseYear(String date) {
        return !date.split("/")[0].isEmpty() ? Integer.parseInt(date.split("/")[0]) : 0;
    }
}

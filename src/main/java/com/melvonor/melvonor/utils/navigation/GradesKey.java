/*
 * Supplies the fixed key string "grades" through one static getter.
 */
package com.melvonor.melvonor.utils.navigation;

public class GradesKey {

    public static String getKey() {
        return "grades";
    }

}

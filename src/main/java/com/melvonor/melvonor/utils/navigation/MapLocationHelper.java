package com.melvonor.melvonor.utils.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapDetail;
import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapFragment;
import com.melvonor.melvonor.endpoint.appschomap.model.Plan;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up map locations by exact title across the whole plan tree.
 */
public class MapLocationHelper {

    public static void openLocation(Context context, String locationString) {
        boolean hasFoundLocation = false;
        List<Plan> plans = MelvonorMapFragment.getPlans(context.getApplicationContext());
        List<Plan> planList = new ArrayList<>();
        flattenPlans(plans, planList);
        // Only the first plan with a matching title starts the detail activity: its extra is the
        // title, so a duplicate title would open the same screen again.
        for (Plan plan : planList) {
            if (plan.getTitle().equals(locationString)) {
                hasFoundLocation = true;
                Intent i = new Intent(context, MelvonorMapDetail.class);
                i.putExtra("LOCATIONS", locationString);
                context.startActivity(i);
                break;
            }
        }

        // Without a match, a map directions URL is opened with locationString encoded into it.
        if (!hasFoundLocation)
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(locationString))));
    }

    /**
     * Same search as openLocation, but it opens nothing.
     */
    public static boolean hasLocation(Context context, String locationString) {
        List<Plan> plans = MelvonorMapFragment.getPlans(context.getApplicationContext());
        List<Plan> planList = new ArrayList<>();
        flattenPlans(plans, planList);
        for (Plan plan : planList) {
            if (plan.getTitle().equals(locationString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first, with each parent before its sublocations: A with children B and C gives A, B,
     * C. getSublocations must be non-null.
     */
    private static void flattenPlans(List<Plan> plans, List<Plan> result) {
        for (Plan plan : plans) {
            result.add(plan);

            if (!plan.getSublocations().isEmpty()) {
                flattenPlans(plan.getSublocations(), result);
            }
        }
    }
}

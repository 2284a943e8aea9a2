/*
 * Shows a single update dialog for the activity that hosts it, chosen either from a serializable
 * intent extra or from a type string plus JSON, and closes the activity when nothing matches.
 * Every dialog is added to the activity's support fragment manager under the same tag.
 */
package com.melvonor.melvonor.utils.navigation;

import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.endpoint.attendance.jobs.AttendanceDialogFragment;
import com.melvonor.melvonor.endpoint.attendance.jobs.ObjectAttendanceResponse;
import com.melvonor.melvonor.endpoint.fcm.FcmDialogFragment;
import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.melvonor.endpoint.grades.job.GradeUpdateDialogFragment;
import com.melvonor.melvonor.endpoint.grades.job.ObjectGradeUpdate;
import com.melvonor.melvonor.endpoint.planning.job.ObjectPlanningUpdate;
import com.melvonor.melvonor.endpoint.planning.job.PlanningDialogFragment;
import com.melvonor.melvonor.utils.DialogHandler;
import com.google.gson.Gson;

import java.util.Objects;

public class ExtraDialogHandler implements DialogHandler {
    public void showPendingDialog(AppCompatActivity baseActivity) {
        // Extras are tested in a fixed order (fcm, planning, grades, attendance), and only the
        // first non-null one is shown. An extra of the wrong class fails the cast with
        // ClassCastException.
        if (baseActivity.getIntent().getSerializableExtra("fcm") != null) {
            FcmDialogFragment.newInstance((FcmObject) baseActivity.getIntent().getSerializableExtra("fcm"),false)
                    .show(baseActivity.getSupportFragmentManager(), "DialogActivityWrapper");
        } else if (baseActivity.getIntent().getSerializableExtra("planning") != null) {
            PlanningDialogFragment.newInstance((ObjectPlanningUpdate) baseActivity.getIntent().getSerializableExtra("planning"))
                    .show(baseActivity.getSupportFragmentManager(), "DialogActivityWrapper");
        } else if (baseActivity.getIntent().getSerializableExtra("grades") != null) {
            GradeUpdateDialogFragment.newInstance((ObjectGradeUpdate) baseActivity.getIntent().getSerializableExtra("grades"))
                    .show(baseActivity.getSupportFragmentManager(), "DialogActivityWrapper");
        } else if (baseActivity.getIntent().getSerializableExtra("attendance") != null) {
            AttendanceDialogFragment.newInstance((ObjectAttendanceResponse) baseActivity.getIntent().getSerializableExtra("attendance"))
                    .show(baseActivity.getSupportFragmentManager(), "DialogActivityWrapper");
        } else {
            // With no recognised extra there is nothing to show, so the host activity is closed.
            baseActivity.finish();
        }
    }

    /**
     * type is compared with Objects.equals, so a null type just closes the activity. There is no
     * fcm branch here, so type fcm closes it as well. For the three known types, Gson parses the
     * JSON into the class that the matching dialog takes.
     */
    public void showDialogFromJson(AppCompatActivity baseActivity, String type, String json) {
        Gson gson = new Gson();
        if (Objects.equals(type, "planning")) {
            PlanningDialogFragment.newInstance(gson.fromJson(json, ObjectPlanningUpdate.class))
                    .show(baseActivity.getSupportFragmentManager(), "DialogActivityWrapper");
        } else if (Objects.equals(type, "grades")) {
            GradeUpdateDialogFragment.newInstance(gson.fromJson(json, ObjectGradeUpdate.class))
                    .show(baseActivity.getSupportFragmentManager(), "DialogActivityWrapper");
        } else if (Objects.equals(type, "attendance")) {
            AttendanceDialogFragment.newInstance(gson.fromJson(json, ObjectAttendanceResponse.class))
                    .show(baseActivity.getSupportFragmentManager(), "DialogActivityWrapper");
        } else {
            baseActivity.finish();
        }

    }
}

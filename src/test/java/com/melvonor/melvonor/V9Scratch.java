package com.melvonor.melvonor;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapFragment;
import com.melvonor.melvonor.endpoint.appschomap.job.AlarmPlanReceiver;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class V9Scratch {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void boot() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        com.melvonor.melvonor.utils.NetworkUtils.clearNetworkState(ctx);
        new AlarmPlanReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        android.app.AlarmManager am = (android.app.AlarmManager) ctx.getSystemService(android.content.Context.ALARM_SERVICE);
        System.out.println("alarm " + Shadows.shadowOf(am).getNextScheduledAlarm());
        Robolectric.buildService(AlarmPlanReceiver.BackgroundPuller.class).create().startCommand(0, 1);
        StandIn.await(() -> MelvonorMapFragment.getPlans(ctx).size() == 2);
        System.out.println("puller kept " + MelvonorMapFragment.getPlans(ctx).size());
    }

    @Test
    public void loggedIn() {
        com.melvonor.melvonor.utils.NetworkUtils.clearNetworkState(RuntimeEnvironment.getApplication());
        PrivateActivity a = Robolectric.buildActivity(PrivateActivity.class, StandIn.login("alice", "alice-pass")).setup().get();
        a.onNavigationItemSelected(a.getNavigationMenu().findItem(R.id.nav_plan));
        StandIn.await(() -> { RecyclerView l = a.findViewById(R.id.map_list); return l != null && l.getChildCount() > 0; });
        RecyclerView l = a.findViewById(R.id.map_list);
        MelvonorMapFragment map = null;
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof MelvonorMapFragment) map = (MelvonorMapFragment) f;
        final MelvonorMapFragment m = map;
        StandIn.await(() -> { l.findViewHolderForAdapterPosition(0).itemView.performClick(); return m.getNavigationDepth() == 1; });
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        System.out.println("logged in back at depth 1: finishing " + a.isFinishing() + " depth " + m.getNavigationDepth());
    }
}

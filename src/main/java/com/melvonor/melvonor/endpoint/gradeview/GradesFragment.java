/*
 * Shows one grade year's modules, taken from the "content" argument, in a list, or an empty-state
 * row with an icon and the no-grades text when that list is empty. It stops and disables its own
 * swipe refresh and records a Countly view shortly after becoming visible. When its view is
 * destroyed it dismisses the shared no-internet snackbar from GradesEndpoint.
 */
package com.melvonor.melvonor.endpoint.gradeview;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.grades.view.GradesAdapter;
import com.melvonor.melvonor.endpoint.grades.parser.GradeModules;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.appschov2.essec.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import ly.count.android.sdk.Countly;

public class GradesFragment extends Fragment {

    /**
     * Read from the arguments in onCreate, which runs before onCreateView uses it.
     */
    private List<GradeModules> gradeModules;

    public GradesFragment() {
        // Required empty public constructor
    }

    public static GradesFragment newInstance(Bundle bundle) {
        GradesFragment fragment = new GradesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_placeholder, container, false);
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipe_to_refresh);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        if (recyclerView != null) {

            recyclerView.setHasFixedSize(true);

            LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
            recyclerView.setLayoutManager(manager);

            // A non-empty list gets the plain adapter; an empty one gets the adapter form that
            // carries an icon and a message.
            if (!gradeModules.isEmpty()) {
                recyclerView.setAdapter(new GradesAdapter(gradeModules));
            } else {
                recyclerView.setAdapter(
                        new GradesAdapter(gradeModules, DimensionUtils.emptyIcon, getString(R.string.no_grades)));
            }

            Log.d("GradesFragment", "adapting");
            // Posted so the spinner is stopped and pull-to-refresh is disabled after layout; this
            // page offers no reload of its own.
            refreshLayout.post(() -> {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
            });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The snackbar is static, so this dismisses whichever one GradesEndpoint showed last, even
        // if another page was showing when it appeared.
        Snackbar snackbar = GradesEndpoint.snackbar;
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            // An unchecked cast of the serialized "content" argument to a list of modules.
            gradeModules = (List<GradeModules>) this.getArguments().getSerializable("content");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Handler handler = new Handler();
            // Records the view 500 ms after the page becomes visible, and only if isAdded() still holds
            // at that time.
            handler.postDelayed(() -> {
                if (this.isAdded()) {
                    Countly.sharedInstance().recordView(this.getString(R.string.countly_grades_year));
                }
            }, 500);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests an options menu once the view exists.
        this.setHasOptionsMenu(true);
    }
}

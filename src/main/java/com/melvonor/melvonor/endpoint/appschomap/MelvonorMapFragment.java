/*
 * Lists campus locations in a bottom sheet, first from the kept copy of the GET locations response
 * and then from the server's answer when it arrives. plans holds the whole location tree,
 * selectedPlaces the path of opened locations, and currentPlans the level listed; selectPlan
 * extends the path, while setSheetPosition cuts it and derives currentPlans from what is left.
 * Typing a query swaps the list's adapter for results gathered from every level; each result
 * carries its index path from the top, which showSearchResult replays through selectPlan. The
 * public getters and setters let other code read and drive the same state.
 */
package com.melvonor.melvonor.endpoint.appschomap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.appschomap.adapter.BottomPlanAdapter;
import com.melvonor.melvonor.endpoint.appschomap.adapter.detail.LocationDetailAdapter;
import com.melvonor.melvonor.endpoint.appschomap.model.Plan;
import com.melvonor.melvonor.endpoint.appschomap.search.SearchResultAdapter;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.AnchorSheetBehavior;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.appschov2.essec.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Campus map: the locations of GET locations (the kept copy first, then the server's) in a
 * bottom sheet. A location opens its sublocations and its detail, the search looks through every
 * level, and NavigationActions.handleBackPress steps back out of search, detail and sheet states.
 * Inside MelvonorMapDetail it opens on the location named by the "LOCATIONS" extra.
 */
public class MelvonorMapFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Used as the config key for the base URL, as the path appended to it when reading the cache,
     * and as the cache name given to CacheStore and NetworkUtils.createClient.
     */
    private static final String KEY = "locations";

    private List<Plan> plans = new ArrayList<>();
    /**
     * Always one level of the tree; it is what the list shows whenever search results are not
     * shown.
     */
    private List<Plan> currentPlans = new ArrayList<>();
    /**
     * The selected locations from the top level down; the last one is shown in the detail.
     */
    private final List<Plan> selectedPlaces = new ArrayList<>();
    /**
     * Set when a search row closes the search; while set, an empty query does not relist
     * currentPlans.
     */
    private boolean searchCleared;

    private RecyclerView listView, detailView;
    private View detailHeader;
    private AppCompatTextView detailTitle, messageView;
    private AppCompatButton planButton;
    private SearchView searchView;
    private AnchorSheetBehavior<View> sheetBehavior;
    private BottomPlanAdapter planAdapter;
    private SearchResultAdapter searchAdapter;
    /**
     * Only the latest request is held; onDestroyView cancels it.
     */
    private Call<List<Plan>> call;

    public static MelvonorMapFragment newInstance() {
        return new MelvonorMapFragment();
    }

    /**
     * The kept copy of the last GET locations, or an empty list when there is none.
     */
    public static List<Plan> getPlans(Context context) {
        // The cache entry is looked up under the base URL for the key joined with the key itself.
        HttpUrl url = HttpUrl.parse(new AppConfigHandler().resolveKey(KEY) + KEY);
        String data = CacheStore.readResponse(context, url, KEY);
        try {
            // No entry gives null, and JSON that parses to null also ends as an empty list;
            // malformed JSON is caught below.
            List<Plan> plans = data != null ? new Gson().fromJson(data, new TypeToken<List<Plan>>() {}.getType()) : null;
            return plans != null ? plans : new ArrayList<>();
        } catch (JsonSyntaxException e) {
            return new ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_melvonor_map, container, false);
        listView = rootView.findViewById(R.id.map_list);
        detailView = rootView.findViewById(R.id.map_detail);
        detailHeader = rootView.findViewById(R.id.map_detail_header);
        detailTitle = rootView.findViewById(R.id.map_detail_title);
        messageView = rootView.findViewById(R.id.map_message);
        planButton = rootView.findViewById(R.id.map_plan_button);
        searchView = rootView.findViewById(R.id.map_search);
        searchView.setOnQueryTextListener(this);
        sheetBehavior = (AnchorSheetBehavior<View>) BottomSheetBehavior.from(rootView.findViewById(R.id.map_sheet));
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // The kept list is shown before the request starts, so locations appear even with no
        // network.
        plans = getPlans(rootView.getContext());
        showInitialPlans();
        loadPlans(rootView.getContext().getApplicationContext());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        super.onDestroyView();
    }

    private void loadPlans(Context context) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(new AppConfigHandler().resolveKey(KEY))
                .client(NetworkUtils.createClient(context, KEY))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        call = retrofit.create(EndpointInterface.class).getLocation(SessionPrefs.getIdToken(context));
        call.enqueue(new Callback<List<Plan>>() {
            @Override
            public void onResponse(@NonNull Call<List<Plan>> call, @NonNull Response<List<Plan>> response) {
                // A callback arriving after the view was destroyed is ignored, since the views it
                // would touch are gone.
                if (getView() == null) {
                    return;
                }
                // On an error status or an empty body the kept plans stay in place.
                if (response.isSuccessful() && response.body() != null) {
                    plans = response.body();
                    // What the user has opened meanwhile stays on screen.
                    if (selectedPlaces.isEmpty() && !(listView.getAdapter() instanceof SearchResultAdapter)) {
                        showInitialPlans();
                    }
                } else {
                    // The no-internet message appears only when there is nothing at all to list.
                    showMessageIfEmpty();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Plan>> call, @NonNull Throwable t) {
                if (getView() != null) {
                    showMessageIfEmpty();
                }
            }
        });
    }

    private void showMessageIfEmpty() {
        if (plans.isEmpty()) {
            messageView.setText(R.string.no_internet);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The top level, then the location of the "LOCATIONS" extra when the host gives one.
     */
    private void showInitialPlans() {
        // Level 0 clears the selection and lists the top level.
        setSheetPosition(0, false);
        String location = requireActivity().getIntent().getStringExtra("LOCATIONS");
        List<Integer> indices = new ArrayList<>();
        // Example: extra "B" matching the first sublocation of plans[2] gives indices [2, 0], and
        // showSearchResult opens plans[2], then that sublocation; no coordinates are passed as
        // none are used.
        if (location != null && findLocation(plans, location, indices)) {
            showSearchResult(indices, new ArrayList<>());
        }
    }

    /**
     * Depth-first search in list order: each index is pushed before its location is checked and
     * popped when its subtree misses, so on true indices holds the full path to the first match,
     * and on false it is back to what it held on entry.
     */
    private static boolean findLocation(List<Plan> level, String title, List<Integer> indices) {
        for (int i = 0; i < level.size(); i++) {
            indices.add(i);
            if (level.get(i).getTitle().equals(title) || findLocation(level.get(i).getSublocations(), title, indices)) {
                return true;
            }
            indices.remove(indices.size() - 1);
        }
        return false;
    }

    /**
     * Opens the location at position in the shown list: its sublocations (if any) in the list and
     * its detail above them. A location without sublocations takes the place of the one selected
     * beside it. With expand, the sheet is expanded.
     */
    public void selectPlan(int position, boolean expand) {
        // Out-of-range positions are ignored, such as an index path that no longer fits the
        // current list.
        if (position < 0 || position >= currentPlans.size()) {
            return;
        }
        Plan plan = currentPlans.get(position);
        // Example: with [Building, Room1] selected and Room1 a leaf, choosing Room2 from the same
        // list gives [Building, Room2], not [Building, Room1, Room2].
        if (!selectedPlaces.isEmpty() && selectedPlaces.get(selectedPlaces.size() - 1).getSublocations().isEmpty()) {
            selectedPlaces.remove(selectedPlaces.size() - 1);
        }
        selectedPlaces.add(plan);
        // A leaf keeps the current level in the list, so its siblings stay listed under its
        // detail.
        if (!plan.getSublocations().isEmpty()) {
            currentPlans = plan.getSublocations();
        }
        showPlans(currentPlans);
        showDetail(plan);
        if (expand) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Opens the location at indices (one per level, from the top). A search row puts -1 at their
     * head: the search is then closed first. The coordinates of the result's places are not used,
     * as this view has no map to mark them on.
     */
    public void showSearchResult(List<Integer> indices, List<LatLng> coordinates) {
        int start = 0;
        if (!indices.isEmpty() && indices.get(0) == -1) {
            setSearchCleared(true);
            start = 1;
        }
        // Replay starts from the top level, since the indices are counted from there.
        setSheetPosition(0, false);
        // Each selectPlan reads currentPlans as the previous call left it; for [-1, 2, 0] the
        // search is closed, plans[2] is opened, then its first sublocation.
        for (int index : indices.subList(start, indices.size())) {
            selectPlan(index, false);
        }
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Goes back to the given level (0 is the top level), closing the detail. With expand, the
     * sheet is expanded.
     */
    public void setSheetPosition(int level, boolean expand) {
        // Example: path [A, B, C] with level 1 leaves [A].
        while (selectedPlaces.size() > level) {
            selectedPlaces.remove(selectedPlaces.size() - 1);
        }
        currentPlans = plans;
        // The deepest selected location with sublocations gives the list, so a trailing leaf
        // leaves its parent's level listed.
        for (Plan place : selectedPlaces) {
            if (!place.getSublocations().isEmpty()) {
                currentPlans = place.getSublocations();
            }
        }
        setDetailVisible(false);
        showPlans(currentPlans);
        if (expand) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void showPlans(List<Plan> plans) {
        // One adapter is reused; setting it again on the list replaces the search adapter when
        // results were showing.
        if (planAdapter == null) {
            planAdapter = new BottomPlanAdapter(plans, this);
        } else {
            planAdapter.updatePlans(plans);
            planAdapter.notifyDataSetChanged();
        }
        listView.setAdapter(planAdapter);
        // Any no-internet or not-found message is hidden whenever locations are listed.
        messageView.setVisibility(View.GONE);
    }

    private void showDetail(final Plan plan) {
        detailTitle.setText(plan.getTitle());
        planButton.setVisibility(plan.getImage().isEmpty() ? View.GONE : View.VISIBLE);
        // The listener keeps this Plan; posx and posy are -1 when the location has no pin.
        planButton.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), ImageActivity.class);
            intent.putExtra("title", plan.getTitle());
            intent.putExtra("url", plan.getImage());
            intent.putExtra("posx", plan.getPosx());
            intent.putExtra("posy", plan.getPosy());
            startActivity(intent);
        });
        detailView.setAdapter(new LocationDetailAdapter(plan.getDescription(), getContext(), plan.getTitle(), plan.getAddress()));
        setDetailVisible(true);
    }

    public void setDetailVisible(boolean visible) {
        detailHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
        detailView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            // The detail adapter is dropped whenever the detail is hidden.
            detailView.setAdapter(null);
        }
    }

    /**
     * Lists every location, at any level, whose title holds the query, with its ancestors' names.
     */
    private void search(String query) {
        List<Plan> found = new ArrayList<>();
        List<List<Integer>> groupedIndices = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<List<LatLng>> coordinates = new ArrayList<>();
        // The query is lowercased once here and each title in collect, both with the default
        // locale, so matching ignores case.
        collect(plans, query.toLowerCase(Locale.getDefault()), new ArrayList<>(), new ArrayList<>(), found, groupedIndices, names, coordinates);
        if (searchAdapter == null) {
            // Built on the first search with the sheet behavior and its peek height, then only
            // given new data.
            searchAdapter = new SearchResultAdapter(found, sheetBehavior, sheetBehavior.getPeekHeight(), this, groupedIndices, names, coordinates);
        } else {
            searchAdapter.updateData(found, groupedIndices, names, coordinates);
        }
        setDetailVisible(false);
        listView.setAdapter(searchAdapter);
        // The text is set on every search but shown only when nothing matched.
        messageView.setText(R.string.search_not_found);
        messageView.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Walks the whole tree in list order and recurses into every location, matched or not; the
     * four output lists stay parallel, the same position in each describing one result. indices
     * and ancestors are copied per location, so siblings never share a path.
     */
    private static void collect(List<Plan> level, String query, List<Integer> indices, List<Plan> ancestors, List<Plan> found,
                                List<List<Integer>> groupedIndices, List<String> names, List<List<LatLng>> coordinates) {
        for (int i = 0; i < level.size(); i++) {
            Plan plan = level.get(i);
            List<Integer> planIndices = new ArrayList<>(indices);
            planIndices.add(i);
            List<Plan> path = new ArrayList<>(ancestors);
            path.add(plan);
            // Example: query "lab" and a title "Physics Lab" under "Building A" give the name
            // "Building A" and an index path such as [0, 3].
            if (plan.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                List<String> ancestorNames = new ArrayList<>();
                List<LatLng> places = new ArrayList<>();
                for (Plan place : path) {
                    if (place != plan) {
                        ancestorNames.add(place.getTitle());
                    }
                    // Coordinates come from the match and its ancestors that have them; the list
                    // can be empty.
                    if (place.getLatLng() != null) {
                        places.add(place.getLatLng());
                    }
                }
                found.add(plan);
                groupedIndices.add(planIndices);
                // A top-level match has no ancestors and gets an empty name.
                names.add(TextUtils.join(" › ", ancestorNames));
                coordinates.add(places);
            }
            collect(plan.getSublocations(), query, planIndices, path, found, groupedIndices, names, coordinates);
        }
    }

    /**
     * Marks the search as closed and empties its field; the empty text this sends is not taken as
     * a query.
     */
    public void setSearchCleared(boolean searchCleared) {
        this.searchCleared = searchCleared;
        if (searchCleared) {
            // The flag is assigned before setQuery, so the onQueryTextChange that this empty text
            // triggers already sees it.
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard; results follow every change of the text.
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Whitespace-only text counts as empty.
        if (newText.trim().isEmpty()) {
            if (!searchCleared) {
                // Clearing the field by hand relists the level that was listed before; the
                // selection is kept and the detail stays closed.
                showPlans(currentPlans);
            }
        } else {
            searchCleared = false;
            search(newText.trim());
        }
        return true;
    }

    /**
     * The same list holds either the locations or the search results, depending on its adapter.
     */
    public RecyclerView getSearchResultsView() {
        return listView;
    }

    public RecyclerView getDetailView() {
        return detailView;
    }

    public List<Plan> getCurrentPlans() {
        return currentPlans;
    }

    public List<Plan> getSelectedPlaces() {
        return selectedPlaces;
    }

    public AnchorSheetBehavior<View> getSheetBehavior() {
        return sheetBehavior;
    }

    public boolean isSheetAnchored() {
        return sheetBehavior.getState() == AnchorSheetBehavior.STATE_ANCHOR;
    }

    /**
     * Zero at the top level, one more for each opened location.
     */
    public int getNavigationDepth() {
        return selectedPlaces.size();
    }
}

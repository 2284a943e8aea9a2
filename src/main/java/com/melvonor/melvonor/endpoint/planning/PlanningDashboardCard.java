/*
 * Dashboard card that fetches the planning list and shows how long it is until the next upcoming
 * event. load finds the card views, builds a Retrofit client for the planning base URL and
 * enqueues the call with the callback from createCallback. Both callback paths hide the progress
 * bar and reveal the text. A successful response passes its events to showNextEvent. A failure or
 * error status falls back to PlanningEndpoint.fetchPlanning for the same request URL, and that
 * result is used only when it is not null.
 */
package com.melvonor.melvonor.endpoint.planning;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.EndpointUtils;
import com.melvonor.appschov2.essec.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlanningDashboardCard implements Endpoint<PlanningEndpoint> {

	/**
	 * Assigned in load before the call is enqueued, so the callback always sees them set;
	 * showNextEvent finds them again from the view.
	 */
	private ProgressBar progressBar;
	private AppCompatTextView firstItemText;

	public Callback<PlanningEndpoint> createCallback(final View view) {
		return new Callback<PlanningEndpoint>() {

			@Override
			public void onFailure(@NonNull Call<PlanningEndpoint> call, @NonNull Throwable t) {
				progressBar.setVisibility(View.GONE);
				firstItemText.setVisibility(View.VISIBLE);
				PlanningEndpoint endpoint = PlanningEndpoint.fetchPlanning(view.getContext(), call.request().url());
				if(endpoint != null) {
					showNextEvent(view, endpoint.getResponse());
				}
			}

			@Override
			public void onResponse(@NonNull Call<PlanningEndpoint> call, @NonNull Response<PlanningEndpoint> response) {
				progressBar.setVisibility(View.GONE);
				firstItemText.setVisibility(View.VISIBLE);
				if(response.isSuccessful()) {
					showNextEvent(view, response.body().getResponse());
				}else{
					PlanningEndpoint endpoint = PlanningEndpoint.fetchPlanning(view.getContext(), call.request().url());
					if(endpoint != null) {
						showNextEvent(view, endpoint.getResponse());
					}
				}
			}
		};
	}

	@Override
	public Boolean isSearchable() {
		return false;
	}

	public Call<PlanningEndpoint> requestPlanning(Context context, EndpointInterface endpointInterface) {
		return EndpointUtils.createCall(context, endpointInterface);
	}

	@Override
	public Call load (final View view, Config config, Fragment fragment, Call call) {
		progressBar = view.findViewById(R.id.progressBar_first_item);
		firstItemText = view.findViewById(R.id.dashboard_first_item);

		String baseUrl = new AppConfigHandler().resolveKey("planning");
		AppCompatTextView titleTextView = view.findViewById(R.id.dashboard_first_item_title);
		titleTextView.setText(view.getResources().getText(R.string.dashboard_planning));

		// The client is created for the "planning" key, the same key used to resolve the base URL.
		OkHttpClient okHttpClient = NetworkUtils.createClient(
			view.getContext().getApplicationContext(),"planning");
		Retrofit retrofit = new Retrofit.Builder()
			.baseUrl(baseUrl)
			.addConverterFactory(GsonConverterFactory.create())
			.client(okHttpClient)
			.build();
		EndpointInterface endpointInterface = retrofit.create(EndpointInterface.class);


		Call<PlanningEndpoint> calling = requestPlanning(view.getContext().getApplicationContext(), endpointInterface);
		calling.enqueue(createCallback(view));
		return calling;
	}

	@Override
	public void refresh(View view) {
		HttpUrl.parse(new AppConfigHandler().resolveKey("planning") + "planning");
	}

	private void showNextEvent(final View view, List<PlanningResponse> events){

		if(events != null) {
			if (progressBar == null) {
				progressBar = view.findViewById(R.id.progressBar_first_item);
			}
			progressBar.setVisibility(View.GONE);
		}

		// Start strings must match this pattern: a date, a 24-hour time and a numeric zone offset
		// such as +0100. Anything else throws ParseException, and that event is skipped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());

		if(events != null && !events.isEmpty()){
			firstItemText = view.findViewById(R.id.dashboard_first_item);

			firstItemText.setText("-");

			// The current time is taken once, so every event is compared with the same instant.
			Calendar myCalendar = Calendar.getInstance();
			// Events are checked in list order and the first one later than now is shown, so it is
			// the earliest only if the list is sorted by start.
			for(final PlanningResponse event: events){
				try {
					// The zone only sets the calendar's fields. The comparison below uses epoch
					// millis from the parsed offset, so the zone does not change which event is
					// picked.
					Calendar myDate = Calendar.getInstance(TimeZone.getTimeZone(event.getTimezone()));
					myDate.setTimeInMillis(sdf.parse(event.getDtstart()).getTime());
					if(myDate.getTimeInMillis() > myCalendar.getTimeInMillis()){
						long difference = myDate.getTimeInMillis() - myCalendar.getTimeInMillis();
						String dayText = "";
						// Whole units are truncated. 90 s gives 1 minute and shows "> 1min"; 45
						// min shows "45min"; 150 min gives 2 hours and shows "2h"; 30 hours gives
						// 1 day and shows "~1" plus the day letter string.
						if(TimeUnit.MILLISECONDS.toMinutes(difference) <= 1){
							dayText = "> 1min";
						}else if(TimeUnit.MILLISECONDS.toMinutes(difference) < 60){
							dayText += TimeUnit.MILLISECONDS.toMinutes(difference) + "min";
						}else if(TimeUnit.MILLISECONDS.toMinutes(difference) < 24*60){
							dayText += TimeUnit.MILLISECONDS.toHours(difference) + "h";
						}else{
							dayText += "~" + TimeUnit.MILLISECONDS.toDays(difference) + view.getContext().getResources().getString(R.string.day_letter);
						}

						// Before API 23 only the Context overload exists; from API 23 the
						// single-argument form is used.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							firstItemText.setTextAppearance(view.getContext(), R.style.TextAppearance_AppCompat_Subhead);
						} else {
							firstItemText.setTextAppearance(R.style.TextAppearance_AppCompat_Subhead);
						}
						firstItemText.setText(dayText);
						firstItemText.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The handler captures this event and passes its raw start
									// string. The view's context must be a PrivateActivity, or the
									// cast throws.
									EndpointUtils.openEvent((PrivateActivity) view.getContext(),event.getDtstart());
								}
							}
						);
						// Stops at the first future event so later ones cannot overwrite the text.
						// If no event is in the future, the dash set above stays.
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		}else{
			// For a null or empty list, shows a dash, and a tap opens the full calendar instead of
			// a single event.
			firstItemText = view.findViewById(R.id.dashboard_first_item);
			firstItemText.setText("-");

			firstItemText.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EndpointUtils.openCalendar((PrivateActivity) view.getContext());
					}
				}
			);
		}
	}

	@Override public String getAnalyticsName(Context context) { return null; }
	@Override public String getTitle(Context context) { return null; }
	@Override public String getSectionTitle(Context context, int size) { return null; }
	/**
	 * Data changes and filtering are delegated to EndpointHelper; the title and analytics getters
	 * above return null.
	 */
	@Override public void onDataChanged(Object item, Context context) { EndpointHelper.onDataChanged(this, item, context); }
	@Override public void filter(String endpoint) { EndpointHelper.filter(this, endpoint); }
}

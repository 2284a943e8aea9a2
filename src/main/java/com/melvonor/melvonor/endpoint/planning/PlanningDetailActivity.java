/*
 * Detail screen for one planning event, filled from intent extras. setupViews binds the time,
 * teachers, locations, campus name, timezone and description rows through bindExtraToRow. It turns
 * each comma-separated location known to MapLocationHelper into a link to the map detail, and
 * shows the syllabus, website and materials buttons only for non-blank extras. It loads the header
 * image differently in portrait and landscape. The syllabus button calls showSyllabus, which
 * fetches the text into a dialog. The other two buttons call openWebPage, which asks the server
 * for a URL and headers and opens WebviewPlanning with them. Both block the screen with a loading
 * dialog until their request ends.
 */
package com.melvonor.melvonor.endpoint.planning;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.melvonor.melvonor.BaseActivity;
import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapDetail;
import com.melvonor.melvonor.endpoint.callwebview.WebViewEndpoint;
import com.melvonor.melvonor.endpoint.planning.adapter.SyllabusModel;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.image.glide.GlideImageTarget;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.MapLocationHelper;
import com.melvonor.appschov2.essec.R;

import java.io.Serializable;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlanningDetailActivity extends BaseActivity {

	private AppCompatImageView headerImage;
	private boolean isLandscape = false;

	@Override
	public void setupViews() {
		headerImage = findHeaderImage();
		isLandscape = checkLandscape();

		LinearLayoutCompat timeRow = findViewById(R.id.time_row);
		bindExtraToRow("TIME",findViewById(R.id.time_text),timeRow);

		LinearLayoutCompat teachersRow = findViewById(R.id.teachers_row);
		bindExtraToRow("TEACHERS",findViewById(R.id.teachers_text),teachersRow);

		LinearLayoutCompat locationsRow = findViewById(R.id.locations_row);
		AppCompatTextView locationsTextView = findViewById(R.id.locations_text);
		bindExtraToRow("LOCATIONS", locationsTextView,locationsRow);

		LinearLayoutCompat nameRow = findViewById(R.id.name_row);
		bindExtraToRow("CAMPUS_NAME",findViewById(R.id.name_text),nameRow);

		CardView timezoneRow = findViewById(R.id.timezone_row);
		bindExtraToRow("TIMEZONE",findViewById(R.id.timezone_text),timezoneRow);

		LinearLayoutCompat descriptionRow = findViewById(R.id.description_row);
		bindExtraToRow("DESCRIPTION", findViewById(R.id.description_text), descriptionRow);

		Button syllabus = findViewById(R.id.syllabus);
		Button website = findViewById(R.id.website);
		Button materials = findViewById(R.id.materials);

		// Must run after bindExtraToRow has filled the locations text, because that text is what
		// gets split into link segments.
		String text = (String) locationsTextView.getText();
		String[] separated = text.split(",");
		SpannableString ss = new SpannableString(text);
		int startIndexOfLink = 0;
		// Span bounds follow the raw segments. For "A, B" the segments are "A" and " B": the first
		// span covers 0 to 1, the index then skips the comma to 2, and the second span covers 2 to
		// 4. That second span includes the leading space, while the lookup and the map extra use
		// the trimmed name.
		for (final String segment : separated) {
			int endIndexOfLink = segment.length() + startIndexOfLink;
			if(MapLocationHelper.hasLocation(getApplicationContext(),String.valueOf(segment.trim()))) {
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(@NonNull View view) {
						Intent intent = new Intent(getApplicationContext(),MelvonorMapDetail.class);
						intent.putExtra("LOCATIONS",String.valueOf(segment.trim()));
						startActivity(intent);
					}
				};
				ss.removeSpan(ss);
				ss.setSpan(clickableSpan, startIndexOfLink, endIndexOfLink, 0);
			}
			// skip the comma separator
			startIndexOfLink = endIndexOfLink+1;
		}
		// The SPANNABLE buffer keeps the spans, and LinkMovementMethod routes taps to their
		// onClick.
		locationsTextView.setText(ss, TextView.BufferType.SPANNABLE);
		locationsTextView.setMovementMethod(LinkMovementMethod.getInstance());

		// Each button is hidden when its extra is missing or blank after trimming; otherwise a tap
		// uses the trimmed value.
		if(getIntent().hasExtra("SYLLABUS")){
			String syllabusText = getIntent().getStringExtra("SYLLABUS").trim();

			if(!syllabusText.isEmpty()){
				syllabus.setOnClickListener(v -> showSyllabus(syllabusText));
			}else{
				syllabus.setVisibility(View.GONE);
			}
		}else{
			syllabus.setVisibility(View.GONE);
		}

		if(getIntent().hasExtra("WEBSITE")){
			String websiteText = getIntent().getStringExtra("WEBSITE").trim();

			if(!websiteText.isEmpty()){
				website.setOnClickListener(v -> openWebPage(websiteText,"WEBSITE"));
			}else{
				website.setVisibility(View.GONE);
			}
		}else{
			website.setVisibility(View.GONE);
		}

		if(getIntent().hasExtra("MATERIALS")){
			String materialsText = getIntent().getStringExtra("MATERIALS").trim();

			if(!materialsText.isEmpty()){
				materials.setOnClickListener(v -> openWebPage(materialsText,"MATERIALS"));
			}else{
				materials.setVisibility(View.GONE);
			}
		}else{
			materials.setVisibility(View.GONE);
		}

		//load campus image
		String imageUrl;

		// The theme's primary color, used only as the placeholder in the landscape branch.
		ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this,
				DimensionUtils.getThemeColor(this,R.attr.colorPrimary))
		);

		if(!isLandscape) {
			// Empty when the extra is missing. The id picks the campus icon from Config, which is
			// shown as the placeholder while the header image loads.
			String campusId = "";
			if (getIntent().hasExtra("CAMPUS_ID")) {
				campusId = getIntent().getStringExtra("CAMPUS_ID");
			}
			new ImageLoader(this, getImageUrl())
				.loadIntoTargetWithTransformAndPlaceholder(ImageLoader.TargetFactory.createDrawableTarget(
					this,
					findHeaderImage(),
					checkLandscape(),
					Integer.MIN_VALUE
				),new GlideImageTarget(
					getApplicationContext(),
					Integer.MIN_VALUE),
					ContextCompat.getDrawable(getApplicationContext(), ((Config) getApplicationContext()).getCampusIcon(campusId)));
		}else{
			imageUrl = getImageUrl();
			// Landscape first loads an empty URL, so only the color placeholder shows. After 500
			// ms it loads the real image into the same header view.
			new ImageLoader(this, "")
				.loadIntoTargetWithPlaceholder(ImageLoader.TargetFactory.createDrawableTarget(
					this,
					headerImage,
					checkLandscape(),
					Integer.MIN_VALUE),colorDrawable
				);
			new Handler().postDelayed(() -> {
				new ImageLoader(this,imageUrl)
					.loadIntoTargetWithPlaceholder(ImageLoader.TargetFactory.createDrawableTarget
						(this,
							headerImage,
							checkLandscape(),
							Integer.MIN_VALUE)
						,colorDrawable
					);
				ViewCompat.setTransitionName(findHeaderImage(), getString(R.string.animation_scrolling_activity_img));
			},500);
		}

		// Set here for both orientations; the landscape branch sets it again after its delayed
		// load.
		ViewCompat.setTransitionName(findHeaderImage(), getString(R.string.animation_scrolling_activity_img));
	}

	@SuppressLint("InflateParams")
	private void showSyllabus(String syllabusId) {

		// Not cancelable, so the user waits until onFailure or onResponse cancels it.
		AlertDialog progressDialog = new AlertDialog.Builder(this)
			.setView(R.layout.loading_layout)
			.setCancelable(false)
			.create();

		progressDialog.show();

		// Uses the base URL resolved for the empty key and a plain OkHttpClient built on each
		// call, not the NetworkUtils client.
		String baseUrl = new AppConfigHandler().resolveKey("");
		OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

		Retrofit retrofit = new Retrofit.Builder()
			.client(okHttpBuilder.build())
			.baseUrl(baseUrl)
			.addConverterFactory(GsonConverterFactory.create())
			.build();

		Urls urls = retrofit.create(Urls.class);
		// The login token stored for "planning" goes in the header, and the syllabus id becomes
		// the path segment.
		urls.getSyllabus(SessionPrefs.getLoginToken(this, "planning"), syllabusId).enqueue(new Callback<SyllabusModel>() {


			// Field of the callback, built when the request is enqueued and used only by
			// onResponse.
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PlanningDetailActivity.this);


			@Override
			public void onFailure(Call<SyllabusModel> call, Throwable t) {
				progressDialog.cancel();
				// Shows the throwable's message in a dialog without a title.
				final AlertDialog alertDialog = new AlertDialog.Builder(PlanningDetailActivity.this)
					.setMessage(t.getMessage())
					.setNeutralButton(android.R.string.ok, (dialog1, id) -> dialog1.dismiss())
					.create();
				alertDialog.show();
			}

			@Override
			public void onResponse(Call<SyllabusModel> call, Response<SyllabusModel> response) {
				progressDialog.cancel();
				if(response.isSuccessful()) {
					// An empty response text and an error status both show the no-syllabus
					// message.
					if (response.body().getResponse().isEmpty()) {
						alertBuilder.setMessage(getString(R.string.no_syllabus));
					} else {
						alertBuilder.setMessage(response.body().getResponse());
					}
				}else{
					alertBuilder.setMessage(getString(R.string.no_syllabus));
				}

				AlertDialog alertDialog = alertBuilder.setTitle(getString(R.string.action_syllabus))
								.setNeutralButton(android.R.string.ok, (dialog1, id) -> dialog1.dismiss())
								.create();
				alertDialog.show();

				// Make the textview clickable. Must be called after show()
				((TextView)alertDialog.findViewById(android.R.id.message)).setAutoLinkMask(Linkify.ALL);
				((TextView)alertDialog.findViewById(android.R.id.message)).setText(((TextView)alertDialog.findViewById(android.R.id.message)).getText());
			}
		});
	}

	private void openWebPage(String url, String page) {


		AlertDialog progressDialog = new AlertDialog.Builder(this)
			.setView(R.layout.loading_layout)
			.setCancelable(false)
			.create();

		progressDialog.show();

		String baseUrl = new AppConfigHandler().resolveKey("");
		OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

		Retrofit retrofit = new Retrofit.Builder()
									.client(okHttpBuilder.build())
									.baseUrl(baseUrl)
									.addConverterFactory(GsonConverterFactory.create())
									.build();
		Urls urls = retrofit.create(Urls.class);
		// The url argument is sent as the url query parameter; the reply supplies the address to
		// open and the headers to pass on.
		urls.getCallWebView(SessionPrefs.getLoginToken(this, "planning"), url).enqueue(new Callback<WebViewEndpoint>() {

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PlanningDetailActivity.this);

			@Override
			public void onFailure(Call<WebViewEndpoint> call, Throwable t) {
				progressDialog.cancel();
				alertBuilder.setMessage(getString(R.string.webview_error))
								.setNeutralButton(android.R.string.ok, (dialog1, id) -> dialog1.dismiss())
								.create().show();
			}

			@Override
			public void onResponse(Call<WebViewEndpoint> call, Response<WebViewEndpoint> response) {
				progressDialog.cancel();
				// Opens the page only when the body is present and the returned URL is valid;
				// otherwise it shows the same error dialog as onFailure.
				if(response.isSuccessful() && response.body() != null && URLUtil.isValidUrl(response.body().getResponse().getUrl())) {
					Intent intent = new Intent(getApplicationContext(), WebviewPlanning.class);

					// WebviewPlanning reads this map back from MAP and stores each value as a
					// cookie for the URL.
					intent.putExtra("MAP", (Serializable) response.body().getResponse().getHeaders());
					intent.putExtra("URL", response.body().getResponse().getUrl());

					if(page.equals("MATERIALS")){
						// TITLE holds a string resource id, which is read back with getIntExtra.
						intent.putExtra("TITLE", R.string.action_materials);
					}else{
						intent.putExtra("TITLE", R.string.action_website);
					}

					// Needed because the activity is started from the application context, not
					// from this activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
				}else{
					alertBuilder.setMessage(getString(R.string.webview_error))
									.setNeutralButton(android.R.string.ok, (dialog1, id) -> dialog1.dismiss())
									.create().show();
				}
			}
		});
	}

	@Override
	public int getLayoutResId(){
		return R.layout.activity_detail_planning;
	}

}

/*
 * Shows one directory contact that the launching Intent passes under "DATA". It fills the name,
 * company, department, title, address, phone and email rows, then, when the contact has a uid and
 * the directory feature is enabled, fetches a fresher copy from the server and draws the screen
 * again. The phone and email rows are copied into phoneNumbers and emailAddresses, which the call,
 * mail, copy and add-to-contacts handlers read by index. Bookmarks are a list of DirectoryResponse
 * kept in a CacheStore under "bookmarks"; each add, remove and update reads the whole list and
 * writes it back, and isBookmarked picks the menu icon. The choice dialogs share selectedIndex and
 * dialogOkButton, so OK stays disabled until the user picks an item.
 */
package com.melvonor.melvonor.endpoint.directory;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.BaseActivity;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.directory.adapter.DirectoryResponse;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.ImageHelper;
import com.melvonor.melvonor.utils.navigation.MapLocationHelper;
import com.melvonor.appschov2.essec.R;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registered in onCreate as the click listener for the phone, mail and map buttons and the address
 * text, and as the long-click listener for the address text.
 */
public class DetailDirectoryActivity extends BaseActivity  implements View.OnClickListener,View.OnLongClickListener {

    private transient AppCompatImageView pictureView;
    private transient AppCompatTextView nameView;
    private transient AppCompatTextView companyView;
    private transient AppCompatTextView departmentView;
    private transient AppCompatTextView titleView;
    private transient LinearLayoutCompat phoneContainer;
    private transient LinearLayoutCompat mailContainer;
    private transient AppCompatTextView addressView;
    private transient Button dialogOkButton;
    private transient SwipeRefreshLayout swipeRefresh;
    /**
     * The contact on screen. It is set from the Intent extra in onCreate and replaced by a
     * successful server response. The bookmark methods find its stored copy by uid.
     */
    private transient DirectoryResponse contact;
    /**
     * Read by onCreateOptionsMenu to choose between the filled and the outlined bookmark icon.
     * Only addBookmark and removeBookmark flip it after onCreate.
     */
    private transient boolean isBookmarked;
    /**
     * A one-element array, so the dialog lambdas can write to it. The mail, phone and copy dialogs
     * share it, and it holds the index of the item the user last checked.
     */
    private final int[] selectedIndex = new int[1];
    private transient LinearLayoutCompat phoneCard;
    private transient LinearLayoutCompat mailCard;

    /**
     * Values of the shown phone rows, in display order. setPhoneRows replaces this list only when
     * it gets a non-empty list, so handlers check that phoneCard is visible before reading index
     * 0.
     */
    private ArrayList<String> phoneNumbers = new ArrayList<>();
    private ArrayList<String> emailAddresses = new ArrayList<>();
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.address:
            case R.id.map_button:
                // The text shown in addressView is passed to MapLocationHelper as the place name
                // to open.
                String locationName = (String) addressView.getText();

                MapLocationHelper.openLocation(DetailDirectoryActivity.this, locationName);
                break;
            case R.id.mail_button:
                // setEmailRows makes the mail card visible only after adding at least one address,
                // so emailAddresses.get(0) below always has an element.
                if(mailCard.getVisibility() == View.VISIBLE) {
                    // With two or more addresses the user picks one in a single-choice dialog;
                    // with exactly one, the compose screen opens at once.
                    if(emailAddresses.size() > 1){
                        final CharSequence[] emailsArray = emailAddresses.toArray(new CharSequence[emailAddresses.size()]);
                        // -1: no item is checked until the user picks one
                        AlertDialog mailDialog  = new AlertDialog.Builder(this)
                                .setTitle(R.string.select_mail)
                                .setSingleChoiceItems( emailsArray, -1, (dialogInterface, i) -> {
                                    // Stores the checked row and enables OK. dialogOkButton is
                                    // assigned after show(), before the user can tap a row.
                                    selectedIndex[0] = i;
                                    dialogOkButton.setEnabled(true);

                                })
                                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                                    // OK is disabled until a row is checked, so selectedIndex
                                    // holds a choice from this dialog by the time this runs.
                                    String  text = emailAddresses.get(selectedIndex[0]);
                                    // ACTION_SENDTO with a mailto: URI limits the chooser to apps
                                    // that handle email. Uri.fromParts encodes the address as the
                                    // scheme-specific part.
                                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                            "mailto", text, null));
                                    startActivity(Intent.createChooser( intent, getApplicationContext().getString(R.string.email)));
                                }).setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {

                                }).create();
                        mailDialog.show();
                        // The dialog creates its positive button only during show(), so it is
                        // fetched and disabled here. It is kept in a field so the choice listener
                        // can enable it.
                        dialogOkButton = mailDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        dialogOkButton.setEnabled(false);
                    }
                    else {
                        // Exactly one address, so no dialog is needed.
                        String mail = emailAddresses.get(0);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", mail, null));
                        startActivity(Intent.createChooser( intent, getApplicationContext().getString(R.string.email)));
                    }

                }
                break;
            case R.id.phone_button:
                // The phone card is shown only when setPhoneRows added at least one number, which
                // keeps phoneNumbers.get(0) in range.
                if(phoneCard.getVisibility() == View.VISIBLE ) {
                    if(phoneNumbers.size() > 1){

                        final CharSequence[] phoneNumbersArray = phoneNumbers.toArray(new CharSequence[phoneNumbers.size()]);

                        // Same pattern as the mail dialog. OK opens the dialer with a tel: URI for
                        // the checked number; ACTION_DIAL only fills in the dialer and does not
                        // place the call.
                        AlertDialog phoneDialog  = new AlertDialog.Builder(this)
                                .setTitle(R.string.select_number)
                                .setSingleChoiceItems( phoneNumbersArray, -1, (dialogInterface, i) -> {
                                    selectedIndex[0] = i;
                                    dialogOkButton.setEnabled(true);

                                })
                                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumbers.get(selectedIndex[0])))))
                                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {

                                }).create();
                        phoneDialog.show();
                        dialogOkButton = phoneDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        dialogOkButton.setEnabled(false);
                    }
                    else {
                        String number = phoneNumbers.get(0);
                        // Exactly one number: the dialer opens with it at once.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
                    }
                }

                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((Config) getApplicationContext()).applyActivityTheme(this);
        // The activity theme is applied just before this call, so the views inflated here use it.
        setContentView(R.layout.detail_directory);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);


        // getSupportActionBar can return null, so the up-arrow settings are applied only when an
        // action bar exists.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        setTitle(R.string.directory_contact);
        pictureView = findViewById(R.id.picture_detail);
        nameView = findViewById(R.id.name_detail);
        companyView = findViewById(R.id.company_detail);
        departmentView = findViewById(R.id.department_detail);
        titleView = findViewById(R.id.title_detail);
        phoneContainer = findViewById(R.id.phone_number);
        mailContainer = findViewById(R.id.mail_1);
        addressView = findViewById(R.id.address);
        swipeRefresh = findViewById(R.id.swipe_to_refresh);
        //to set only if there exist details
        LinearLayoutCompat phone = findViewById(R.id.phone_button);
        LinearLayoutCompat mail = findViewById(R.id.mail_button);
        LinearLayoutCompat map = findViewById(R.id.map_button);
        phoneCard = findViewById(R.id.card_phone);
        mailCard = findViewById(R.id.card_mail);

        phone.setOnClickListener(this);
        mail.setOnClickListener(this);
        map.setOnClickListener(this);
        LinearLayoutCompat mapCard = findViewById(R.id.card_map);
        // A tap on the address opens the map; a long press goes to onLongClick, which copies it.
        addressView.setOnClickListener(this);
        addressView.setOnLongClickListener(this);
        // Every call below reads contact, so the launching Intent must carry a serializable
        // DirectoryResponse under "DATA".
        if(getIntent().hasExtra("DATA")) {
            contact = (DirectoryResponse) getIntent().getSerializableExtra("DATA");
        }

        // Here the text view is also its own card and no button is passed, so a blank value hides
        // just that text view.
        setTextRow(contact.getName(), nameView, nameView, null);
        setTextRow(contact.getCompany(), companyView,companyView, null);
        setTextRow(contact.getDepartment(), departmentView,departmentView , null);
        setTextRow(contact.getTitle(), titleView,titleView , null);
        setPhoneRows(contact.getPhone(), phoneContainer, phoneCard, phone);
        setEmailRows(contact.getEmail(), mailContainer, mailCard, mail);

        // For the address, the card is the map card and the button is the map button, so a blank
        // address hides both.
        setTextRow( contact.getAddress(),addressView,mapCard , map);


        String imageUrl;

        // A non-empty picture path is turned into an authenticated URL. Otherwise an empty URL is
        // passed, with the same profile_default drawable and border.
        if (contact.getPicture() != null && !contact.getPicture().isEmpty()) {
            imageUrl = contact.getPicture();
            // The 2 dp border is converted to pixels for the screen density and then cut to an
            // int. For example, a density of 3.0 gives 6 px.
            new ImageLoader(getApplicationContext(), ImageHelper.getAuthenticatedUrl(getApplicationContext(), imageUrl))
                    .loadWithBorder(pictureView, R.drawable.profile_default, (int) DimensionUtils.dpToPx(getResources(), 2.0F), Color.WHITE);

        } else {
            imageUrl = "";
            new ImageLoader(getApplicationContext(), imageUrl)
                    .loadWithBorder(pictureView, R.drawable.profile_default, (int) DimensionUtils.dpToPx(getResources(), 2.0F), Color.WHITE);

        }
        // Computed here so that onCreateOptionsMenu, which Android calls after onCreate, shows the
        // right bookmark icon.
        isBookmarked = isBookmarkedContact();
        AppConfigHandler handler = new AppConfigHandler();
        // The base URL and the OkHttp client are both built for the "directory" key, so the
        // request below goes to the configured directory endpoint.
        String endpoint = handler.resolve(DetailDirectoryActivity.this, "directory");
        OkHttpClient client = NetworkUtils.createClient(getApplicationContext().getApplicationContext(), "directory");
        // The refresh runs only for a contact with a non-empty uid when directory config is
        // enabled. Otherwise the screen keeps only the Intent data.
        if(!contact.getUid().isEmpty() && AppConfigHandler.isEnabled()) {

            // Posted to the view's queue so the colors and the spinner are applied after the
            // layout pass.
            swipeRefresh.post(() -> {
                // The spinner colors come from the theme's colorPrimary and colorAccent
                // attributes.
                if (AccessController.getContext() != null) {
                    swipeRefresh.setColorSchemeResources(DimensionUtils.getThemeColor(this, R.attr.colorPrimary), DimensionUtils.getThemeColor(this, R.attr.colorAccent));
                }
                swipeRefresh.setRefreshing(true);
            });

            // A Retrofit instance with a Gson converter is built for this one call. The uid and
            // the stored id token are sent, and enqueue runs the request asynchronously, so
            // onCreate returns before it completes.
            new Retrofit.Builder().baseUrl(endpoint).addConverterFactory(GsonConverterFactory.create()).client(client).build().create(EndpointInterface.class)
                    .getSimpleDirectory(contact.getUid(), SessionPrefs.getIdToken(getApplicationContext()))
                    .enqueue((new Callback<SimpleDirectoryResponse>() {
                        @Override
                        public void onFailure(Call<SimpleDirectoryResponse> call, Throwable t) {
                            // On failure the spinner stops and pull-to-refresh is disabled,
                            // leaving the Intent data on screen.
                            swipeRefresh.post(() -> {
                                swipeRefresh.setRefreshing(false);
                                swipeRefresh.setEnabled(false);
                            });

                        }

                        @Override
                        public void onResponse(Call<SimpleDirectoryResponse> call, Response<SimpleDirectoryResponse> response) {
                            // The spinner is stopped before the success check, so error status
                            // codes also end the refresh.
                            swipeRefresh.post(() -> {
                                swipeRefresh.setRefreshing(false);
                                swipeRefresh.setEnabled(false);
                            });
                            // Only a successful response with a non-null payload replaces contact.
                            // Otherwise the current data stays.
                            if(response.isSuccessful() && response.body().getResponse() != null) {
                                // The old picture path is kept so the image is reloaded only when
                                // it changed.
                                String previousImage = contact.getPicture();
                                contact = response.body().getResponse();
                                // If this contact is bookmarked, its stored copy is replaced with
                                // the refreshed data so the bookmark list stays current.
                                if(isBookmarkedContact()){
                                    updateBookmark();
                                }
                                // A changed picture is reloaded. An empty new path is passed as ""
                                // rather than being turned into an authenticated URL.
                                if(!previousImage.equals(contact.getPicture())){
                                    new ImageLoader(getApplicationContext(), contact.getPicture().isEmpty() ? "" : ImageHelper.getAuthenticatedUrl(getApplicationContext(), contact.getPicture()))
                                            .loadWithBorder(pictureView, R.drawable.profile_default, (int) DimensionUtils.dpToPx(getResources(), 2.0F), Color.WHITE);
                                }

                                // Every row is drawn again from the refreshed contact. Rows whose
                                // new value is blank or empty are hidden, with their cards and
                                // buttons.
                                setTextRow(contact.getName(), nameView, nameView, null);
                                setTextRow(contact.getCompany(), companyView,companyView, null);
                                setTextRow(contact.getDepartment(), departmentView,departmentView , null);
                                setTextRow(contact.getTitle(), titleView,titleView , null);
                                setTextRow( contact.getAddress(),addressView,mapCard , map);
                                setPhoneRows(contact.getPhone(), phoneContainer,phoneCard, phone);
                                setEmailRows(contact.getEmail(), mailContainer,mailCard, mail);
                            }
                        }
                    }));
        }
    }

    /**
     * Reads the stored list, appends the current contact and writes the whole list back. It does
     * not check for an existing entry with the same uid; the menu handler calls it only while
     * isBookmarked is false.
     */
    private void addBookmark(){

        Type type = new TypeToken<List<DirectoryResponse>>() {}.getType();
        ArrayList<DirectoryResponse> bookmarked = null;
        try {
            bookmarked = (ArrayList<DirectoryResponse>) new CacheStore(getApplicationContext(), "bookmarks", true).read("bookmarks",
                    type);

        } catch (IOException e) {
            // A failed read is logged and leaves the list null, which is replaced with an empty
            // list below.
            e.printStackTrace();
        }

        if(bookmarked == null){

            bookmarked = new ArrayList<>();
        }
        bookmarked.add(contact);
        // The flag is set before the write, so it stays true even if the write below fails.
        isBookmarked = true;
        try {
            type = new TypeToken<ArrayList<DirectoryResponse>>() {}.getType();

            // The full list, not just the new entry, is written back under the "bookmarks" key.
            new CacheStore(getApplicationContext(), "bookmarks", true).write("bookmarks",bookmarked, type,true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the stored list for an entry whose uid equals the current contact's uid. Returns false
     * when the store is empty, missing or cannot be read.
     */
    private boolean isBookmarkedContact(){
        boolean isBookmark = false;

        Type type = new TypeToken<List<DirectoryResponse>>() {}.getType();
        ArrayList<DirectoryResponse> bookmarked = null;
        try {
            bookmarked = (ArrayList<DirectoryResponse>) new CacheStore(getApplicationContext(), "bookmarks", true).read("bookmarks",
                    type);

        } catch (IOException e) {
            e.printStackTrace();
        }

        if(bookmarked == null){
            bookmarked = new ArrayList<>();
        }
        if(!bookmarked.isEmpty()){
            for (DirectoryResponse contacts: bookmarked) {
                if(contacts.getUid().equals(contact.getUid()))
                {
                    isBookmark = true;
                    break;
                }
            }
        }

        return isBookmark;
    }

    /**
     * Removes the first stored entry whose uid matches the current contact and writes the list
     * back.
     */
    private void removeBookmark(){
        Type type = new TypeToken<List<DirectoryResponse>>() {}.getType();
        ArrayList<DirectoryResponse> bookmarked = null;
        try {
            bookmarked = (ArrayList<DirectoryResponse>) new CacheStore(getApplicationContext(), "bookmarks", true).read("bookmarks",
                    type);

        } catch (IOException e) {
            e.printStackTrace();
        }
        if(bookmarked == null){
            bookmarked = new ArrayList<>();
        }
        if(!bookmarked.isEmpty()) {
            for (DirectoryResponse contacts : bookmarked) {
                if (contacts.getUid().equals(contact.getUid())) {
                    // The loop breaks right after the remove. Going on with the for-each iterator
                    // after changing the list would throw ConcurrentModificationException.
                    bookmarked.remove(contacts);
                    break;
                }
            }
        }
        // Cleared whether or not a matching entry was found.
        isBookmarked = false;
        try {
            type = new TypeToken<ArrayList<DirectoryResponse>>() {}.getType();

            new CacheStore(getApplicationContext(), "bookmarks", true).write("bookmarks",bookmarked, type,true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stored entry that has the same uid with the refreshed contact, at the same
     * index, so the list order is kept. When nothing matches, the unchanged list is still written
     * back.
     */
    private void updateBookmark(){
        Type type = new TypeToken<List<DirectoryResponse>>() {}.getType();
        ArrayList<DirectoryResponse> bookmarked = null;
        try {
            bookmarked = (ArrayList<DirectoryResponse>) new CacheStore(getApplicationContext(), "bookmarks", true).read("bookmarks",
                    type);

        } catch (IOException e) {
            e.printStackTrace();
        }
        if(bookmarked == null){
            bookmarked = new ArrayList<>();
        }

        if(!bookmarked.isEmpty()) {
            for (int i = 0; i <bookmarked.size() ; i++) {
                if(bookmarked.get(i).getUid().equals(contact.getUid())){
                    bookmarked.set(i,contact);
                    break;
                }
            }
        }

        try {
            type = new TypeToken<ArrayList<DirectoryResponse>>() {}.getType();

            new CacheStore(getApplicationContext(), "bookmarks", true).write("bookmarks",bookmarked, type,true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_directory, menu);

        MenuItem menuItem = menu.findItem(R.id.action_add);
        Drawable addicon = getDrawable(R.drawable.ic_add_black_24dp);
        Drawable tempIcon = DrawableCompat.wrap(addicon);
        DrawableCompat.setTint(tempIcon, Color.WHITE);
        menuItem.setIcon(addicon);

        MenuItem bookmarkMenuItem = menu.findItem(R.id.action_bookmark);
        if (isBookmarked) {
            Drawable bookmarkicon = getDrawable(R.drawable.ic_bookmark_black_24dp);
            Drawable tempBookMarkicon = DrawableCompat.wrap(bookmarkicon);
            DrawableCompat.setTint(tempBookMarkicon, Color.WHITE);
            bookmarkMenuItem.setIcon(bookmarkicon);
        }
        else {
            bookmarkMenuItem.setIcon(R.drawable.ic_bookmark_border_white_24dp);
        }



        return true;
    }
    @Override
    public boolean onLongClick( View view) {
      boolean isMultiple = false;
      CharSequence[] data = {};
        String itemClicked = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.copy);
            switch(view.getId()){
                case R.id.linear_detail:
                    // Like the click handlers, this reads index 0 only when the phone card is
                    // visible, which means the list is non-empty.
                    if (phoneCard.getVisibility() == View.VISIBLE) {
                        if(phoneNumbers.size() > 1){
                            data = phoneNumbers.toArray(new CharSequence[phoneNumbers.size()]);
                            isMultiple = true;
                        }
                        else {
                            itemClicked = phoneNumbers.get(0);
                        }
                    }
                    break;
                case R.id.address:
                    itemClicked = (String) addressView.getText();
                    break;
                case R.id.card_mail:
                    if(mailCard.getVisibility() == View.VISIBLE){
                        if( emailAddresses.size() > 1) {
                             data = emailAddresses.toArray(new CharSequence[emailAddresses.size()]);
                             isMultiple = true;
                        }
                        else {
                            itemClicked = emailAddresses.get(0);
                        }
                    }
                    break;

            }
            // Final copies, so the dialog lambdas below can capture them.
            final boolean finalIsMultiple = isMultiple;
            final CharSequence[] finalData = data;
            final String finalItemCLicked = itemClicked;

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Several values: a single-choice dialog opens with OK disabled until a row is checked,
        // and OK copies the checked value under the label "contact".
        if (finalIsMultiple) {
            builder.setSingleChoiceItems(finalData, -1, (dialogInterface, i) -> {
                selectedIndex[0] = i;
                dialogOkButton.setEnabled(true);

            })
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                        Toast.makeText(DetailDirectoryActivity.this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
                        if (clipboard != null) {
                            ClipData clip = ClipData.newPlainText("contact", finalData[selectedIndex[0]]);
                            clipboard.setPrimaryClip(clip);
                        }
                        }).setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            dialogOkButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            dialogOkButton.setEnabled(false);
        }
        else {
            // A single value is copied at once and the toast is shown.
            Toast.makeText(DetailDirectoryActivity.this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("contact", finalItemCLicked);
                clipboard.setPrimaryClip(clip);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_bookmark) {

            // Not yet bookmarked: the icon becomes the white-tinted filled bookmark, then the
            // contact is stored. Otherwise the stored entry is removed and the outlined icon
            // returns.
            if (!isBookmarked) {
                Drawable bookmarkicon = getDrawable(R.drawable.ic_bookmark_black_24dp);
                Drawable tempIcon = DrawableCompat.wrap(bookmarkicon);
                DrawableCompat.setTint(tempIcon, Color.WHITE);
                item.setIcon(bookmarkicon);
                Toast.makeText(DetailDirectoryActivity.this, getString(R.string.add_to_bookmark), Toast.LENGTH_SHORT).show();
                addBookmark();

            } else {
                removeBookmark();
                Toast.makeText(DetailDirectoryActivity.this, getString(R.string.removed_from_bookmark), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_bookmark_border_white_24dp);
            }
        }

        if(item.getItemId() == R.id.action_add) {
            // The name is read from nameView, which setTextRow filled from contact.getName().
            CharSequence display_name = nameView.getText();

            // ACTION_INSERT with the RawContacts content type opens the contacts app's new-contact
            // form with the extras below filled in.
            Intent saveInDeviceIntent = new Intent(Intent.ACTION_INSERT);
            saveInDeviceIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            saveInDeviceIntent.putExtra(ContactsContract.Intents.Insert.NAME, display_name)
                    .putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getCompany())
                    .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getTitle());

            // Only the first two numbers are passed: the first as a work number and the second as
            // "other". A third or later number is not added.
            if (phoneCard.getVisibility() == View.VISIBLE) {
                if(phoneNumbers.size() > 1){
                    saveInDeviceIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumbers.get(0))
                            .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                    saveInDeviceIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phoneNumbers.get(1))
                            .putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                }
                else{
                    saveInDeviceIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumbers.get(0))
                            .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                }


            }

            // Email follows the phone rule: the first address as work, the second as "other", and
            // any more are left out.
            if (mailCard.getVisibility() == View.VISIBLE) {
                if(emailAddresses.size() > 1){
                    saveInDeviceIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailAddresses.get(0))
                            .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
                                    ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                    saveInDeviceIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, emailAddresses.get(1))
                            .putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,
                                    ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
                }
                else {
                    saveInDeviceIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailAddresses.get(0))
                            .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
                                    ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                }

            }

            startActivity(saveInDeviceIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This method will handle the layout setup and adapting of the View instances to show data of type PhoneResponse
     *
     * @param phoneNumbers A list with all the {@link DirectoryResponse.PhoneResponse} responses from the endpoint that will be shown
     * @param container    The {@link LinearLayoutCompat} that contains all the views
     */
    private void setPhoneRows(ArrayList<DirectoryResponse.PhoneResponse> phoneNumbers, LinearLayoutCompat container, View card, LinearLayoutCompat phoneButton) {
        // An empty list hides the card and the button. It leaves the container's old rows and
        // this.phoneNumbers as they were.
        if (!phoneNumbers.isEmpty()) {
            container.removeAllViews();
            // A fresh list replaces the old one, so the field mirrors exactly the rows built in
            // this pass.
            this.phoneNumbers = new ArrayList<>();
            boolean firstIteration = true;
            for (DirectoryResponse.PhoneResponse response : phoneNumbers) {
                // Inflated with attachToRoot false so the container's layout params apply, and
                // then added explicitly at the end of the loop.
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.row_information_directory, container, false);

                AppCompatTextView label = view.findViewById(R.id.label);
                AppCompatTextView value = view.findViewById(R.id.value);

                label.setText(response.getLabel(getApplicationContext()));

                value.setText(response.getValue());

                LinearLayoutCompat rowInfo = view.findViewById(R.id.row_info);

                this.phoneNumbers.add(response.getValue());
                // Only the first row shows the phone icon, so a group of numbers has one icon at
                // its top.
                if (firstIteration) {
                    AppCompatImageView icon = view.findViewById(R.id.icon_phone);
                    icon.setImageResource(R.drawable.ic_phone_black_24dp);
                    icon.setVisibility(View.VISIBLE);
                    firstIteration = false;
                }

                // Each row's listeners capture their own response, so a tap dials that row's
                // number and a long press copies it, with no dialog.
                rowInfo.setOnClickListener(view1 -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + response.getValue()))));
                rowInfo.setOnLongClickListener(view1 -> {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                    Toast.makeText(getApplicationContext(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText("contact", response.getValue());
                        clipboard.setPrimaryClip(clip);
                    }
                    return true;
                });


                container.addView(view);
            }
            // Requests a redraw after the rows have changed, then shows the card and, if one was
            // passed, the button.
            container.invalidate();
            card.setVisibility(View.VISIBLE);
            if (phoneButton!=null){
                phoneButton.setVisibility(View.VISIBLE);
            }
        } else {
            card.setVisibility(View.GONE);
            if (phoneButton!=null){
                phoneButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This method will show a single text value, or hide its card and button when the value is blank
     *
     * @param value The value that will be shown in the {@link AppCompatTextView}
     * @param view  The {@link AppCompatTextView} where the data will be placed
     * @param card  this is the main element that carries on all information relative to type of detail which will be set
     * @param button the button that triggers intent for calling, opening map or mail
     */
    private void setTextRow(String value, AppCompatTextView view, View card, LinearLayoutCompat button) {
        // The value is trimmed first, so a value of only spaces counts as blank. For example, "  "
        // trims to length 0, and the card and button are hidden.
        if (value.trim().length() > 0) {
            if (!view.getText().equals(value)) {
                view.setText(value);
            }
            card.setVisibility(View.VISIBLE);
            if (button!=null){
                button.setVisibility(View.VISIBLE);
            }
        } else {
            // With no button, as for the name, company, department and title rows, only the card
            // is hidden.
            card.setVisibility(View.GONE);
            if (button!=null){
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This method will handle the layout setup and adapting of the View instances to show data of type EmailResponse
     *
     * @param emailAddresses A list with all the {@link DirectoryResponse.EmailResponse} responses from the endpoint that will be shown
     * @param container    The {@link LinearLayoutCompat} that contains all the views
     * @param emailButton    The {@link LinearLayoutCompat} button that triggers the intent for mail intent
     */
    private void setEmailRows(ArrayList<DirectoryResponse.EmailResponse> emailAddresses, LinearLayoutCompat container, View card, LinearLayoutCompat emailButton) {
        // Works like setPhoneRows: an empty list hides the card and button and keeps the previous
        // emailAddresses.
        if (!emailAddresses.isEmpty()) {
            container.removeAllViews();
            this.emailAddresses = new ArrayList<>();
            boolean firstIteration = true;
            for (DirectoryResponse.EmailResponse response : emailAddresses) {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.row_information_directory, container, false);

                AppCompatTextView label = view.findViewById(R.id.label);
                AppCompatTextView value = view.findViewById(R.id.value);

                label.setText(response.getLabel(getApplicationContext()));

                value.setText(response.getValue());

                LinearLayoutCompat rowInfo = view.findViewById(R.id.row_info);

                this.emailAddresses.add(response.getValue());
                if (firstIteration) {
                    // The shared row layout names its icon view icon_phone. The mail drawable is
                    // set on it for the first email row.
                    AppCompatImageView icon = view.findViewById(R.id.icon_phone);
                    icon.setImageResource(R.drawable.ic_mail_black_24dp);
                    icon.setVisibility(View.VISIBLE);
                    firstIteration = false;
                }

                // Tapping a row opens the email chooser for that row's address only, with no
                // selection dialog.
                rowInfo.setOnClickListener(view1 -> {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", response.getValue(), null)
                    );


                    startActivity(Intent.createChooser(
                            intent, getApplicationContext().getString(R.string.email)
                    ));
                });

                // A long press copies that row's address under the label "contact" and shows the
                // copied toast.
                rowInfo.setOnLongClickListener(view1 -> {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                    Toast.makeText(getApplicationContext(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText("contact", response.getValue());
                        clipboard.setPrimaryClip(clip);
                    }
                    return true;
                });


                container.addView(view);
            }
            container.invalidate();
            card.setVisibility(View.VISIBLE);
            if(emailButton != null) {
                emailButton.setVisibility(View.VISIBLE);
            }
        } else {
            card.setVisibility(View.GONE);
            if(emailButton != null) {
                emailButton.setVisibility(View.GONE);
            }

        }
    }
}

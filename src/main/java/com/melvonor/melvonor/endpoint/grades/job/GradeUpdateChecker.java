/*
 * Checks the grades server for changes and raises a notification when something is new.
 * fetchGrades makes a blocking Retrofit call with the session's login and token, then passes the
 * parsed years to applyGrades along with the caller's local years. applyGrades sorts both trees by
 * name and walks them in step, first by years, then modules, then subjects. The walk fills four
 * shared lists with additions and changed marks. When any list is non-empty, it builds one
 * notification, stores a copy in the cached notification center list and sends it.
 */
package com.melvonor.melvonor.endpoint.grades.job;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.grades.parser.GradeModules;
import com.melvonor.melvonor.endpoint.grades.parser.GradeObject;
import com.melvonor.melvonor.endpoint.grades.parser.GradeSubjects;
import com.melvonor.melvonor.endpoint.grades.parser.GradeYear;
import com.melvonor.melvonor.endpoint.grades.parser.MapObjectDeserializer;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.notificationcenter.adapter.NotificationCenterModel;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.GradesKey;
import com.melvonor.melvonor.utils.notification.NotificationModel;
import com.melvonor.melvonor.utils.notification.NotificationSender;
import com.melvonor.appschov2.essec.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GradeUpdateChecker extends ContextWrapper {

    /**
     * Set by applyGrades and read by the compare methods. These are the same list objects that the
     * caller and the parsed response hold, so sortAll reorders them in place.
     */
    private List<GradeYear> localYears;
    private List<GradeYear> remoteYears;
    /**
     * Results of the walk: compareYears and compareModules record names, and compareSubjects
     * records the remote subject objects. They are only ever appended to, so entries from one
     * applyGrades call remain for any later call on the same instance.
     */
    List<String> addedYears = new ArrayList<>();
    List<String> addedModules = new ArrayList<>();
    List<GradeSubjects> addedSubjects = new ArrayList<>();
    List<GradeSubjects> updatedSubjects = new ArrayList<>();
    /**
     * Serves as both the notification id and the PendingIntent request code. Under
     * FLAG_UPDATE_CURRENT, an existing DialogActivity PendingIntent with this code gets the newest
     * extras.
     */
    private static final Integer notificationId = 0;

    public GradeUpdateChecker(final Context base) {
        super(base);
    }

    /**
     * execute runs the request synchronously, so this blocks the calling thread and on Android
     * must not run on the main thread. Nothing is compared when the response is unsuccessful or
     * localYears is empty. I/O and runtime failures are only printed, so a failed check sends no
     * notification.
     */
    public void fetchGrades(List<GradeYear> localYears) {

        OkHttpClient client;

        GsonBuilder builder = new GsonBuilder();
        // The grades payload nests keyed JSON objects rather than arrays, so GradeObject is built
        // by MapObjectDeserializer instead of by Gson reflection.
        builder.registerTypeAdapter(GradeObject.class, new MapObjectDeserializer());
        Gson gson = builder.create();

        AppConfigHandler appConfigHandler = new AppConfigHandler();
        String baseUrl = appConfigHandler.resolveKey("grades");

        client = NetworkUtils.createClient(getApplicationContext(), "grades");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // The last argument is the configured grades base URL with "grades" appended.
        Call<GradeObject> getGrades = retrofit.create(EndpointInterface.class).getGrades(SessionPrefs.getLogin(this),
                SessionPrefs.getLoginToken(this, "grades"), SessionPrefs.defaultValue(),
                appConfigHandler.resolveKey("grades") + "grades");


        try {
            Response<GradeObject> response;
            response = getGrades.execute();
            if (response.isSuccessful() && !localYears.isEmpty()) {
                applyGrades(localYears, response.body());
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Can also be called directly with an already parsed GradeObject. An absent response becomes
     * an empty remote list through getResponse, which records nothing as added. At most one
     * notification goes out per call, whichever of the four lists are non-empty.
     */
    public void applyGrades(List<GradeYear> localYears, GradeObject remoteObject) {

        remoteYears = remoteObject.getResponse();
        this.localYears = localYears;
        // Without local years there is no baseline, so nothing is compared; only entries left from
        // an earlier call could then trigger a notification.
        if (!localYears.isEmpty()) {
            sortAll();
            compareYears(0, 0);
        }

        if (!addedYears.isEmpty() || !addedModules.isEmpty() || !addedSubjects.isEmpty() || !updatedSubjects.isEmpty()) {
            ObjectGradeUpdate objectGradeUpdate = new ObjectGradeUpdate(addedYears, addedModules, addedSubjects, updatedSubjects);
            NotificationSender notificationSender = new NotificationSender(this);
            notificationSender.send(buildNotification(objectGradeUpdate));
        }
    }

    /**
     * All three comparators use String.compareTo, which is case-sensitive and orders by UTF-16
     * code unit, so "Zeta" sorts before "alpha". The compare methods use the same compareTo to
     * decide which side is behind, so the two must stay in agreement.
     */
    private Comparator<? super GradeSubjects> subjectComparator =
            (subjects, subjects1) -> subjects.getTitle().compareTo(subjects1.getTitle());

    private Comparator<? super GradeModules> moduleComparator =
            (modules, modules1) -> modules.getNameModule().compareTo(modules1.getNameModule());

    private Comparator<? super GradeYear> yearComparator =
            (year, year1) -> year.getName().compareTo(year1.getName());

    /**
     * The merge in the compare methods finds matches only if every level is sorted by the key it
     * compares, so this must run first. A null modules or subjects list yields a fresh empty list
     * from its getter, so nothing stored is sorted there.
     */
    private void sortAll() {
        Collections.sort(remoteYears, yearComparator);
        Collections.sort(localYears, yearComparator);
        for (GradeYear yearOrder : remoteYears) {
            Collections.sort(yearOrder.getModules(), moduleComparator);
            for (GradeModules modulesOrder : yearOrder.getModules()) {
                Collections.sort(modulesOrder.getSubjectses(), subjectComparator);
            }
        }
        for (GradeYear yearOrder : localYears) {
            Collections.sort(yearOrder.getModules(), moduleComparator);
            for (GradeModules modulesOrder : yearOrder.getModules()) {
                Collections.sort(modulesOrder.getSubjectses(), subjectComparator);
            }
        }
    }

    // Walks both sorted lists in step, collecting remote entries that are missing or differ locally
    private void compareYears(int i, int j) {

        // Each step recurses once, so the stack depth grows with the combined length of the two
        // lists.
        if (i < localYears.size() && j < remoteYears.size()) {
            // Both lists are sorted by name, so the smaller name is the one missing on the other
            // side. Example: local [A, C] and remote [A, B, C] record B, then compare C with C.
            int order = localYears.get(i).getName().compareTo(remoteYears.get(j).getName());
            if (order > 0) {
                addedYears.add(remoteYears.get(j).getName());
                compareYears(i, j + 1);
            } else if (order < 0) {
                compareYears(i + 1, j);
            } else {
                // Names match, so the modules of the paired years are compared before both indexes
                // move on.
                compareModules(localYears.get(i).getModules(), 0, remoteYears.get(j).getModules(), 0);
                compareYears(i + 1, j + 1);
            }
        } else if (j < remoteYears.size()){
            for (GradeYear y :
                    j == remoteYears.size() - 1 ? Collections.singletonList(remoteYears.get(j)) :  remoteYears.subList(j, remoteYears.size())) {
                addedYears.add(y.getName());
            }
        }
    }

    /**
     * Same merge as compareYears, one level down, over the modules of one pair of equally named
     * years. A recorded module name carries no year with it.
     */
    private void compareModules(List<GradeModules> localModules, int i, List<GradeModules> remoteModules, int j) {

        if (i < localModules.size() && j < remoteModules.size()) {
            int order = localModules.get(i).getNameModule().compareTo(remoteModules.get(j).getNameModule());
            if (order > 0) {
                addedModules.add(remoteModules.get(j).getNameModule());
                compareModules(localModules, i, remoteModules, j + 1);
            } else if (order < 0) {
                compareModules(localModules, i + 1, remoteModules, j);
            } else {
                // Modules match, so their subjects are compared.
                compareSubjects(localModules.get(i).getSubjectses(), 0, remoteModules.get(j).getSubjectses(), 0);
                compareModules(localModules, i + 1, remoteModules, j + 1);
            }
        } else if (j < remoteModules.size()){
            for (GradeModules m :
                    j == remoteModules.size() - 1 ? Collections.singletonList(remoteModules.get(j)) :  remoteModules.subList(j, remoteModules.size())) {
                addedModules.add(m.getNameModule());
            }
        }
    }

    /**
     * Subjects pair by title, both lists being sorted by title. A subject only the remote side has
     * goes to addedSubjects, a differing mark to updatedSubjects. Missing marks on both sides
     * compare equal.
     */
    private void compareSubjects(List<GradeSubjects> localSubjects, int i, List<GradeSubjects> remoteSubjects, int j) {

        if (i < localSubjects.size() && j < remoteSubjects.size()) {
            int order = localSubjects.get(i).getTitle().compareTo(remoteSubjects.get(j).getTitle());
            if (order > 0) {
                addedSubjects.add(remoteSubjects.get(j));
                compareSubjects(localSubjects, i, remoteSubjects, j + 1);
            } else if (order < 0) {
                compareSubjects(localSubjects, i + 1, remoteSubjects, j);
            } else {
                // getMark turns null into "", so this call cannot fail on a missing mark. Only the
                // mark is compared, so a changed date, type or comment alone records nothing.
                if (!localSubjects.get(i).getMark().equals(remoteSubjects.get(j).getMark())) {
                    updatedSubjects.add(remoteSubjects.get(j));
                }
                compareSubjects(localSubjects, i + 1, remoteSubjects, j + 1);
            }
        } else if (j < remoteSubjects.size()){
            // Every remaining remote subject is added as an object, not a name.
            for (GradeSubjects s:
                    j == remoteSubjects.size() - 1 ? Collections.singletonList(remoteSubjects.get(j)) :  remoteSubjects.subList(j, remoteSubjects.size())) {
                addedSubjects.add(s);
            }
        }
    }

    /**
     * Prepends an entry matching the sent notification to the cached notification center history,
     * which is kept newest first and capped at 30 entries.
     */
    private void saveNotification(ObjectGradeUpdate objectGradeUpdate, String notificationTitle, String notificationContent) {

        Type listType = new TypeToken<List<NotificationCenterModel>>() {}.getType();

        ArrayList<NotificationCenterModel> notificationCenterModelsList = null;

        try {
            notificationCenterModelsList = new CacheStore(getApplicationContext(),
                    "notification_center", true)
                    .read("notification_center", listType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing cache and a failed read both start from an empty list, so the write below then
        // replaces whatever was stored with this single entry.
        if (notificationCenterModelsList == null) {
            notificationCenterModelsList = new ArrayList<>();
        }

        // The tag holds the whole update serialized as JSON, and the date is the current time in
        // epoch milliseconds.
        NotificationCenterModel notificationCenterModel = new NotificationCenterModel()
                .setType(GradesKey.getKey())
                .setDate(Calendar.getInstance().getTimeInMillis())
                .setTitle(notificationTitle)
                .setDescription(notificationContent)
                .setTag(new Gson().toJson(objectGradeUpdate));

        notificationCenterModelsList.add(0, notificationCenterModel);

        try {
            // Only the first 30 entries are written: with 30 stored, the new entry makes 31 and
            // the oldest is dropped.
            new CacheStore(getApplicationContext(), "notification_center", true)
                    .write("notification_center",
                            notificationCenterModelsList.subList(0, Math.min(notificationCenterModelsList.size(), 30)),
                            new TypeToken<ArrayList<NotificationCenterModel>>() {}.getType(), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides filling the model, this stores the notification center entry as a side effect,
     * before applyGrades sends the notification.
     */
    private NotificationModel buildNotification(ObjectGradeUpdate objectGradeUpdate) {
        NotificationModel notificationModel = new NotificationModel();

        notificationModel.setId(notificationId);
        notificationModel.setObject(objectGradeUpdate);

        String notificationTitle = getString(R.string.grades_updated_title);
        notificationModel.setTitle(notificationTitle);

        String notificationContent = getString(R.string.grades_updated_message);
        notificationModel.setContent(notificationContent);

        int drawable;
        // The vector icon is used from API 24 (N) up, and the raster icon below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            drawable = R.drawable.ic_school_white_vector_24dp;
        } else {
            drawable = R.drawable.ic_school_white_24dp;
        }
        notificationModel.setDrawable(drawable);

        Intent intent = new Intent(this, DialogActivity.class);
        // The update object is attached under the grades key for DialogActivity to read.
        intent.putExtra(GradesKey.getKey(), objectGradeUpdate);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationModel.setPendingIntent(pendingIntent);

        notificationModel.setType("");

        notificationModel.setChannelId(getString(R.string.action_grades));
        notificationModel.setChannelName(getString(R.string.action_grades));
        notificationModel.setRecordCountly(getString(R.string.countly_notification_grades));

        saveNotification(objectGradeUpdate, notificationTitle, notificationContent);

        return notificationModel;
    }
}

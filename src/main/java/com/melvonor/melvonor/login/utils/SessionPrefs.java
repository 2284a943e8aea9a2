package com.melvonor.melvonor.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArraySet;

import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.config.RoleEndpoints;
import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class SessionPrefs {
    /** User's login, password and login token **/
    private static final String SHARED_PREF_LOGIN = "PREF_LOGIN";
    private static final String PREF_LOGIN_LOGIN = "PREF_LOGIN_LOGIN";
    private static final String PREF_LOGIN_PASSWORD = "PREF_LOGIN_PASSWORD";
    private static final String SHARED_PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";

    /** User gets his firstname, lastname, program and picture when first logging in **/
    private static final String SHARED_PREF_NAME = "PREF_USER";
    private static final String PREF_USER_FIRSTNAME = "PREF_USER_FIRSTNAME";
    private static final String PREF_USER_LASTNAME = "PREF_USER_LASTNAME";
    private static final String PREF_USER_PROGRAM = "PREF_USER_PROGRAM";
    private static final String PREF_USER_CAMPUS = "PREF_USER_CAMPUS";
    private static final String PREF_USER_SCHOOL = "PREF_USER_SCHOOL";
    private static final String PREF_USER_PICTURE = "PREF_USER_PICTURE";

    /** User gets his token when first logging in **/
    private static final String SHARED_PREF_ID_TOKEN = "PREF_USER";
    private static final String PREF_USER_ID_TOKEN = "PREF_USER_ID_TOKEN";
    private static final String PREF_USER_SERVER_ID = "PREF_USER_SERVER_ID";

    /** FCM **/
    private static final String SHARED_PREF_FCM = "PREF_FCM";
    private static final String PREF_FCM_GROUPS = "PREF_FCM_GROUPS";
    private static final String PROFILES = "PROFILES";

    /** CGUs acceptance **/
    private static final String PREFERENCES_CGU = "CGU";
    private static final String VERSION_CODE = "VERSION_CODE";

    /**
     * Cleaning up app data in shared preferences and in the cache
     * @param context is the application context
     */
    public static void clearCache(Context context) {
        SharedPreferences prefCGU = context.getSharedPreferences(PREFERENCES_CGU, Context.MODE_PRIVATE);
        prefCGU.edit().clear().apply();
        new Thread(() -> Glide.get(context).clearDiskCache()).start();
        File[] files = context.getApplicationContext().getCacheDir().listFiles((dir, name) -> RoleEndpoints.getTabNames().contains(name));
        for (File file : files) {
            DimensionUtils.deleteFile(file);
        }
    }

    /**
     * Wipe shared preferences
     */
    public static void clearLogin(Context context) {
        SharedPreferences prefLogin = context.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        prefLogin.edit().clear().apply();
    }

    /**
     * Wipe shared preferences
     */
    public static void clearUser(Context context) {
        SharedPreferences prefUser = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefUser.edit().clear().apply();
    }

    /**
     * Look into preferences storage to get the user's campus
     *
     * @param context is the application context
     * @return user's campus
     */
    public static String getCampus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString(PREF_USER_CAMPUS, defaultValue());
    }

    /**
     * Look into preferences storage to get the user's firstname
     *
     * @param context is the application context
     * @return user's firstname
     */
    public static String getFirstname(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString(PREF_USER_FIRSTNAME, defaultValue());
    }

    /**
     * Look into preferences storage to get the user's id token
     *
     * @param context is the application context
     * @return user's id token
     */
    public static String getIdToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_ID_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString(PREF_USER_ID_TOKEN, defaultValue());
    }

    /**
     * Look into preferences storage to get the user's login
     *
     * @param context is the application context
     * @return user's login
     */
    public static String getLogin(Context context) {
        SharedPreferences prefLogin = context.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        return prefLogin.getString(PREF_LOGIN_LOGIN, defaultValue());
    }

    /**
     * Look into preferences storage to get the user's lastname
     *
     * @param context is the application context
     * @return user's lastname
     */
    public static String getLastname(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString(PREF_USER_LASTNAME, defaultValue());
    }

    /**
     * Look into preferences storage to get the user's login token
     *
     * @param context is the application context
     * @return user's login token
     */
    public static String getLoginToken(Context context, String login) {
        SharedPreferences prefLoginToken = context.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        return prefLoginToken.getString(SHARED_PREF_LOGIN_TOKEN, defaultValue());
    }

    /**
     * Look into preferences storage to get the user's password
     *
     * @param context is the application context
     * @return user's password
     */
    public static String getPassword(Context context) {
        SharedPreferences prefLogin = context.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        return prefLogin.getString(PREF_LOGIN_PASSWORD, defaultValue());
    }

    /**
     * Look into preferences storage to get the user's picture
     *
     * @param context is the application context
     * @return user's picture
     */
    public static String getPicture(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString(PREF_USER_PICTURE, "header");
    }

    /**
     * Look into preferences storage to get the user's profiles
     *
     * @param context is the application context
     * @return user's profiles
     */
    public static Set<String> getProfiles(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getStringSet(PROFILES, new HashSet<>());
    }

    /**
     * Look into preferences storage to get the user's program
     *
     * @param context is the application context
     * @return user's program
     */
    public static String getProgram(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString(PREF_USER_PROGRAM, defaultValue());
    }

    /**
     * Look into preferences storage to check state; shows if the user is logged in
     *
     * @param context is the application context
     * @return boolean signifying whether the user is logged in
     */
    public static boolean isLoggedIn(Context context) {
        return !getFirstname(context).isEmpty() || !getLoginToken(context, null).isEmpty();
    }

    /**
     * Saving campus in shared preferences
     *
     * @param context is the application context
     * @param campus is the retrieved campus from the api
     */
    public static void saveCampus(Context context, String campus) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_USER_CAMPUS, campus);
        editor.apply();
    }

    /**
     * Saving id token in shared preferences
     *
     * @param context is the application context
     * @param idToken is the retrieved idToken from the api
     */
    public static void saveIdToken(Context context, String idToken) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_USER_ID_TOKEN, idToken);
        editor.apply();
    }

    /**
     * Saving login token in shared preferences
     *
     * @param context is the application context
     * @param token is the user's login token
     */
    public static void saveLoginToken(Context context, String token) {
        SharedPreferences prefLogin = context.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefLogin.edit();
        editor.putString(SHARED_PREF_LOGIN_TOKEN, token);
        editor.apply();
    }

    /**
     * Saving school in shared preferences
     *
     * @param context is the application context
     * @param school is the retrieved school from the api
     */
    public static void saveSchool(Context context, String school) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_USER_SCHOOL, school);
        editor.apply();
    }

    /**
     * Saving server id in shared preferences
     *
     * @param context is the application context
     * @param serverId is the retrieved server id from the api
     */
    public static void saveServerId(Context context, String serverId) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_USER_SERVER_ID, serverId);
        editor.apply();
    }

    /**
     * Saving user credentials in shared preferences
     *
     * @param context is the application context
     * @param login is the user's login
     * @param password is the user's password
     */
    public static void saveCredentials(Context context, String login, String password) {
        SharedPreferences prefLogin = context.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefLogin.edit();
        editor.putString(PREF_LOGIN_LOGIN, login);
        editor.putString(PREF_LOGIN_PASSWORD, password);
        editor.apply();
    }

    /**
     * Saving user details in shared preferences
     *
     * @param context is the application context
     * @param firstname is the retrieved firstname from the api
     * @param lastname is the retrieved lastname from the api
     * @param program is the retrieved program from the api
     * @param picture is the user's picture url
     */
    public static void saveUserDetails(Context context, String firstname, String lastname, String program, String picture) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_USER_FIRSTNAME, firstname);
        editor.putString(PREF_USER_LASTNAME, lastname);
        editor.putString(PREF_USER_PROGRAM, program);
        editor.putString(PREF_USER_PICTURE, picture);
        editor.apply();
    }

    /**
     * Saving user profiles in shared preferences
     *
     * @param context is the application context
     * @param profiles are the user's profiles
     */
    public static void saveProfiles(Context context, Set<String> profiles) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(PROFILES, profiles);
        editor.apply();
    }

    /**
     * Saving user groups in shared preferences
     *
     * @param context is the application context
     * @param groups are the user's groups
     */
    public static void subscribeGroups(Context context, Set<String> groups) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_FCM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(PREF_FCM_GROUPS, groups);
        editor.apply();
        // Reads the Firebase configuration of strings_firebase.xml, where no provider did it yet
        FirebaseApp.initializeApp(context);
        for (String group : groups) {
            FirebaseMessaging.getInstance().subscribeToTopic("android-essec-" + group);
        }
    }

    /**
     * Unsubscribing user from groups in shared preferences
     *
     * @param context is the application context
     */
    public static void unsubscribeGroups(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_FCM, Context.MODE_PRIVATE);
        Set<String> groups = preferences.getStringSet(PREF_FCM_GROUPS, new ArraySet<>(0));
        FirebaseApp.initializeApp(context);
        for (String group : groups) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("android-essec-" + group);
        }
        preferences.edit().clear().apply();
    }

    /**
     * Saving app version code
     *
     * @param context is the application context
     * @param versionCode is the version code to store
     */
    public static void saveVersionCode(Context context, int versionCode) {
        SharedPreferences prefCGU = context.getSharedPreferences(PREFERENCES_CGU, Context.MODE_PRIVATE);
        prefCGU.edit().putInt(VERSION_CODE, versionCode).apply();
    }

    /**
     * Getting app version code
     *
     * @param context is the application context
     * @return int for version code
     */
    public static int getVersionCode(Context context) {
        SharedPreferences prefCGU = context.getSharedPreferences(PREFERENCES_CGU, Context.MODE_PRIVATE);
        return (prefCGU.getInt(VERSION_CODE, Integer.MIN_VALUE));
    }

    public static String defaultValue() {
        return "";
    }
}

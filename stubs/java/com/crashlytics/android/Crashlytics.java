/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which no registry reached
 * here serves. Config only creates it as a Fabric kit; it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}

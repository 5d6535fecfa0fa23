// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, Fabric crash reporting), which no
// Maven registry serves. Plain stand-in: it collects and sends no crash reports.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

// Stand-in for the Crashlytics kit of Fabric: crashes are left to Android's own handler and log.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

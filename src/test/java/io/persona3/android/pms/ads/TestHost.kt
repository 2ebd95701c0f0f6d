package io.persona3.android.pms.ads

import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host app's manifest meta-data, which Robolectric takes from the application's info. */
fun setManifestMetaData(apiKey: String, environment: String) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        .applicationInfo!!.metaData = Bundle().apply {
        putString("io.persona3.android.pms.ads.API_KEY", apiKey)
        putString("io.persona3.android.pms.ads.ENVIRONMENT", environment)
    }
}

/** Runs the paused main looper, where Volley and Dispatchers.Main deliver, until [done] holds. */
fun idleUntil(timeoutMillis: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Runs the paused main looper for [millis] of real time, for work that should send nothing. */
fun idleFor(millis: Long) {
    val end = System.currentTimeMillis() + millis
    idleUntil { System.currentTimeMillis() >= end }
}

/*
 * Reads the app's API key and environment from the manifest meta-data and stores them in
 * process-wide companion properties. Other code reads PersonaAdSDK.apiKey and
 * PersonaAdSDK.environment directly, so initialize must run first and must find both meta-data
 * entries. Calling initialize again with valid meta-data overwrites both values.
 */
package io.persona3.android.pms.ads

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import io.persona3.android.pms.ads.models.Environment

class PersonaAdSDK {
    companion object {
        lateinit var apiKey: String
        lateinit var environment: Environment

        fun initialize(
            context: Context
        ) {
            // From API 33 (TIRAMISU) on, the flags go through the ApplicationInfoFlags overload;
            // older versions use the deprecated Int overload. Both pass GET_META_DATA so that
            // metaData is filled in.
            val metaData: Bundle? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                ).metaData
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                ).metaData
            }

            // These locals shadow the companion properties of the same name, which is why the
            // assignments below qualify them with PersonaAdSDK.
            val apiKey = metaData?.getString("io.persona3.android.pms.ads.API_KEY")
            val environment = metaData?.getString("io.persona3.android.pms.ads.ENVIRONMENT")

            // Both keys are required; if either, or the whole meta-data, is missing nothing is
            // assigned, and reading the lateinit properties later throws.
            if (apiKey != null && environment != null) {
                // Environment is set before apiKey, so if Environment.fromString throws, apiKey is
                // left unassigned as well.
                PersonaAdSDK.environment =
                    Environment.fromString(environment)
                PersonaAdSDK.apiKey = apiKey
            }
        }
    }
}

/*
 * Checks that PersonaAdSDK.initialize reads the API key and environment from the host's manifest
 * meta-data, which setManifestMetaData writes before each call.
 */
package io.persona3.android.pms.ads

import android.app.Application
import io.persona3.android.pms.ads.models.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PersonaAdSDKTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun initializeReadsKeyAndEnvironmentFromManifest() {
        // The mixed-case "Production" must still give PRODUCTION.
        setManifestMetaData("key-1", "Production")
        PersonaAdSDK.initialize(app)
        assertEquals("key-1", PersonaAdSDK.apiKey)
        assertEquals(Environment.PRODUCTION, PersonaAdSDK.environment)
    }

    @Test
    fun unknownEnvironmentThrows() {
        // A name that matches no Environment value must make initialize throw.
        setManifestMetaData("key-1", "staging")
        assertThrows(IllegalArgumentException::class.java) { PersonaAdSDK.initialize(app) }
    }
}

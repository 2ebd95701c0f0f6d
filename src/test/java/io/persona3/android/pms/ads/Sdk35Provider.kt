package io.persona3.android.pms.ads

import org.robolectric.internal.dependency.DependencyResolver
import org.robolectric.pluginapi.Sdk
import org.robolectric.plugins.DefaultSdkProvider
import java.util.TreeMap

/**
 * Robolectric's SDKs, up to 35. On Java 21 or newer Robolectric takes the newest SDK that it knows (37)
 * for the compile-time framework resources that `Robolectric.buildAttributeSet` reads, and that jar is
 * not in the build; SDK 35's is. Registered in META-INF/services.
 */
class Sdk35Provider(dependencyResolver: DependencyResolver) : DefaultSdkProvider(dependencyResolver) {
    override fun populateSdks(knownSdks: TreeMap<Int, Sdk>) {
        super.populateSdks(knownSdks)
        knownSdks.tailMap(36).clear()
    }
}

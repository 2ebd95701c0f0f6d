/*
 * Lists the two deployment environments and parses their names without regard to case.
 */
package io.persona3.android.pms.ads.models

enum class Environment {
    DEVELOPMENT,
    PRODUCTION;

    companion object {
        fun fromString(value: String): Environment {
            // "Production" and "PRODUCTION" both map to PRODUCTION. Any other text throws
            // IllegalArgumentException.
            return when (value.lowercase()) {
                "development" -> DEVELOPMENT
                "production" -> PRODUCTION
                else -> throw IllegalArgumentException("Invalid environment: $value")
            }
        }
    }
}

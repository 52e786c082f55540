/*
 * Holds device, build and locale attributes and turns them into a JSONObject for analytics.
 * toJsonObject first hands this instance to the AnalyticsTracker taken from Koin. It then reads
 * every non-static field by reflection, optionally renames each one through the short-key table,
 * applies per-field rules, and can append the stored username. With short keys, any field missing
 * from the table is left out entirely.
 */
package com.cysadex.analytics

import max.AnalyticsTracker
import org.koin.core.component.KoinComponent
import max.PpsDataStore
import max.TaggedLogger
import java.lang.reflect.Modifier
import org.json.JSONObject

class AnalyticsEnvironment : KoinComponent
{
    var language: String? = null
    var sipUserAgent: String? = null
    var product: String? = null
    var version: String? = null
    var dev_build: Int = 0
    var host: String? = null
    var cust: String? = null
    var osVersion: String? = null
    var device: String? = null
    var manufacturer: String? = null
    var carrierBrand: String? = null
    var model: String? = null
    var timezone: Float = 0f
    var os: String? = null
    var phoneType: String? = null
    var usingCDAP: Boolean = false
    var sslEnabled: Boolean = false
    var buildTime: Long = 0
    var screenReader: Boolean? = null
    var deviceId: String? = null

    // Serialises every instance field by reflection, optionally under its short key
    fun toJsonObject(includeDN: Boolean, includeScreenReader: Boolean, useShortMapping: Boolean): JSONObject =
        getKoin().get<AnalyticsTracker>().configureEnvironment(this).run {

            // configureEnvironment receives this instance before any field is read. The JSONObject
            // built here, not the run receiver, is what return@run yields.
            with (JSONObject()) {
                for (field in AnalyticsEnvironment::class.java.declaredFields) {
                    try {
                        // Kotlin stores the companion's log and mapping as static fields of this
                        // class, so this check keeps them out of the output.
                        if (!Modifier.isStatic(field.modifiers)) {
                            var name: String? = field.name
                            if (useShortMapping) {
                                // Names absent from the table map to null and are skipped, so only
                                // the fourteen listed fields appear. For example, language,
                                // deviceId and screenReader are dropped.
                                name = mapping[name]
                            }
                            if (name != null) {
                                var value = field.get(this@AnalyticsEnvironment)
                                if ("prd" == name) {
                                    // Reached only with short keys. A product of "MaxAndroid"
                                    // becomes "Max", while a null product fails the cast and is
                                    // logged and omitted.
                                    value = (value as String).replace("Android", "")
                                }
                                if ("screenReader" == name) {
                                    // Only true is ever written: false, null or
                                    // includeScreenReader off drops the key. With short keys this
                                    // branch is never reached.
                                    value = if (value != true || !includeScreenReader) {
                                        null
                                    } else {
                                        true
                                    }
                                }
                                // Null fields are left out rather than written as JSON nulls, and
                                // primitive fields arrive boxed.
                                if (value != null) {
                                    put(name, value)
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        // A failing field is logged and skipped while the loop goes on with the
                        // rest.
                        log.errorWithStack(ex.toString(), ex)
                    }
                }

                if (includeDN) {
                    try {
                        // Added under "dn" whichever key style is used, and only when a username
                        // exists.
                        getKoin().get<PpsDataStore>().getUsername()?.let {
                            put("dn", it)
                        }
                    } catch (ex: Exception) {
                        log.errorWithStack(ex.toString(), ex)
                    }
                }

                return@run this
            }
        }

    companion object {
        private val log = TaggedLogger(AnalyticsEnvironment::class.java)

        private val mapping: HashMap<String, String> = hashMapOf(
            Pair("product", "prd"),
            Pair("version", "v"),
            Pair("dev_build", "dev"),
            Pair("buildTime", "bt"),
            Pair("host", "cpd"),
            Pair("cust", "cpc"),
            Pair("osVersion", "osv"),
            Pair("device", "dv"),
            Pair("manufacturer", "mf"),
            Pair("carrierBrand", "crb"),
            Pair("model", "mod"),
            Pair("timezone", "tz"),
            Pair("os", "os"),
            Pair("phoneType", "pt"))
    }
}

/*
 * Pairs a payload of type T, read from "data", with its "dataType" name and an optional
 * "updateErrors" list that defaults to null.
 */
package com.cysadex.network.si.responses

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SIResponseSIObject<out T>(
    @Json(name = "data")
    val siData: T,
    @Json(name = "dataType")
    val siName: String,
    @Json(name = "updateErrors")
    val updateErrors: List<SIUpdateError>? = null
)

package com.cysadex.network.si.responses;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

import max.CommonUtils;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

/**
 * Generic wrapper around the "data" array. data and errors are taken from the first element only
 * (null when the array is empty); later elements are reachable only through siObjects.
 */
@JsonClass(generateAdapter = true)
public final class SIResponseAllSIObjects<T>
{
    @Json(name = "data")
    public final List<SIResponseSIObject<T>> siObjects;
    
    public final T data;
    public final List<SIUpdateError> errors;
    
    public SIResponseAllSIObjects(final List<SIResponseSIObject<T>> siObjects) {
        // Null is refused. An empty list leaves data and errors null.
        Intrinsics.checkNotNullParameter(siObjects, "siObjects");
        this.siObjects = siObjects;
        final SIResponseSIObject<T> first = CollectionsKt.firstOrNull(siObjects);
        this.data = first == null ? null : first.getSiData();
        this.errors = first == null ? null : first.getUpdateErrors();
    }
    
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // Equality and hash use siObjects alone, since data and errors are derived from it.
        if (other instanceof SIResponseAllSIObjects) {
            // Raw cast: T is not checked, so elements are compared by their own equals.
            final SIResponseAllSIObjects siResponseAllSIObjects = (SIResponseAllSIObjects)other;
            if (Intrinsics.areEqual(this.siObjects, siResponseAllSIObjects.siObjects)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        final List<SIResponseSIObject<T>> siObjects = this.siObjects;
        int hashCode;
        if (siObjects != null) {
            hashCode = siObjects.hashCode();
        }
        else {
            hashCode = 0;
        }
        return hashCode;
    }
    
    @Override
    public String toString() {
        return CommonUtils.newStringBuilder("SIResponseAllSIObjects(siObjects=").append(this.siObjects).append(")")
                .toString();
    }
}

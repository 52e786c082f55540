/*
 * Holds one additional identity string that Moshi maps from the JSON key "Identity", with
 * equality, hashing and the text form all built on that single field.
 */
package com.cysadex.network.si.responses;

import kotlin.jvm.internal.Intrinsics;
import max.CommonUtils;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class SIResponseAdditionalIdentity {
    @Json(name = "Identity")
    public final String identity;

    public SIResponseAdditionalIdentity(final String e164Number) {
        // Throws at construction when the argument is null, so identity is non-null for every
        // instance built through this constructor.
        Intrinsics.checkNotNullParameter(e164Number, "e164Number");
        this.identity = e164Number;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof SIResponseAdditionalIdentity) {
            final SIResponseAdditionalIdentity siResponseAdditionalIdentity = (SIResponseAdditionalIdentity)other;
            if (Intrinsics.areEqual(this.identity, siResponseAdditionalIdentity.identity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: instances with the same identity text hash alike, and a null field would
        // hash to 0.
        final String identity = this.identity;
        int hashCode;
        if (identity != null) {
            hashCode = identity.hashCode();
        }
        else {
            hashCode = 0;
        }
        return hashCode;
    }

    @Override
    public String toString() {
        return CommonUtils.appendTwo(CommonUtils.newStringBuilder("SIResponseAdditionalIdentity(e164Number="),
                this.identity, ")");
    }
}

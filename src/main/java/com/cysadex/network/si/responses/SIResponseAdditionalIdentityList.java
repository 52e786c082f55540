/*
 * Wraps the list Moshi reads from the JSON key "AdditionalIdentity" in a value object whose
 * equality, hash and text form all delegate to that list. Two wrappers compare equal exactly when
 * their lists hold equal identities in the same order.
 */
package com.cysadex.network.si.responses;

import kotlin.jvm.internal.Intrinsics;
import max.CommonUtils;
import java.util.List;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class SIResponseAdditionalIdentityList {
    @Json(name = "AdditionalIdentity")
    public final List<SIResponseAdditionalIdentity> additionalIdentities;

    /**
     * Unlike the element type, the constructor accepts null; equals then treats two null lists as
     * equal, hashCode maps null to 0 and toString prints null.
     */
    public SIResponseAdditionalIdentityList(final List<SIResponseAdditionalIdentity> additionalIdentities) {
        this.additionalIdentities = additionalIdentities;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof SIResponseAdditionalIdentityList) {
            final SIResponseAdditionalIdentityList siResponseAdditionalIdentityList = (SIResponseAdditionalIdentityList)other;
            if (Intrinsics.areEqual(this.additionalIdentities, siResponseAdditionalIdentityList.additionalIdentities)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // List.hashCode folds the element hashes in order, so reordering the same identities
        // changes the hash.
        final List<SIResponseAdditionalIdentity> additionalIdentities = this.additionalIdentities;
        int hashCode;
        if (additionalIdentities != null) {
            hashCode = additionalIdentities.hashCode();
        }
        else {
            hashCode = 0;
        }
        return hashCode;
    }

    @Override
    public String toString() {
        return CommonUtils.newStringBuilder("SIResponseAdditionalIdentityList(additionalIdentities=")
                .append(this.additionalIdentities).append(")").toString();
    }
}

/*
 * Describes one update error as three independent strings, mapped from the JSON keys type, field
 * and resultDetail, any of which may be null. equals, hashCode and toString treat the three fields
 * together as one value, so two errors with the same three strings are interchangeable as map keys
 * or set members.
 */
package com.cysadex.network.si.responses;

import kotlin.jvm.internal.Intrinsics;
import max.CommonUtils;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class SIUpdateError
{
    @Json(name = "field")
    public final String field;
    @Json(name = "resultDetail")
    public final String resultDetail;
    @Json(name = "type")
    public final String type;
    
    public SIUpdateError(final String type, final String field, final String resultDetail) {
        this.type = type;
        this.field = field;
        this.resultDetail = resultDetail;
    }
    
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof SIUpdateError) {
            final SIUpdateError siUpdateError = (SIUpdateError)other;
            // All three fields must match, with two nulls counting as equal; this is the same set
            // of fields hashCode combines, which keeps the two consistent.
            if (Intrinsics.areEqual(this.type, siUpdateError.type) && Intrinsics.areEqual(this.field, siUpdateError.field) && Intrinsics.areEqual(this.resultDetail, siUpdateError.resultDetail)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        final String type = this.type;
        // This variable also serves as the hash of a null resultDetail, which is why it starts at
        // 0 while the other two fields get explicit else branches.
        int hashCode = 0;
        int hashCode2;
        if (type != null) {
            hashCode2 = type.hashCode();
        }
        else {
            hashCode2 = 0;
        }
        final int n = hashCode2 * 31;
        final String field = this.field;
        int hashCode3;
        if (field != null) {
            hashCode3 = field.hashCode();
        }
        else {
            hashCode3 = 0;
        }
        final String resultDetail = this.resultDetail;
        if (resultDetail != null) {
            hashCode = resultDetail.hashCode();
        }
        // Combines as (h(type) * 31 + h(field)) * 31 + h(resultDetail); for field hashes 1, 2 and
        // 3 that gives (31 + 2) * 31 + 3 = 1026.
        return (n + hashCode3) * 31 + hashCode;
    }
    
    @Override
    public String toString() {
        return CommonUtils.appendTwo(CommonUtils.newStringBuilder("SIUpdateError(type=").append(this.type)
                .append(", field=").append(this.field).append(", resultDetail="), this.resultDetail, ")");
    }
}

/*
 * Serializable value object that describes a CRM service by id, display name and URL, with
 * equality, hashing and text form over all three fields.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.io.Serializable;

public final class CrmService implements Serializable {
    public final String id;
    public final String name;
    public final String url;

    /**
     * id and url must be non-null, but name may be null; equals and hashCode treat a null name as
     * a value of its own.
     */
    public CrmService(String id, String name, String url) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(url, "url");
        this.id = id;
        this.name = name;
        this.url = url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CrmService) {
                CrmService crmService = (CrmService) obj;
                if (!Intrinsics.areEqual(this.id, crmService.id) || !Intrinsics.areEqual(this.name, crmService.name) || !Intrinsics.areEqual(this.url, crmService.url)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.id;
        int i = 0;
        // Standard 31-multiplier combine with 0 for null: id hash a, a null name and url hash c
        // give (a*31 + 0)*31 + c.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.name;
        int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.url;
        if (str3 != null) {
            i = str3.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public String toString() {
        // Builds "CRMService(id=7, name=null, url=" and lets CommonUtils.appendTwo add the url and
        // the closing parenthesis.
        StringBuilder builder = CommonUtils.newStringBuilder("CRMService(id=");
        builder.append(this.id);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", url=");
        return CommonUtils.appendTwo(builder, this.url, ")");
    }
}

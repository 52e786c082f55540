/*
 * Immutable value type for a main-screen entry: an id string, title and icon resource ids, and a
 * Tab. equals and hashCode use all four fields, so items built from equal values can stand in for
 * one another as map or set keys, and toString lists the fields in declaration order.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class MainScreenItem {
    public final String itemId;
    public final int titleResId;
    public final int iconResId;
    public final Tab tabEnum;

    public MainScreenItem(String str, int i, int i2, Tab tab) {
        Intrinsics.checkNotNullParameter(str, "itemId");
        Intrinsics.checkNotNullParameter(tab, "tabEnum");
        this.itemId = str;
        this.titleResId = i;
        this.iconResId = i2;
        this.tabEnum = tab;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MainScreenItem)) {
            return false;
        }
        MainScreenItem mainScreenItem = (MainScreenItem) obj;
        return Intrinsics.areEqual(this.itemId, mainScreenItem.itemId) && this.titleResId == mainScreenItem.titleResId && this.iconResId == mainScreenItem.iconResId && Intrinsics.areEqual(this.tabEnum, mainScreenItem.tabEnum);
    }

    @Override
    public int hashCode() {
        String str = this.itemId;
        int i = 0;
        // Combines the fields with multiplier 31; a null field would count as 0, although the
        // constructor rejects nulls. Example: hashes 1, 2, 3 and 4 give ((1*31+2)*31+3)*31+4 =
        // 31810.
        int hashCode = (((((str != null ? str.hashCode() : 0) * 31) + this.titleResId) * 31) + this.iconResId) * 31;
        Tab tab = this.tabEnum;
        if (tab != null) {
            i = tab.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MainScreenItem(itemId=");
        sb.append(this.itemId);
        sb.append(", titleResId=");
        sb.append(this.titleResId);
        sb.append(", iconResId=");
        sb.append(this.iconResId);
        sb.append(", tabEnum=");
        sb.append(this.tabEnum);
        sb.append(")");
        return sb.toString();
    }
}

/*
 * Wraps a regex Matcher and exposes its capture groups as a lazily built list of strings. The list
 * reads from the matcher on each access, with index 0 as the whole match and unmatched groups as
 * empty strings.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import java.util.regex.Matcher;

public final class RegexMatchResult {
    /**
     * Created on the first getGroups call and reused on later calls.
     */
    public List<String> groupValues;
    public final Matcher matcher;

    public RegexMatchResult(Matcher matcher, CharSequence charSequence) {
        Intrinsics.checkNotNullParameter(matcher, "matcher");
        Intrinsics.checkNotNullParameter(charSequence, "input");
        this.matcher = matcher;
    }

    public List<String> getGroups() {
        if (this.groupValues == null) {
            this.groupValues = new AbstractMatchList() {
                @Override
                public Object get(int i) {
                    String group = RegexMatchResult.this.matcher.group(i);
                    // An unmatched optional group makes Matcher.group return null, which is
                    // reported here as an empty string; example: pattern (a)?b on input b gives
                    // [b, empty].
                    return group != null ? group : "";
                }

                @Override
                public final boolean contains(Object obj) {
                    // Only strings can be in the list, so other types return false at once without
                    // a scan.
                    if (obj instanceof String) {
                        return super.contains((String) obj);
                    }
                    return false;
                }

                @Override
                public final int indexOf(Object obj) {
                    if (obj instanceof String) {
                        return super.indexOf((String) obj);
                    }
                    return -1;
                }

                @Override
                public final int lastIndexOf(Object obj) {
                    if (obj instanceof String) {
                        return super.lastIndexOf((String) obj);
                    }
                    return -1;
                }

                @Override
                public int getSize() {
                    // groupCount excludes group 0, so one is added; a pattern with two groups
                    // gives size 3.
                    return RegexMatchResult.this.matcher.groupCount() + 1;
                }
            };
        }
        List<String> list = this.groupValues;
        Intrinsics.checkNotNull(list);
        return list;
    }
}

/*
 * TEXT column definition, with an optional default that is written into SQL as an escaped string
 * literal.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.database.DatabaseUtils;

public final class TextColumn extends ColumnDefinition {

    public final String type;
    public final String defaultValue;

    public TextColumn(String name) {
        super(name);
        Intrinsics.checkNotNullParameter(name, "name");
        type = "TEXT";
        defaultValue = null;
    }

    public TextColumn(String name, String defaultVal) {
        super(name);
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(defaultVal, "defaultVal");
        type = "TEXT";
        // Only this constructor sets hasDefault, and the one-argument form leaves defaultValue
        // null.
        hasDefault = true;
        defaultValue = defaultVal;
    }

    @Override
    public void appendDefault(StringBuilder sb) {
        Intrinsics.checkNotNullParameter(sb, "sb");
        // sqlEscapeString quotes the value and doubles inner single quotes, so it's becomes
        // 'it''s'.
        sb.append(DatabaseUtils.sqlEscapeString(defaultValue));
    }

    @Override
    public String getSqlType() {
        return type;
    }

}

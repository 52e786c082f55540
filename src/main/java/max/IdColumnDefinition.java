package max;

import kotlin.jvm.internal.Intrinsics;

/**
 * The row id column (_id): an INTEGER PRIMARY KEY, so it holds the id SQLite gives each inserted
 * row.
 */
public final class IdColumnDefinition extends ColumnDefinition {
    public IdColumnDefinition(String name) {
        super(name);
    }

    @Override
    public void appendConstraints(StringBuilder sb) {
        Intrinsics.checkNotNullParameter(sb, "sb");
        sb.append(" PRIMARY KEY AUTOINCREMENT");
        super.appendConstraints(sb);
    }

    @Override
    public String getSqlType() {
        return "INTEGER";
    }
}

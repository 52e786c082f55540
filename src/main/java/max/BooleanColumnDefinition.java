/*
 * Describes one boolean table column: its SQL type is INTEGER, and when a default is set it is
 * written as 1 or 0.
 */
package max;

import kotlin.jvm.internal.Intrinsics;

/**
 * A boolean column, stored as INTEGER 1 or 0, optionally with a default.
 */
public final class BooleanColumnDefinition extends ColumnDefinition {
    public final boolean defaultValue;

    public BooleanColumnDefinition(String name) {
        super(name);
        // The one-argument form leaves hasDefault unset, so false here only fills the final field.
        this.defaultValue = false;
    }

    public BooleanColumnDefinition(String name, boolean defaultValue) {
        super(name);
        this.hasDefault = true;
        this.defaultValue = defaultValue;
    }

    @Override
    public void appendDefault(StringBuilder sb) {
        Intrinsics.checkNotNullParameter(sb, "sb");
        // Writes the default as a number, so true gives 1 and false gives 0; the null check above
        // throws first if no builder is passed.
        sb.append(this.defaultValue ? 1 : 0);
    }

    @Override
    public String getSqlType() {
        return "INTEGER";
    }
}

/*
 * Describes an INTEGER table column whose default, when one is given, appendDefault writes as its
 * decimal value.
 */
package max;

import kotlin.jvm.internal.Intrinsics;

/**
 * An INTEGER column, optionally with a numeric default.
 */
public class IntColumnDefinition extends ColumnDefinition {
    public final int defaultValue;

    /**
     * Without a default, hasDefault keeps whatever ColumnDefinition set and defaultValue is just
     * 0.
     */
    public IntColumnDefinition(String name) {
        super(name);
        this.defaultValue = 0;
    }

    public IntColumnDefinition(String name, int defaultValue) {
        super(name);
        this.hasDefault = true;
        this.defaultValue = defaultValue;
    }

    @Override
    public void appendDefault(StringBuilder sb) {
        Intrinsics.checkNotNullParameter(sb, "sb");
        // A default of -5, for example, appends the text -5.
        sb.append(this.defaultValue);
    }

    @Override
    public String getSqlType() {
        return "INTEGER";
    }
}

/*
 * Builds the SQL text for one column: appendTo writes the name, the subclass's getSqlType and then
 * constraint clauses chosen from the boolean flags. Subclasses may override appendDefault to write
 * the value after DEFAULT.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
/* Describes the properties of a column */
public abstract class ColumnDefinition {
    public boolean primaryKey;
    public final String name;
    public boolean notNull;
    public boolean hasDefault;
    public boolean caseSensitive;
    public boolean unique;

    public final void appendTo(StringBuilder sb) {
        Intrinsics.checkNotNullParameter(sb, "sb");
        sb.append(this.name);
        sb.append(" ");
        sb.append(getSqlType());
        appendConstraints(sb);
    }

    public void appendConstraints(StringBuilder sb) {
        Intrinsics.checkNotNullParameter(sb, "sb");
        if (this.notNull) {
            sb.append(" NOT NULL");
        }
        if (this.hasDefault) {
            sb.append(" DEFAULT ");
            appendDefault(sb);
        }
        if (this.unique) {
            sb.append(" UNIQUE");
        }
        // caseSensitive starts true in the constructor, so COLLATE NOCASE appears only once it is
        // cleared. Example: column age of type INTEGER with notNull and unique gives age INTEGER
        // NOT NULL UNIQUE.
        if (!this.caseSensitive) {
            sb.append(" COLLATE NOCASE");
        }
    }

    public void appendDefault(StringBuilder sb) {
        Intrinsics.checkNotNullParameter(sb, "sb");
    }

    public ColumnDefinition(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.caseSensitive = true;
    }

    public abstract String getSqlType();
}

/*
 * Integer column definition that appends a foreign key clause after the parent's constraints, so
 * deleting a referenced row in referencedTable also deletes the rows that point to it.
 */
package max;

public final class ForeignKeyConstraint extends IntColumnDefinition
{
    public final String referencedTable;
    
    @Override
    public void appendConstraints(final StringBuilder sb) {
        super.appendConstraints(sb);
        sb.append(" REFERENCES ");
        sb.append(this.referencedTable);
        sb.append(" ON DELETE CASCADE");
    }
    
    public ForeignKeyConstraint(final String name, final String referencedTable) {
        super(name);
        this.referencedTable = referencedTable;
    }
}

package max;

/**
 * A column of a table.
 */
public interface ColumnBase {
}

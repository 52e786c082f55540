package max;

/**
 * The SQL storage types the column definitions use.
 */
public enum ColumnType {
    INTEGER,
    TEXT
}

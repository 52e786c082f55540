/*
 * Column that also reports its column type.
 */
package max;

public interface TypedColumn extends ColumnBase {
    ColumnType getType();
}

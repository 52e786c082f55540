/*
 * Builds SQL text that creates or drops a named index on a table. addColumn collects columns in
 * call order, the unique flag adds UNIQUE, and toSql puts the column names inside parentheses
 * after the table name.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

public final class IndexBuilder {

  public final String name;
  public final String tableName;
  public final ArrayList<IndexColumn> columns;
  /**
   * False by default, which leaves UNIQUE out; set it directly before calling toSql.
   */
  public boolean unique;

  public IndexBuilder(String name, String tableName) {
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(tableName, "tableName");
    this.name = name;
    this.tableName = tableName;
    this.columns = new ArrayList<>();
  }

  public final IndexBuilder addColumn(IndexColumn column) {
    Intrinsics.checkNotNullParameter(column, "column");
    this.columns.add(column);
    // Returns this so that several columns can be added in one chained expression.
    return this;
  }

  public final String toSql() {
    StringBuilder sb = new StringBuilder("CREATE ");
    if (this.unique) {
      sb.append("UNIQUE ");
    }
    sb.append("INDEX IF NOT EXISTS ");
    sb.append(this.name);
    sb.append(" ON ");
    sb.append(this.tableName);
    sb.append("(");
    int columnCount = this.columns.size();
    for (int i = 0; i < columnCount; i++) {
      sb.append(this.columns.get(i).name);
      // Commas go only between names, not after the last; for example, columns a, b and c give
      // "a,b,c".
      if (i < columnCount - 1) {
        sb.append(",");
      }
    }
    return CommonUtils.appendChecked(sb, ")", "sb.toString()");
  }

  public final String toDropSql() {
    // Uses only the index name, so it drops the index whatever its table or columns.
    StringBuilder newStringBuilder = CommonUtils.newStringBuilder("DROP INDEX IF EXISTS ");
    newStringBuilder.append(this.name);
    return newStringBuilder.toString();
  }
}

package max

import java.util.Hashtable

/**
 * Used to create and drop a table in the database.
 */
class ColumnTable(
        /**
         * The name of the table
         */
        val name: String) {

    /**
     * The columns of the table. The hashtable is so that we don't define the same column more
     * than once.
     */
    val columns = Hashtable<String, ColumnDefinition>()

    /**
     * Add a ColumnDefinition to the table.
     */
    fun addColumn(column: ColumnDefinition): ColumnTable {
        // Columns are keyed by name, so adding a second column with the same name replaces the
        // first. Returning this allows chained calls.
        columns[column.name] = column
        return this
    }

    /**
     * Returns SQL required to create the table in the database.
     */
    fun createSql(): String {
        val sb = StringBuilder("CREATE TABLE ").append(name).append(" (")
        // Hashtable enumeration order is unspecified, so the column order in the statement may
        // differ from the order the columns were added.
        val defs = columns.elements()
        while (defs.hasMoreElements()) {
            val def = defs.nextElement()
            def.appendTo(sb)
            // The comma goes only between definitions. A table with no columns yields "CREATE
            // TABLE name ();".
            if (defs.hasMoreElements()) {
                sb.append(",")
            }
        }
        sb.append(");")
        val sql = sb.toString()
        return sql
    }

    /**
     * Returns SQL required to drop the table in the database.
     */
    fun dropSql(): String {
        // IF EXISTS makes dropping a missing table a no-op rather than an SQL error.
        val sql = "DROP TABLE IF EXISTS " + name
        return sql
    }

    /**
     * Returns the names of the flagged columns.
     */
    fun getFlaggedColumnNames(): Array<String> {
        val names = ArrayList<String>()
        val defs = columns.elements()
        while (defs.hasMoreElements()) {
            val def = defs.nextElement()
            // Flagged means isPrimary. The names come back in the same unspecified enumeration
            // order.
            if (def.primaryKey) {
                names.add(def.name)
            }
        }
        return names.toTypedArray<String>()
    }

    companion object {
        val logger = TaggedLogger(ColumnTable::class.java)
    }
}

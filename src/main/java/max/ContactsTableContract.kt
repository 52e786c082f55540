/*
 * Declares the schema for the contacts table and two single-column indexes on it, as static
 * builders built once in the companion object. Columns are added in this order: id, name,
 * directory number, then dialing code, then type. The directory number is unique and not null, and
 * type defaults to the ON_SWITCH position.
 */
package max

import android.provider.BaseColumns

@Suppress("ConstructorParameterNaming", "PropertyName")
class ContactsTableContract : BaseColumns {

    enum class SwitchState {
        ON_SWITCH,
        OFF_SWITCH;

        /**
         * Mirrors the ordinal, so ON_SWITCH is 0 and OFF_SWITCH is 1; reordering the constants
         * changes the values stored in the type column.
         */
        val position: Int = ordinal
    }

    companion object {
        @JvmField
        val contactsTable: ColumnTable = ColumnTable("BGContactsTable").apply {
            addColumn(IdColumnDefinition("_id"))
            addColumn(TextColumn("name"))
            val directoryNumber = TextColumn("directory_number").apply {
                unique = true
                notNull = true
            }
            // Adds the directory number column and creates the dialing code column
            val dialingCode: ColumnDefinition =
                CommonUtils.addAndCreateXd(this, directoryNumber, "intercom_dialing_code")
            dialingCode.notNull = true
            addColumn(dialingCode)
            // The default value here is ON_SWITCH.position, which is 0.
            val type: ColumnDefinition = IntColumnDefinition("type", SwitchState.ON_SWITCH.position)
            type.notNull = true
            addColumn(type)
        }

        @JvmField
        val contactByE164NumberIndex: IndexBuilder =
            IndexBuilder("ContactByE164NumberIndex", "BGContactsTable").apply {
                // The string must match the column name declared in contactsTable, because the
                // index refers to it only by name.
                addColumn(IndexColumn("directory_number"))
            }

        @JvmField
        val contactByDisplayNameIndex: IndexBuilder =
            IndexBuilder("ContactByDisplayNameIndex", "BGContactsTable").apply {
                addColumn(IndexColumn("name"))
            }
    }
}

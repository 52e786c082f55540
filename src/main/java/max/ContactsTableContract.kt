package max

import android.provider.BaseColumns

@Suppress("ConstructorParameterNaming", "PropertyName")
class ContactsTableContract : BaseColumns {

    enum class SwitchState {
        ON_SWITCH,
        OFF_SWITCH;

        /**
         * Stored in the "type" column, so reordering or inserting constants changes the meaning of
         * existing rows.
         */
        val position: Int = ordinal
    }

    companion object {
        @JvmField
        val contactsTable: TableDefinition = TableDefinition("BGContactsTable").apply {
            addColumn(IdColumnDefinition("_id"))
            addColumn(TextColumn("name"))
            val directoryNumber = TextColumn("directory_number").apply {
                // Unique and indexed below, so two contacts can never share a directory number.
                isUnique = true
                isNotNull = true
            }
            // Adds the directory number column and creates the dialing code column
            val dialingCode: ColumnDefinition =
                Outlines.addColumnAndCreate(this, directoryNumber, "intercom_dialing_code")
            dialingCode.isNotNull = true
            addColumn(dialingCode)
            // New rows default to ON_SWITCH, which is 0.
            val type: ColumnDefinition = IntColumnDefinition("type", SwitchState.ON_SWITCH.position)
            type.isNotNull = true
            addColumn(type)
        }

        @JvmField
        val contactByE164NumberIndex: IndexDefinition =
            IndexDefinition("ContactByE164NumberIndex", "BGContactsTable").apply {
                addIndexedColumn(IndexColumn("directory_number"))
            }

        @JvmField
        val contactByDisplayNameIndex: IndexDefinition =
            IndexDefinition("ContactByDisplayNameIndex", "BGContactsTable").apply {
                addIndexedColumn(IndexColumn("name"))
            }
    }
}

/*
 * Column names requested for contact data rows: row id, raw contact id, mimetype, primary flag and
 * a set of data columns.
 */
package max;

public final class ContactDataProjection {
    public static final String[] PROJECTION = {"_id", "raw_contact_id", "mimetype", "is_primary", "data1", "data2", "data3", "data4", "data7", "data8", "data9", "data10", "data15"};
}

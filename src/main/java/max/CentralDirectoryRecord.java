/*
 * Holds the fields of one zip central directory record; the constructor tags its record type, and
 * toString returns the inherited name.
 */
package max;

public class CentralDirectoryRecord extends AbstractZipRecord {
    public int flags;
    public long lastModified;
    public int compressionMethod;
    public String fileName;
    public byte[] extraField;

    public CentralDirectoryRecord() {
        this.type = RecordType.CENTRAL_DIRECTORY;
    }

    @Override
    public String toString() {
        return name;
    }
}

package max;

/**
 * A group or account a contact belongs to, named by type and name. Two details are equal when
 * both match.
 */
public final class ContactDetail {
    public final String type;
    public final String name;

    public ContactDetail(String type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ContactDetail)) {
            return false;
        }
        ContactDetail detail = (ContactDetail) other;
        return TextUtil.isEqual(type, detail.type) && TextUtil.isEqual(name, detail.name);
    }

    @Override
    public int hashCode() {
        return (type == null ? 0 : type.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
    }
}

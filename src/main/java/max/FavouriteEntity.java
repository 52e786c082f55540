package max;

/**
 * One row of the favourites table. The id is not a constructor argument: 0 means not stored yet,
 * and FavouriteDaoImpl sets it from the row it reads.
 */
public final class FavouriteEntity {
    public int id;
    public final String name;
    public final Long contactId;
    public final String presence;
    public final String lookupUri;
    public final String jid;
    public final boolean isGroupContact;
    public final String groupName;
    public final Long groupId;
    public final Integer presenceLevel;

    public FavouriteEntity(String name, Long contactId, String presence, String lookupUri, String jid,
                           boolean isGroupContact, String groupName, Long groupId, Integer presenceLevel) {
        this.name = name;
        this.contactId = contactId;
        this.presence = presence;
        this.lookupUri = lookupUri;
        this.jid = jid;
        this.isGroupContact = isGroupContact;
        this.groupName = groupName;
        this.groupId = groupId;
        this.presenceLevel = presenceLevel;
    }
}

/*
 * Folder settings for the Trash folder, built with the undelete request and a folder=Trash filter;
 * NONE is null.
 */
package max;

public final class TrashFolderSettings extends FolderSettings {
    public static final TrashFolderSettings NONE = null;
    public static final TaggedLogger LOG = new TaggedLogger(TrashFolderSettings.class);

    public TrashFolderSettings() {
        super(ServiceRequest.ALL_MESSAGES_TO_UNDELETE, "folder=Trash");
    }
}

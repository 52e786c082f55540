/*
 * Holds one shared TaggedLogger tagged with the BaseDialog class.
 */
package max;

public final class LogHolder {
    public static final TaggedLogger LOG = new TaggedLogger(BaseDialog.class);
}

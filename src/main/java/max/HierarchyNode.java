package max;

/**
 * A node in a hierarchy of objects.
 */
public interface HierarchyNode extends Heartbeatable {

    /**
     * @return the parent of this object.
     */
    public Heartbeatable getParent();
}

/*
 * Declares tree nodes that accept visitors, copy themselves and expose names.
 */
package max;

public interface TreeNode extends Annotatable {

    <R, D> R accept(TreeVisitor<R, D> visitor, D data);

    TreeNode asRoot();

    public NodeName getName();

    TreeNode copy();

}

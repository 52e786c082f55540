/*
 * Extends ItemModel with a single query for whether the item is enabled.
 */
package max;

public interface Toggleable extends ItemModel {
   public boolean isEnabled();
}

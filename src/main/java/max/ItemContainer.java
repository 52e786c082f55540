/*
 * Container that also acts as a section list source and exposes its items as a list.
 */
package max;

import java.util.List;

public interface ItemContainer extends BaseContainer, SectionListSource {
   List<ContainerItem> getItems2();
}

/*
 * A ListSource whose contents are exposed as a list of SectionItem entries.
 */
package max;

import java.util.List;

public interface SectionListSource extends ListSource {
    List<SectionItem> getItems();
}

/*
 * Mutable holder for a list of central directory records, starting empty.
 */
package max;

import java.util.ArrayList;
import java.util.List;

public class ItemHolder {

  public List<CentralDirectoryRecord> items = new ArrayList<>();
}

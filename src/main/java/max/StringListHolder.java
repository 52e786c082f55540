/*
 * Wraps a list of strings in a public, mutable field.
 */
package max;

import java.util.List;

public class StringListHolder {
    public List<String> names;

    public StringListHolder(String str, List<String> list) {
        this.names = list;
    }
}

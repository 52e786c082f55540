/*
 * Holds a name, a single value and its own mutable list of further values; a null array leaves
 * that list empty rather than null.
 */
package max;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NameValueList {
    public String name;
    public final List<String> values;
    public String value;

    public NameValueList(String nameArg, String valueArg, String[] valuesArray) {
        this.values = new ArrayList<String>();

        this.name = nameArg;
        this.value = valueArg;
        if (valuesArray != null) {
            this.values.addAll(Arrays.asList(valuesArray));
        }
    }
}

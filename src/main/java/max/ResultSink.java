/*
 * Callback interface for stream results: onResult receives an error, and boolean-returning
 * handlers receive header lists and byte entries. DEFAULT provides one shared DefaultResultSink.
 */
package max;

import java.util.List;

public interface ResultSink
{
    public static final ResultSink DEFAULT = new DefaultResultSink();
    
    void onResult(final int id, final StreamError error);
    
    boolean onItems(final int id, final List<HeaderField> items);
    
    boolean onItemsWithFlag(final int id, final List<HeaderField> items, final boolean flag);
    
    boolean onEntry(final int id, final ByteSource source, final int count, final boolean flag);
}

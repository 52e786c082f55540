/*
 * Joins two source interfaces and adds access to message items, status and the flagged state.
 */
package max;

import java.util.List;

public interface MessageSource extends SourceProvider, SectionListSource
{
    List<MessageItem> getItems3();
    
    MessageStatus getStatus();
    
    boolean isFlagged();
}

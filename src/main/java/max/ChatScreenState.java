package max;

import java.util.List;

/**
 * Chat screen state: header, item list and loading flag.
 */
public interface ChatScreenState extends zy2 {
   cz2 getHeader();

   List<mz2> getItems();

   boolean isLoading();
}

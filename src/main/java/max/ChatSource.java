/*
 * Abstract chat data source. fetchItems has the shape of a compiled Kotlin suspend function whose
 * value is a CosOptions, and setItem takes one CosOptions.
 */
package max;

import kotlin.coroutines.Continuation;

public abstract class ChatSource {
    public abstract Object fetchItems(Continuation<? super CosOptions> continuation);

    public abstract void setItem(CosOptions item);
}

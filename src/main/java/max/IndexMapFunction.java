/*
 * Maps a page index to a value from the source's items: complete items go through the mapper, and
 * incomplete ones are converted with its fallback.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class IndexMapFunction extends Lambda implements Function1 {
    public final PageSource source;

    @Override
    public Object invoke(Object obj) {
        // The argument must be a Number; its int value selects the item.
        int intValue = ((Number) obj).intValue();
        PageSource pageSource = this.source;
        PageItem item = StdlibHelpers.elementAt(pageSource.data.items, intValue);
        return item.complete ? pageSource.data.mapper.map(item) : StdlibHelpers.convert(pageSource.data.mapper.fallback, item);
    }

    public IndexMapFunction(PageSource pageSource) {
        super(1);
        this.source = pageSource;
    }
}

package max;
import okhttp3.HttpUrl;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

/**
 * Cookies passed to b are never stored, and a always returns EmptyLists.l.
 */
public final class NoOpCookieJar implements r34 {
    @Override
    public void b(HttpUrl url, List<p34> cookies) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(cookies, "cookies");
    }

    @Override
    public List<p34> a(HttpUrl url) {
        Intrinsics.checkNotNullParameter(url, "url");
        return EmptyLists.l;
    }
}

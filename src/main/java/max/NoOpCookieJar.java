package max;

import java.util.List;

/**
 * Cookies passed to b are never stored, and a always returns EmptyLists.l.
 */
public final class NoOpCookieJar implements r34 {
    @Override
    public void b(HttpUrl url, List<p34> cookies) {
        Intrinsics.e(url, "url");
        Intrinsics.e(cookies, "cookies");
    }

    @Override
    public List<p34> a(HttpUrl url) {
        Intrinsics.e(url, "url");
        return EmptyLists.l;
    }
}

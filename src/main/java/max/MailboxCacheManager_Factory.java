/*
 * Koin definition lambda that builds a MailboxCacheManager purely from positional definition
 * parameters, resolving nothing from the scope.
 */
package max;

import android.content.Context;
import java.util.concurrent.Executor;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a MailboxCacheManager from the five values MeetingSipCore passes (itself, mailboxDb, contactStore, cacheUtils, executor).
 */
public final class MailboxCacheManager_Factory extends Lambda implements Function2 {
    public static final MailboxCacheManager_Factory INSTANCE = new MailboxCacheManager_Factory();

    public MailboxCacheManager_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The order is fixed: Context, DatabaseAdapter, MessageTableDao, CacheUtils and Executor
        // at indexes 0 to 4. Passing them in another order fails with ClassCastException, and
        // passing fewer than five fails on the missing index.
        return new MailboxCacheManager((Context) p.get(0), (DatabaseAdapter) p.get(1), (MessageTableDao) p.get(2), (CacheUtils) p.get(3), (Executor) p.get(4));
    }
}

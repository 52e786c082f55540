/*
 * Koin definition that builds an AnalyticsTracker whose subscriber list holds exactly one entry,
 * the InHouseAnalytics resolved from the same scope, so another subscriber would be added to that
 * list here.
 */
package max;

import kotlin.collections.CollectionsKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds the AnalyticsTracker, routing events to the in-house analytics single.
 */
public final class AnalyticsTracker_Factory extends Lambda implements Function2 {
    public static final AnalyticsTracker_Factory INSTANCE = new AnalyticsTracker_Factory();

    public AnalyticsTracker_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The lookup passes no qualifier and no parameters, so it takes whichever InHouseAnalytics
        // definition the modules register, and Koin throws here if there is none.
        return new AnalyticsTracker(CollectionsKt.listOf((InHouseAnalytics) scope.get(Reflection.getOrCreateKotlinClass(InHouseAnalytics.class), null, null)));
    }
}

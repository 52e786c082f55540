/*
 * Koin calls invoke with the resolving scope and the caller's parameters. The first parameter is
 * read as a Number and narrowed to a long message id, while the repository, message list and
 * analytics tracker come from the scope.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a ForwardVoicemailViewModel for the message id the caller passes.
 */
public final class ForwardVoicemailViewModel_Factory extends Lambda implements Function2 {
    public static final ForwardVoicemailViewModel_Factory INSTANCE = new ForwardVoicemailViewModel_Factory();

    public ForwardVoicemailViewModel_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // p.get(0) must hold a number; with no parameter, or a value that is not a Number, the
        // lookup or cast throws before the view model is built. Any Number works, for example an
        // Integer 42 becomes 42L.
        return new ForwardVoicemailViewModel(ModuleExtKt.androidContext(scope), ((Number) p.get(0)).longValue(), (ForwardVoicemailRepository) scope.get(Reflection.getOrCreateKotlinClass(ForwardVoicemailRepository.class), null, null), (MessageList) scope.get(Reflection.getOrCreateKotlinClass(MessageList.class), null, null), (AnalyticsTracker) scope.get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null), null);
    }
}

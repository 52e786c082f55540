/*
 * Koin calls invoke with the definition's scope as receiver plus its parameters, and gets back a
 * new CdapListRequester whose five constructor arguments all come from that scope. The parameters
 * are checked for null but not otherwise read.
 */
package max;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a CdapListRequester over the app context, the primary brand holder's
 * HTTP client, the local broadcast manager and the voicemail prefs.
 */
public final class CdapListRequester_Factory extends Lambda implements Function2 {
    /**
     * The lambda has no fields, so this one shared object can serve as the definition.
     */
    public static final CdapListRequester_Factory INSTANCE = new CdapListRequester_Factory();

    public CdapListRequester_Factory() {
        // Arity 2 matches Function2: the scope receiver and the definition parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The HTTP client is the primary brand holder's instance, not a scope bean. The context is
        // resolved once for the requester and again for LocalBroadcastManager. Each scope.get
        // passes a null qualifier and null parameters.
        return new CdapListRequester(ModuleExtKt.androidContext(scope), ((BrandedInstanceHolder) (BrandedInstanceHolder.PrimaryBrandHolder) scope.get(Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.PrimaryBrandHolder.class), null, null)).getInstance(), LocalBroadcastManager.getInstance(ModuleExtKt.androidContext(scope)), (VoicemailPrefs) scope.get(Reflection.getOrCreateKotlinClass(VoicemailPrefs.class), null, null), (BrandingUtils) scope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}

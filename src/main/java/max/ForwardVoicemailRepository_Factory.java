/*
 * Assembles a ForwardVoicemailRepository for Koin from four definitions in the scope (the
 * CommPortalService, the voicemail file repository, the forwarding notification manager and the
 * AccountSettings) plus the MessageList held statically on App. Each call builds a new repository,
 * and the definition parameters are checked for null and then ignored.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import com.cysadex.global.App;

public final class ForwardVoicemailRepository_Factory extends Lambda implements Function2 {
    public static final ForwardVoicemailRepository_Factory INSTANCE = new ForwardVoicemailRepository_Factory();

    @Override
    public Object invoke(Object scope, Object params) {
        Scope koinScope = (Scope) scope;
        DefinitionParameters koinParams = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(koinScope, "$receiver");
        Intrinsics.checkNotNullParameter(koinParams, "it");
        // The lookups and the settingsStore check run in this order, so the first one that throws
        // stops the rest and no repository is built.
        CommPortalService commPortal = (CommPortalService) koinScope.get(Reflection.getOrCreateKotlinClass(CommPortalService.class), null, null);
        App.Companion companion = App.Companion;
        // settingsStore is static and may still be null. checkNotNull then throws, so this factory
        // must run only after it is set.
        MessageList messageList = App.settingsStore;
        Intrinsics.checkNotNull(messageList);
        // The file repository and notification manager come from their own definitions in this
        // scope, so the repository holds whatever instances those definitions return.
        ForwardVoicemailFileRepository fileRepository = (ForwardVoicemailFileRepository) koinScope.get(Reflection.getOrCreateKotlinClass(ForwardVoicemailFileRepository.class), null, null);
        ForwardVoicemailNotificationManager notificationManager = (ForwardVoicemailNotificationManager) koinScope.get(Reflection.getOrCreateKotlinClass(ForwardVoicemailNotificationManager.class), null, null);
        AccountSettings cosFeatureGate = (AccountSettings) koinScope.get(Reflection.getOrCreateKotlinClass(AccountSettings.class), null, null);
        return new ForwardVoicemailRepository(commPortal, messageList, fileRepository, notificationManager, cosFeatureGate);
    }

    public ForwardVoicemailRepository_Factory() {
        // Arity 2 matches Function2, the shape Koin calls definitions with.
        super(2);
    }
}

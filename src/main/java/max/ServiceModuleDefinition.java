/*
 * Fills a Koin module with the app's service bindings when Koin's module builder calls it as the
 * module's declaration lambda. invoke receives the Module and, block by block, pairs a prebuilt
 * definition object with the class it is bound under, the root scope qualifier and a Kind, wraps
 * them in a BeanDefinition and adds it to the module's definition set. Every definition has a null
 * name qualifier and no secondary types, so each is found by its primary class alone. Blocks
 * before the switch to Kind.Factory are shared singles; after it each lookup builds a new object,
 * except DiversionStore, and the final view model blocks register through CommonUtils.bindAndRun
 * instead of addDefinition.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import java.util.List;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Options;
import org.koin.core.definition.Properties;
import org.koin.core.module.Module;
import org.koin.core.module.ModuleKt;
import org.koin.core.qualifier.Qualifier;
import com.cysadex.call.MiscBroadcastReceiver;
import com.cysadex.call.RemoteControlReceiver;
import com.cysadex.common.ForegroundTracker;
import com.cysadex.im.IMShutdownHandler;
import com.cysadex.network.NetworkBroadcastReceiver;

/**
 * A Kotlin lambda object of arity one. Koin's module builder calls invoke with the Module being
 * filled. It has no fields, so one instance can be handed to the builder any number of times
 * without carrying anything from one call to the next.
 */
public final class ServiceModuleDefinition extends Lambda implements Function1 {
    /**
     * The instance that AppModulesKt passes to ModuleKt.module; no other instance is needed
     * because the class keeps no state.
     */
    public static final ServiceModuleDefinition INSTANCE = new ServiceModuleDefinition();

    public ServiceModuleDefinition() {
        // 1 is the arity Kotlin's Lambda base reports, which must agree with Function1 and the
        // single-argument invoke below.
        super(1);
    }

    /**
     * Takes the Module as a plain Object because Function1 erases its parameter type. The order of
     * the blocks has no effect on lookups, since the definition set is keyed by class, name and
     * scope; order only decides which of two clashing registrations is the later one that fails.
     */
    @Override
    public Object invoke(Object obj) {
        // Throws ClassCastException if anything but a Module arrives; Koin's module builder passes
        // the Module it is building.
        Module declaration = (Module) obj;
        // Fails with an exception naming $receiver when the module is null, before any definition
        // is created, so a null call registers nothing.
        Intrinsics.checkNotNullParameter(declaration, "$receiver");

        // With Kind.Single Koin builds an instance once and hands that same object to every later
        // caller; each block in this group copies this value into its own k. Creation waits for
        // the first lookup because created-at-start is off, so registration order here sets no
        // creation order.
        Kind kind = Kind.Single;

        {
            // ChatBroadcastHandler_Factory.INSTANCE is the definition Koin calls to build
            // ChatBroadcastHandler. The steps of this block repeat for every binding below; only
            // the definition object, the bound class and the kind change.
            ChatBroadcastHandler_Factory definition = ChatBroadcastHandler_Factory.INSTANCE;
            Kind k = kind;
            // Empty secondary types mean this entry answers only lookups for ChatBroadcastHandler
            // itself, not for any supertype or interface of it.
            List secondaryTypes = CollectionsKt.emptyList();
            // makeOptions(false, false) asks for neither override nor created-at-start, so the
            // options fall back to the module's own flags; AppModulesKt builds the module with
            // both false, so the instance is made lazily and a later definition for the same key
            // cannot replace this one.
            Options beanOptions = declaration.makeOptions(false, false);

            // The root scope qualifier places the definition in Koin's root scope, so it is
            // resolved there rather than in a named scope.
            Qualifier beanQualifier = declaration.getRootScope();
            // The constructor arguments are, in order: scope qualifier, bound class, name
            // qualifier (null, so the class alone is the key), definition, kind, secondary types,
            // options and a fresh empty Properties.
            BeanDefinition<ChatBroadcastHandler> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ChatBroadcastHandler.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            // addDefinition adds the definition to the module's set, which treats two definitions
            // with the same class, name qualifier and scope as equal. Because override is off,
            // registering ChatBroadcastHandler a second time in this module would make the later
            // addDefinition throw DefinitionOverrideException.
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // FavouriteDao gets one shared instance from FavouriteDao_Factory; as a single, any
            // state the DAO keeps is seen by every caller that looks it up.
            FavouriteDao_Factory definition = FavouriteDao_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<FavouriteDao> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(FavouriteDao.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // Callers asking for ChatSource receive the instance from
            // ChatSource_Factory, shared across all of them.
            ChatSource_Factory definition = ChatSource_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            // The key is ChatSource only; with secondaryTypes empty, a lookup by any supertype of
            // ChatSource does not match this entry.
            BeanDefinition<ChatSource> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ChatSource.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // Bound under CosSettings. One instance from CosSettings_Factory backs every
            // CosSettings lookup.
            CosSettings_Factory definition = CosSettings_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CosSettings> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CosSettings.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            // A second CosSettings registration with a null qualifier anywhere in this module
            // would make the later addDefinition throw, because the module's override flag is
            // false.
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ConfigStore is served by ConfigStoreFromFavouriteDao_Factory. Callers depend only on ConfigStore,
            // so the supplier can change on this line alone.
            ConfigStoreFromFavouriteDao_Factory definition = ConfigStoreFromFavouriteDao_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            // The KClass passed here is ConfigStore, so the key is ConfigStore; a lookup by any
            // other class, including the supplier's own, finds nothing in this entry.
            BeanDefinition<ConfigStore> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ConfigStore.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }

        {
            // AdditionalIdentitiesRepository requests resolve to the instance from
            // AdditionalIdentitiesRepository_Factory.
            AdditionalIdentitiesRepository_Factory definition = AdditionalIdentitiesRepository_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<AdditionalIdentitiesRepository> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(AdditionalIdentitiesRepository.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CosSettingsDao is a different key from CosSettings above, so the two have separate
            // shared instances built by separate definition objects.
            CosSettingsDao_Factory definition = CosSettingsDao_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CosSettingsDao> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CosSettingsDao.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // Every AnalyticsTracker lookup gets the AnalyticsTracker_Factory instance; no
            // other AnalyticsTracker is registered in this method.
            AnalyticsTracker_Factory definition = AnalyticsTracker_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<AnalyticsTracker> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // GlobalKoinComponent lookups receive the one instance from
            // GlobalKoinComponent_Factory.
            GlobalKoinComponent_Factory definition = GlobalKoinComponent_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            // Like every single in this group, the instance is built on first request, not while
            // this method runs, because created-at-start is off.
            BeanDefinition<GlobalKoinComponent> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(GlobalKoinComponent.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // AnalyticsHelper_Factory supplies one shared AnalyticsHelper; AnalyticsTracker above
            // and AnalyticSender in the factory group are separate keys with their own lifecycles.
            AnalyticsHelper_Factory definition = AnalyticsHelper_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<AnalyticsHelper> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(AnalyticsHelper.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // One NativeCallInterceptor from NativeCallInterceptor_Factory is shared by all
            // callers; CallInterceptGate further down is a separate single with its own key.
            NativeCallInterceptor_Factory definition = NativeCallInterceptor_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<NativeCallInterceptor> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(NativeCallInterceptor.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CallbackDataSource is one shared instance; CallbackNumbersProvider near the end is a
            // different key, built per lookup and registered through CommonUtils.bindAndRun.
            CallbackDataSource_Factory definition = CallbackDataSource_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CallbackDataSource> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CallbackDataSource.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ProviderFactory is itself the bound type, so every lookup gets the one
            // ProviderFactory object that ProviderFactory_Factory builds.
            ProviderFactory_Factory definition = ProviderFactory_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ProviderFactory> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ProviderFactory.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // AudioRouteManager is served by AudioRouteManager_Factory.
            AudioRouteManager_Factory definition = AudioRouteManager_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<AudioRouteManager> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(AudioRouteManager.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // BrandingConfig is a single; BrandingUtils, BrandingSettings and the nested
            // BrandedInstanceHolder and BrandingParams types are each keyed by their own class.
            BrandingConfig_Factory definition = BrandingConfig_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandingConfig> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandingConfig.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // BrandingUtils_Factory supplies one shared BrandingUtils, created on its first
            // lookup.
            BrandingUtils_Factory definition = BrandingUtils_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandingUtils> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // One SyncTrigger holds the queued mailbox sync for every caller.
            SyncTrigger_Factory definition = SyncTrigger_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<SyncTrigger> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(SyncTrigger.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // MailboxProfileSender is shared among callers; passing k3 instead of k here would
            // give each caller its own sender.
            MailboxProfileSender_Factory definition = MailboxProfileSender_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<MailboxProfileSender> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(MailboxProfileSender.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // VoicemailPrefs_Factory supplies one VoicemailPrefs shared by all callers.
            VoicemailPrefs_Factory definition = VoicemailPrefs_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<VoicemailPrefs> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(VoicemailPrefs.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CellCallStateReceiver is a shared instance; OutgoingCellCallReceiver further down is
            // a different class with its own single.
            CellCallStateReceiver_Factory definition = CellCallStateReceiver_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CellCallStateReceiver> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CellCallStateReceiver.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // IncomingSourceFactory has no _Factory suffix. It supplies ChatAddressContactCache.
            IncomingSourceFactory definition = IncomingSourceFactory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            // The key is ChatAddressContactCache, so callers ask for ChatAddressContactCache and
            // never name IncomingSourceFactory.
            BeanDefinition<ChatAddressContactCache> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ChatAddressContactCache.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ImAddressRoster_Factory supplies the one ImAddressRoster; RosterSync in the factory
            // group is a different key built fresh for each lookup.
            ImAddressRoster_Factory definition = ImAddressRoster_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ImAddressRoster> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ImAddressRoster.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ContactNameFormatter lookups receive the instance from ContactNameFormatter_Factory.
            ContactNameFormatter_Factory definition = ContactNameFormatter_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ContactNameFormatter> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ContactNameFormatter.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CommPortalService and CommPortalSession below are two separate singles, each created
            // on its own first lookup.
            CommPortalService_Factory definition = CommPortalService_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CommPortalService> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CommPortalService.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CommPortalSession_Factory supplies one CommPortalSession, and every caller that
            // looks it up receives that same object.
            CommPortalSession_Factory definition = CommPortalSession_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CommPortalSession> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CommPortalSession.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ContactRepository is served by ContactRepository_Factory. CommPortalContactEditor and
            // ChatAddressContactCache are distinct types with their own definitions.
            ContactRepository_Factory definition = ContactRepository_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ContactRepository> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ContactRepository.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CommPortalContactEditor comes from CommPortalContactEditor_Factory and is independent of the
            // plain ContactRepository above.
            CommPortalContactEditor_Factory definition = CommPortalContactEditor_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CommPortalContactEditor> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CommPortalContactEditor.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ContactLinker_Factory supplies one shared ContactLinker.
            ContactLinker_Factory definition = ContactLinker_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ContactLinker> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ContactLinker.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ContactsSyncer is a single; ContactsLoader and ContactsEventBus below have their own
            // keys and their own shared instances.
            ContactsSyncer_Factory definition = ContactsSyncer_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ContactsSyncer> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ContactsSyncer.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // As a single, every caller that gets ContactsEventBus receives the same bus object,
            // so anything registered on it is visible to all of them.
            ContactsEventBus_Factory definition = ContactsEventBus_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ContactsEventBus> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ContactsEventBus.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ContactNumberLookup comes from ContactNumberLookup_Factory.
            ContactNumberLookup_Factory definition = ContactNumberLookup_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ContactNumberLookup> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ContactNumberLookup.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ContactDataParser_Factory supplies one shared ContactDataParser.
            ContactDataParser_Factory definition = ContactDataParser_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ContactDataParser> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ContactDataParser.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ContactUtils_Factory supplies one shared ContactUtils.
            ContactUtils_Factory definition = ContactUtils_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ContactUtils> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ContactUtils.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ContactsLoader_Factory supplies one shared ContactsLoader, distinct from
            // ContactsSyncer above.
            ContactsLoader_Factory definition = ContactsLoader_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ContactsLoader> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ContactsLoader.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ContactIntents_Factory supplies one shared ContactIntents.
            ContactIntents_Factory definition = ContactIntents_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ContactIntents> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ContactIntents.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CosFeatureGate is served by AccountSettingsAsCosFeatureGate_Factory. FeatureFlags further down is
            // a separate type with its own definition.
            AccountSettingsAsCosFeatureGate_Factory definition = AccountSettingsAsCosFeatureGate_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            // AccountSettings later in this group is bound separately through
            // AccountSettingsAsSelf_Factory, so CosFeatureGate and AccountSettings are two keys
            // and do not clash.
            BeanDefinition<CosFeatureGate> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // MailboxSettings lookups get the instance from MailboxSettings_Factory.
            // SettingsComponent, near the end of this group, is a different type.
            MailboxSettings_Factory definition = MailboxSettings_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            // MailboxSettingsFactory, which supplies SettingsComponent at the end of this group,
            // is a different definition object from MailboxSettings_Factory.
            BeanDefinition<MailboxSettings> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(MailboxSettings.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // NotifyService_Factory supplies one shared NotifyService.
            NotifyService_Factory definition = NotifyService_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<NotifyService> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(NotifyService.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // SdkFileLookup_Factory supplies one shared SdkFileLookup.
            SdkFileLookup_Factory definition = SdkFileLookup_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<SdkFileLookup> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(SdkFileLookup.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // FileUploader_Factory supplies one shared FileUploader, so all callers go through the
            // same uploader object.
            FileUploader_Factory definition = FileUploader_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<FileUploader> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(FileUploader.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // FirebaseTokenLoader is a shared single here, while FacebookTokenLoader and
            // TwitterTokenLoader near the end are definition objects for per-lookup view models.
            FirebaseTokenLoader_Factory definition = FirebaseTokenLoader_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<FirebaseTokenLoader> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(FirebaseTokenLoader.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            ForegroundTracker_Factory definition = ForegroundTracker_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            // The bound class is the imported ForegroundTracker, while its definition object
            // ForegroundTracker_Factory belongs to this package; one instance is shared.
            BeanDefinition<ForegroundTracker> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ForegroundTracker.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ForwardVoicemailFileRepository, ForwardVoicemailNotificationManager and
            // ForwardVoicemailRepository are three separate singles; ForwardVoicemailViewModel
            // near the end is per lookup.
            ForwardVoicemailFileRepository_Factory definition = ForwardVoicemailFileRepository_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ForwardVoicemailFileRepository> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ForwardVoicemailFileRepository.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ForwardVoicemailNotificationManager_Factory supplies one shared
            // ForwardVoicemailNotificationManager.
            ForwardVoicemailNotificationManager_Factory definition = ForwardVoicemailNotificationManager_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ForwardVoicemailNotificationManager> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ForwardVoicemailNotificationManager.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ForwardVoicemailRepository_Factory supplies one shared ForwardVoicemailRepository, a
            // separate key from ForwardVoicemailFileRepository above.
            ForwardVoicemailRepository_Factory definition = ForwardVoicemailRepository_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ForwardVoicemailRepository> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ForwardVoicemailRepository.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            YealinkSupport_Factory definition = YealinkSupport_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<YealinkSupport> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(YealinkSupport.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // PrimaryBrandHolder is a nested type of BrandedInstanceHolder. Each holder class below is
            // registered on its own, so each is a separate single.
            PrimaryBrandHolder_Factory definition = PrimaryBrandHolder_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandedInstanceHolder.PrimaryBrandHolder> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.PrimaryBrandHolder.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // SecondaryBrandHolder is keyed by its nested class, so it does not collide with
            // PrimaryBrandHolder even though both sit in BrandedInstanceHolder.
            SecondaryBrandHolder_Factory definition = SecondaryBrandHolder_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandedInstanceHolder.SecondaryBrandHolder> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.SecondaryBrandHolder.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // Variant holders are nested one level deeper, in BrandedInstanceHolder.BrandVariantHolder. The
            // full nested name is the registered type.
            ResettingVariantHolder_Factory definition = ResettingVariantHolder_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandedInstanceHolder.BrandVariantHolder.ResettingVariantHolder> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.BrandVariantHolder.ResettingVariantHolder.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // This SecondaryVariantHolder is nested in BrandVariantHolder and is a different class
            // from BrandedInstanceHolder.SecondaryBrandHolder, so both keys coexist in the set.
            SecondaryVariantHolder_Factory definition = SecondaryVariantHolder_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandedInstanceHolder.BrandVariantHolder.SecondaryVariantHolder> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.BrandVariantHolder.SecondaryVariantHolder.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // PrimaryVariantHolder is its own single.
            PrimaryVariantHolder_Factory definition = PrimaryVariantHolder_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandedInstanceHolder.BrandVariantHolder.PrimaryVariantHolder> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.BrandVariantHolder.PrimaryVariantHolder.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // TertiaryVariantHolder is the last of four variant holders, Resetting, Secondary,
            // Primary and Tertiary, each a separate single.
            TertiaryVariantHolder_Factory definition = TertiaryVariantHolder_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandedInstanceHolder.BrandVariantHolder.TertiaryVariantHolder> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.BrandVariantHolder.TertiaryVariantHolder.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // SenaryBrandHolder is its own single, like the other BrandedInstanceHolder types.
            SenaryBrandHolder_Factory definition = SenaryBrandHolder_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandedInstanceHolder.SenaryBrandHolder> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.SenaryBrandHolder.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // QuaternaryBrandHolder_Factory supplies one shared QuaternaryBrandHolder under its
            // nested class.
            QuaternaryBrandHolder_Factory definition = QuaternaryBrandHolder_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandedInstanceHolder.QuaternaryBrandHolder> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.QuaternaryBrandHolder.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // Five direct BrandedInstanceHolder types are registered, Primary, Secondary, Senary,
            // Quaternary and Quinary, each keyed by its own class.
            QuinaryBrandHolder_Factory definition = QuinaryBrandHolder_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandedInstanceHolder.QuinaryBrandHolder> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.QuinaryBrandHolder.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // Each BrandingParams nested type is registered separately. ExceptionInitialiserParams
            // is one shared instance.
            ExceptionInitialiserParams_Factory definition = ExceptionInitialiserParams_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandingParams.ExceptionInitialiserParams> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandingParams.ExceptionInitialiserParams.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // OtherBackendParams is a nested BrandingParams type with its own single.
            OtherBackendParams_Factory definition = OtherBackendParams_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandingParams.OtherBackendParams> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandingParams.OtherBackendParams.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // OtherBrandId is keyed by its nested class BrandingParams.OtherBrandId and shares
            // nothing with the other BrandingParams entries.
            OtherBrandId_Factory definition = OtherBrandId_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandingParams.OtherBrandId> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandingParams.OtherBrandId.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ConnectivityStateFactory here is a nested BrandingParams type, not a top-level
            // factory.
            ConnectivityStateFactory_Factory definition = ConnectivityStateFactory_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandingParams.ConnectivityStateFactory> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandingParams.ConnectivityStateFactory.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // AdditionalParams is the last of five BrandingParams types registered, each keyed by
            // its own nested class.
            AdditionalParams_Factory definition = AdditionalParams_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandingParams.AdditionalParams> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandingParams.AdditionalParams.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // DeviceIdentity comes from DeviceIdentity_Factory. Callers see only
            // DeviceIdentity.
            DeviceIdentity_Factory definition = DeviceIdentity_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<DeviceIdentity> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(DeviceIdentity.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // TokenizerWrapper_Factory supplies one shared TokenizerWrapper.
            TokenizerWrapper_Factory definition = TokenizerWrapper_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<TokenizerWrapper> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(TokenizerWrapper.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // FileSizeFormatter lookups receive the instance from
            // FileSizeFormatter_Factory.
            FileSizeFormatter_Factory definition = FileSizeFormatter_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<FileSizeFormatter> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(FileSizeFormatter.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // FullScreenNotificationPolicy comes from FullScreenNotificationPolicy_Factory.
            FullScreenNotificationPolicy_Factory definition = FullScreenNotificationPolicy_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<FullScreenNotificationPolicy> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(FullScreenNotificationPolicy.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // AccountSettings is served by AccountSettingsAsSelf_Factory.
            AccountSettingsAsSelf_Factory definition = AccountSettingsAsSelf_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            // AccountSettingsAsSelf_Factory binds AccountSettings under its own class, while
            // AccountSettingsAsCosFeatureGate_Factory above binds CosFeatureGate; the two
            // definitions have different keys and do not clash.
            BeanDefinition<AccountSettings> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(AccountSettings.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // The registered type is IMShutdownHandler, with that capitalisation. It comes from
            // IMShutdownHandler_Factory.
            IMShutdownHandler_Factory definition = IMShutdownHandler_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            // The import of IMShutdownHandler decides which class is the key; pointing that import
            // at another class with the same name would change what callers receive.
            BeanDefinition<IMShutdownHandler> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(IMShutdownHandler.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ChatViewModel is a Kind.Single, unlike the view models near the end, so every caller
            // shares one ChatViewModel and whatever state it holds.
            ChatViewModel_Factory definition = ChatViewModel_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ChatViewModel> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ChatViewModel.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // IdentityProvider comes from InstallationIdentity_Factory. That is a different object from
            // IdentityFactory, which supplies CallStatsService near the end of this group.
            InstallationIdentity_Factory definition = InstallationIdentity_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<IdentityProvider> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(IdentityProvider.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CallDiversions comes from CallDiversions_Factory.
            CallDiversions_Factory definition = CallDiversions_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CallDiversions> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CallDiversions.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // InHouseAnalytics_Factory supplies one shared InHouseAnalytics, separate from
            // AnalyticsHelper and AnalyticsTracker.
            InHouseAnalytics_Factory definition = InHouseAnalytics_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<InHouseAnalytics> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(InHouseAnalytics.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // LargeBackgroundContactFactory is shared; LargeBgContactManager below is a separate
            // single with its own key.
            LargeBackgroundContactFactory_Factory definition = LargeBackgroundContactFactory_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<LargeBackgroundContactFactory> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(LargeBackgroundContactFactory.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // LargeBgContactManager comes from LargeBgContactManager_Factory.
            LargeBgContactManager_Factory definition = LargeBgContactManager_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<LargeBgContactManager> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(LargeBgContactManager.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // BroadcastSender is served by BroadcastSender_Factory.
            BroadcastSender_Factory definition = BroadcastSender_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BroadcastSender> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BroadcastSender.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // InitParamsFactory is the bound type, so lookups get the one InitParamsFactory object
            // that InitParamsFactory_Factory builds.
            InitParamsFactory_Factory definition = InitParamsFactory_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<InitParamsFactory> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(InitParamsFactory.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // MeetingInterfaceSslPinningChecker comes from
            // MeetingInterfaceSslPinningChecker_Factory and is shared. MeetingSipCore itself
            // is a per-lookup definition below.
            MeetingInterfaceSslPinningChecker_Factory definition = MeetingInterfaceSslPinningChecker_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<MeetingInterfaceSslPinningChecker> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(MeetingInterfaceSslPinningChecker.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // MiscBroadcastReceiver is served by MiscBroadcastReceiver_Factory, and one receiver
            // instance is shared.
            MiscBroadcastReceiver_Factory definition = MiscBroadcastReceiver_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<MiscBroadcastReceiver> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(MiscBroadcastReceiver.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CallLogService_Factory supplies one shared CallLogService.
            CallLogService_Factory definition = CallLogService_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CallLogService> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CallLogService.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // FeatureFlags comes from FeatureFlags_Factory.
            FeatureFlags_Factory definition = FeatureFlags_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<FeatureFlags> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(FeatureFlags.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // NetworkBroadcastReceiver comes from NetworkBroadcastReceiver_Factory as one shared
            // instance.
            NetworkBroadcastReceiver_Factory definition = NetworkBroadcastReceiver_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<NetworkBroadcastReceiver> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(NetworkBroadcastReceiver.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // NetworkRepository comes from NetworkRepository_Factory.
            NetworkRepository_Factory definition = NetworkRepository_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<NetworkRepository> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(NetworkRepository.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CallerIdFactory is a shared single, while OutgoingCallerId in the factory group
            // comes from OutgoingCallerIdFactory and is built per lookup.
            CallerIdFactory_Factory definition = CallerIdFactory_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CallerIdFactory> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CallerIdFactory.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // OutgoingCellCallReceiver is served by OutgoingCellCallReceiver_Factory.
            OutgoingCellCallReceiver_Factory definition = OutgoingCellCallReceiver_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<OutgoingCellCallReceiver> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(OutgoingCellCallReceiver.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CallInterceptGate comes from CallInterceptGate_Factory.
            CallInterceptGate_Factory definition = CallInterceptGate_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CallInterceptGate> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CallInterceptGate.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // PairedUserFactory_Factory supplies one shared PairedUserFactory.
            PairedUserFactory_Factory definition = PairedUserFactory_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<PairedUserFactory> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(PairedUserFactory.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // OverlayParamsFactory is shared; OverlayController and OverlayToggler in the factory
            // group are new for each lookup.
            OverlayParamsFactory_Factory definition = OverlayParamsFactory_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<OverlayParamsFactory> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(OverlayParamsFactory.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // PpsAuthReporter comes from PpsAuthReporter_Factory.
            PpsAuthReporter_Factory definition = PpsAuthReporter_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<PpsAuthReporter> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(PpsAuthReporter.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CredentialStore is served by CredentialStore_Factory. It is the only
            // CredentialStore definition in this method.
            CredentialStore_Factory definition = CredentialStore_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CredentialStore> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CredentialStore.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // PasswordResetRequester comes from PasswordResetRequester_Factory.
            PasswordResetRequester_Factory definition = PasswordResetRequester_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<PasswordResetRequester> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(PasswordResetRequester.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // PhoneNumberFormatter comes from PhoneNumberFormatter_Factory.
            PhoneNumberFormatter_Factory definition = PhoneNumberFormatter_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<PhoneNumberFormatter> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // PpsDataFetcher comes from PpsDataFetcher_Factory.
            PpsDataFetcher_Factory definition = PpsDataFetcher_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<PpsDataFetcher> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(PpsDataFetcher.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // RatingRepository is a single; RatingService in the factory group is the definition
            // object for Bootstrap, not a rating key.
            RatingRepository_Factory definition = RatingRepository_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<RatingRepository> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(RatingRepository.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // PermissionHelper is shared; PermissionManager in the factory group is a separate key
            // built per lookup.
            PermissionHelper_Factory definition = PermissionHelper_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<PermissionHelper> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(PermissionHelper.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // RawContactResolver_Factory supplies one shared RawContactResolver.
            RawContactResolver_Factory definition = RawContactResolver_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<RawContactResolver> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(RawContactResolver.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // RemoteControlReceiver comes from RemoteControlReceiver_Factory.
            RemoteControlReceiver_Factory definition = RemoteControlReceiver_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<RemoteControlReceiver> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(RemoteControlReceiver.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ContactsRepository, plural, comes from ContactsRepository_Factory. It is
            // distinct from ContactRepository above.
            ContactsRepository_Factory definition = ContactsRepository_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ContactsRepository> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ContactsRepository.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // SearchContactRequester_Factory supplies one shared SearchContactRequester, while
            // CdapListRequester in the factory group is per lookup.
            SearchContactRequester_Factory definition = SearchContactRequester_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<SearchContactRequester> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(SearchContactRequester.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ImPreferences comes from ImPreferences_Factory.
            ImPreferences_Factory definition = ImPreferences_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ImPreferences> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ImPreferences.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ImHelper is a single.
            ImHelper_Factory definition = ImHelper_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ImHelper> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ImHelper.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // JavaMailboxIdHelper_Factory supplies one shared JavaMailboxIdHelper.
            JavaMailboxIdHelper_Factory definition = JavaMailboxIdHelper_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<JavaMailboxIdHelper> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(JavaMailboxIdHelper.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // DevicePrefsFactory is the bound type, so lookups get the one DevicePrefsFactory
            // object built by DevicePrefsFactory_Factory.
            DevicePrefsFactory_Factory definition = DevicePrefsFactory_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<DevicePrefsFactory> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(DevicePrefsFactory.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // PpsDataStore comes from PpsDataStore_Factory.
            PpsDataStore_Factory definition = PpsDataStore_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<PpsDataStore> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // RegistrationRepository is served by RegistrationRepository_Factory.
            RegistrationRepository_Factory definition = RegistrationRepository_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<RegistrationRepository> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(RegistrationRepository.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // RetryScheduler comes from RetryScheduler_Factory, so one scheduler is shared.
            RetryScheduler_Factory definition = RetryScheduler_Factory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<RetryScheduler> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(RetryScheduler.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }

        {
            // IdentityFactory.INSTANCE is bound under CallStatsService, so a CallStatsService
            // lookup runs this definition; the definition object's name does not affect the key,
            // only the class passed below does.
            IdentityFactory definition = IdentityFactory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CallStatsService> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CallStatsService.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // MailboxSettingsFactory supplies SettingsComponent, the last single registered before
            // the switch to Kind.Factory.
            MailboxSettingsFactory definition = MailboxSettingsFactory.INSTANCE;
            Kind k = kind;
            List secondaryTypes = CollectionsKt.emptyList();
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<SettingsComponent> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(SettingsComponent.class), null, definition, k, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }

        // From here Koin runs the definition on every lookup and keeps no instance: two lookups
        // for CallHelper, for example, return two different objects. DiversionStore below is the
        // one block after this point that still passes kind.
        Kind k3 = Kind.Factory;
        // This is the same CollectionsKt.emptyList() object used above, kept in a local for the factory
        // group.
        List emptyList1 = CollectionsKt.emptyList();
        {
            // AnalyticsWrapperEventsHelper.INSTANCE supplies AnalyticSender, a new object for each
            // lookup.
            AnalyticsWrapperEventsHelper definition = AnalyticsWrapperEventsHelper.INSTANCE;
            Kind kInner = k3;
            // Kotlin's emptyList cannot be modified, so sharing one list across every definition
            // in this group behaves the same as a new empty list per block.
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<AnalyticSender> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(AnalyticSender.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }

        {
            // RatingService.INSTANCE is bound under Bootstrap; code asking for Bootstrap gets a
            // fresh result from this definition each time.
            RatingService definition = RatingService.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<Bootstrap> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(Bootstrap.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // MailboxCacheManager is per lookup, so each caller gets its own manager and nothing
            // held in one is seen through another.
            MailboxCacheManager_Factory definition = MailboxCacheManager_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<MailboxCacheManager> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(MailboxCacheManager.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CallHelper_Factory supplies CallHelper, a new one per lookup.
            CallHelper_Factory definition = CallHelper_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CallHelper> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CallHelper.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // VoipCallTracker comes from CallManagerFactory, with a new instance per request.
            CallManagerFactory definition = CallManagerFactory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<VoipCallTracker> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(VoipCallTracker.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CallBuilderFactory.INSTANCE supplies CallBuilder, one new builder per lookup.
            CallBuilderFactory definition = CallBuilderFactory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CallBuilder> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CallBuilder.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            CarbonsManagerParams_Factory definition = CarbonsManagerParams_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            // The bound type is CarbonsManager although the definition object is named
            // CarbonsManagerParams_Factory; lookups go by CarbonsManager.
            BeanDefinition<CarbonsManager> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CarbonsManager.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // StreamManagement comes from StreamManagementParams_Factory, fresh per lookup.
            StreamManagementParams_Factory definition = StreamManagementParams_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<StreamManagement> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(StreamManagement.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // NumberPopupMenuParams_Factory supplies NumberPopupMenu under that class, new per
            // lookup.
            NumberPopupMenuParams_Factory definition = NumberPopupMenuParams_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<NumberPopupMenu> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(NumberPopupMenu.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ContactsAccountsHelper comes from ContactsAccountsHelper_Factory, one per lookup.
            ContactsAccountsHelper_Factory definition = ContactsAccountsHelper_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ContactsAccountsHelper> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ContactsAccountsHelper.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CrashReportBundle_Factory supplies a new CrashReportBundle per lookup, so each
            // caller fills its own bundle.
            CrashReportBundle_Factory definition = CrashReportBundle_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CrashReportBundle> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CrashReportBundle.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CrashReportUploader_Factory supplies a new CrashReportUploader per lookup.
            CrashReportUploader_Factory definition = CrashReportUploader_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CrashReportUploader> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CrashReportUploader.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // CdapListRequester comes from CdapListRequester_Factory, one per lookup.
            CdapListRequester_Factory definition = CdapListRequester_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CdapListRequester> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CdapListRequester.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // LoginStateUpdater_Factory supplies a new LoginStateUpdater per lookup.
            LoginStateUpdater_Factory definition = LoginStateUpdater_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<LoginStateUpdater> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(LoginStateUpdater.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // LoginPrefs is per lookup too, so two lookups give two store objects. Any state
            // they must share has to live outside the instance.
            LoginPrefs_Factory definition = LoginPrefs_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<LoginPrefs> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(LoginPrefs.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // Each MeetingSipCore lookup gives a new object, while any
            // MeetingInterfaceSslPinningChecker lookup returns the same shared instance registered
            // above.
            MeetingSipCore_Factory definition = MeetingSipCore_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<MeetingSipCore> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(MeetingSipCore.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // HttpBrandingLoader comes from HttpBrandingLoader_Factory, new per lookup.
            HttpBrandingLoader_Factory definition = HttpBrandingLoader_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<HttpBrandingLoader> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(HttpBrandingLoader.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // BrandingImageLoader_Factory supplies a new BrandingImageLoader per lookup, unlike
            // the shared BrandingConfig.
            BrandingImageLoader_Factory definition = BrandingImageLoader_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<BrandingImageLoader> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandingImageLoader.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // RosterSync comes from RosterSync_Factory, one per lookup.
            RosterSync_Factory definition = RosterSync_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<RosterSync> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(RosterSync.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // ChatLoginManager comes from LoginManagerFactory, new per lookup.
            LoginManagerFactory definition = LoginManagerFactory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<ChatLoginManager> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ChatLoginManager.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // OutgoingCallerIdFactory.INSTANCE supplies OutgoingCallerId, built fresh per lookup.
            OutgoingCallerIdFactory definition = OutgoingCallerIdFactory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<OutgoingCallerId> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(OutgoingCallerId.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // OverlayController comes from OverlayController_Factory, new per lookup.
            OverlayController_Factory definition = OverlayController_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<OverlayController> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(OverlayController.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // OverlayToggler comes from OverlayToggler_Factory, new per lookup (OverlayIntentHandler).
            OverlayToggler_Factory definition = OverlayToggler_Factory.INSTANCE;
            // This block and the next pass the scope, kind and secondary types straight into the
            // constructor instead of through locals; the resulting definition matches the longer
            // blocks.
            Options beanOptions = declaration.makeOptions(false, false);
            // k3 makes this a per-lookup definition.
            BeanDefinition<OverlayToggler> instanceFactory = new BeanDefinition<>(declaration.getRootScope(), Reflection.getOrCreateKotlinClass(OverlayToggler.class), null, definition, k3, emptyList1, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // DiversionStore is a single, from DiversionStore_Factory.
            DiversionStore_Factory definition = DiversionStore_Factory.INSTANCE;
            Options beanOptions = declaration.makeOptions(false, false);
            // The kind argument is the Kind.Single value from the top of the method, not k3;
            // passing k3 instead would make DiversionStore per lookup.
            BeanDefinition<DiversionStore> instanceFactory = new BeanDefinition<>(declaration.getRootScope(), Reflection.getOrCreateKotlinClass(DiversionStore.class), null, definition, kind, emptyList1, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // GroupMessageHelper_Factory supplies a new GroupMessageHelper per lookup.
            GroupMessageHelper_Factory definition = GroupMessageHelper_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<GroupMessageHelper> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(GroupMessageHelper.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // NotificationController comes from NotificationController_Factory, one per
            // lookup.
            NotificationController_Factory definition = NotificationController_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<NotificationController> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(NotificationController.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // FeedbackTracker comes from FeedbackTracker_Factory, one per lookup.
            FeedbackTracker_Factory definition = FeedbackTracker_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<FeedbackTracker> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(FeedbackTracker.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // PermissionManagerParams_Factory supplies PermissionManager under that class, new per
            // lookup, separate from the shared PermissionHelper.
            PermissionManagerParams_Factory definition = PermissionManagerParams_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<PermissionManager> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(PermissionManager.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // SipRegistrationManagerParams_Factory supplies SipRegistrationManager, new per
            // lookup.
            SipRegistrationManagerParams_Factory definition = SipRegistrationManagerParams_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<SipRegistrationManager> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(SipRegistrationManager.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // NativeVoiceSipManager comes from NativeVoiceSipManagerParams_Factory, one per lookup.
            NativeVoiceSipManagerParams_Factory definition = NativeVoiceSipManagerParams_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<NativeVoiceSipManager> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(NativeVoiceSipManager.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // AvatarProcessor holds no state; one per lookup.
            AvatarProcessor_Factory definition = AvatarProcessor_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<AvatarProcessor> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(AvatarProcessor.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // SessionFactory is per lookup, so each caller gets its own SessionFactory object.
            SessionFactory_Factory definition = SessionFactory_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<SessionFactory> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(SessionFactory.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // MessageOverlay comes from MessageOverlay_Factory, one per lookup.
            MessageOverlay_Factory definition = MessageOverlay_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<MessageOverlay> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(MessageOverlay.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // SmsHelper_Factory supplies a new SmsHelper per lookup.
            SmsHelper_Factory definition = SmsHelper_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<SmsHelper> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(SmsHelper.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // XmppConnection is built per lookup, so two lookups yield two separate connection
            // objects; a caller that needs one connection throughout must keep its own reference.
            XmppConnection_Factory definition = XmppConnection_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<XmppConnection> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(XmppConnection.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // XmppTimeSource_Factory supplies a new XmppTimeSource per lookup.
            XmppTimeSource_Factory definition = XmppTimeSource_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<XmppTimeSource> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(XmppTimeSource.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // XmppChatListFactory_Factory supplies a new XmppChatListFactory per lookup.
            XmppChatListFactory_Factory definition = XmppChatListFactory_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<XmppChatListFactory> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(XmppChatListFactory.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            ModuleKt.addDefinition(declaration.getDefinitions(), instanceFactory);
        }
        {
            // FacebookTokenLoader.INSTANCE is the definition for FacebookLoginViewModel, built per
            // lookup. From this block to the end, the BeanDefinition goes to
            // CommonUtils.bindAndRun with the module, passed as both the second and third
            // arguments, rather than to addDefinition.
            FacebookTokenLoader definition = FacebookTokenLoader.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<FacebookLoginViewModel> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(FacebookLoginViewModel.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            // This method makes no addDefinition call for this view model, so whether it reaches
            // the module's definition set depends on CommonUtils.bindAndRun.
            CommonUtils.bindAndRun(declaration, instanceFactory, instanceFactory);
        }
        {
            // CallbackNumbersProvider is per lookup and registered through bindAndRun like the
            // view models around it.
            CallbackNumbersProvider_Factory definition = CallbackNumbersProvider_Factory.INSTANCE;
            Kind kInner = k3;
            List secondaryTypes = emptyList1;
            Options beanOptions = declaration.makeOptions(false, false);

            Qualifier beanQualifier = declaration.getRootScope();
            BeanDefinition<CallbackNumbersProvider> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CallbackNumbersProvider.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
            CommonUtils.bindAndRun(declaration, instanceFactory, instanceFactory);
        }
        {
            // CallingModeViewModel_Factory supplies a new CallingModeViewModel per lookup,
            // registered through bindAndRun.
            CallingModeViewModel_Factory definition = CallingModeViewModel_Factory.INSTANCE;
            Kind kInner = k3;
        List secondaryTypes = emptyList1;
        Options beanOptions = declaration.makeOptions(false, false);
            Qualifier beanQualifier = declaration.getRootScope();
        BeanDefinition<CallingModeViewModel> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(CallingModeViewModel.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
        CommonUtils.bindAndRun(declaration, instanceFactory, instanceFactory);
    }
        {
            // TwitterTokenLoader.INSTANCE is the definition for TwitterLoginViewModel, new per
            // lookup.
            TwitterTokenLoader definition = TwitterTokenLoader.INSTANCE;
        Kind kInner = k3;
        List secondaryTypes = emptyList1;
        Options beanOptions = declaration.makeOptions(false, false);
        Qualifier beanQualifier = declaration.getRootScope();
        BeanDefinition<TwitterLoginViewModel> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(TwitterLoginViewModel.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
        CommonUtils.bindAndRun(declaration, instanceFactory, instanceFactory);
    }
        {
            // BusinessSimViewModel_Factory supplies a new BusinessSimViewModel per lookup.
            BusinessSimViewModel_Factory definition = BusinessSimViewModel_Factory.INSTANCE;
            Kind kInner = k3;
        List secondaryTypes = emptyList1;
        Options beanOptions = declaration.makeOptions(false, false);
        Qualifier beanQualifier = declaration.getRootScope();
        BeanDefinition<BusinessSimViewModel> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BusinessSimViewModel.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
        CommonUtils.bindAndRun(declaration, instanceFactory, instanceFactory);
    }
        {
            // ForwardVoicemailViewModel comes from ForwardVoicemailViewModel_Factory, one
            // per lookup.
            ForwardVoicemailViewModel_Factory definition = ForwardVoicemailViewModel_Factory.INSTANCE;
            Kind kInner = k3;
        List secondaryTypes = emptyList1;
        Options beanOptions = declaration.makeOptions(false, false);
        Qualifier beanQualifier = declaration.getRootScope();
        BeanDefinition<ForwardVoicemailViewModel> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(ForwardVoicemailViewModel.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
        CommonUtils.bindAndRun(declaration, instanceFactory, instanceFactory);
    }
        {
            // FavouritesViewModel is per lookup, while FavouriteDao at the top of the method is
            // one shared DAO.
            FavouritesViewModel_Factory definition = FavouritesViewModel_Factory.INSTANCE;
            Kind kInner = k3;
        List secondaryTypes = emptyList1;
        Options beanOptions = declaration.makeOptions(false, false);
        Qualifier beanQualifier = declaration.getRootScope();
        BeanDefinition<FavouritesViewModel> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(FavouritesViewModel.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
        CommonUtils.bindAndRun(declaration, instanceFactory, instanceFactory);
    }
        {
            // TutorialViewModel_Factory supplies a new TutorialViewModel per lookup.
            TutorialViewModel_Factory definition = TutorialViewModel_Factory.INSTANCE;
            Kind kInner = k3;
        List secondaryTypes = emptyList1;
        Options beanOptions = declaration.makeOptions(false, false);
        Qualifier beanQualifier = declaration.getRootScope();
        BeanDefinition<TutorialViewModel> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(TutorialViewModel.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
        CommonUtils.bindAndRun(declaration, instanceFactory, instanceFactory);
    }
        {
            // TwitterModel_Factory supplies a new TwitterModel per lookup, a different key from
            // TwitterLoginViewModel.
            TwitterModel_Factory definition = TwitterModel_Factory.INSTANCE;
            Kind kInner = k3;
        List secondaryTypes = emptyList1;
        Options beanOptions = declaration.makeOptions(false, false);
        Qualifier beanQualifier = declaration.getRootScope();
        BeanDefinition<TwitterModel> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(TwitterModel.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
        CommonUtils.bindAndRun(declaration, instanceFactory, instanceFactory);
    }
        {
            // BrandingSettingsFactory.INSTANCE supplies BrandingSettings, built per lookup, unlike
            // the shared BrandingConfig and BrandingUtils.
            BrandingSettingsFactory definition = BrandingSettingsFactory.INSTANCE;
            Kind kInner = k3;
        List secondaryTypes = emptyList1;
        Options beanOptions = declaration.makeOptions(false, false);
        Qualifier beanQualifier = declaration.getRootScope();
        BeanDefinition<BrandingSettings> instanceFactory = new BeanDefinition<>(beanQualifier, Reflection.getOrCreateKotlinClass(BrandingSettings.class), null, definition, kInner, secondaryTypes, beanOptions, new Properties());
        CommonUtils.bindAndRun(declaration, instanceFactory, instanceFactory);
    }

        // Unit.INSTANCE is the value of a Kotlin lambda that returns nothing; the module builder
        // keeps the Module filled above, not this result.
        return Unit.INSTANCE;
    }
}

package max;

/**
 * Work item holding two lazily supplied dependencies, each looked up from the Koin container by
 * its provider.
 */
public final class ByodRegisterWorkItem extends BaseWorkItem {
    public final Lazy brandingUtils;
    public final Lazy phoneNumberFormatter;

    public ByodRegisterWorkItem(WorkItemParameters parameters) {
        super(parameters, "ByodRegisterWorkItem", 34359738368L);
        Intrinsics.e(parameters, "parameters");
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        brandingUtils = it2.c2(mode, new ByodRegisterBrandingProvider(this, null, null));
        phoneNumberFormatter = it2.c2(mode, new ByodRegisterFormatterProvider(this, null, null));
    }
}

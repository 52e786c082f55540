/*
 * Derives chat button states from settable inputs: phone number, call count and IM-contact flag.
 * The phone number is mapped to a chat address, and from it to a contact's address and a
 * has-number flag. These, together with the call count, feed several button-state LiveData. IM and
 * sign-in services are resolved from the Koin root scope when needed, and state changes are pushed
 * separately through a PublishSubject.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import androidx.lifecycle.LiveData;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public final class ChatViewModel implements KoinComponent {

    /**
     * Shared with ChatAddressMapper, which logs address lookups through it.
     */
    public static final TaggedLogger LOG = new TaggedLogger(ChatViewModel.class);

    public final ChatAddressContactCache chatAddressUtils;
    public final ContactNumberLookup contactNumberUtils;
    public final ContactNameFormatter chatLookupUtils;

    public final PublishSubject<UpliftState> stateSubject = PublishSubject.create();

    /**
     * Input cells; every derived LiveData below is built from one or more of them.
     */
    public final SettableLiveData<String> phoneNumberLive = new SettableLiveData<>();
    public final SettableLiveData<Integer> callCountLive = new SettableLiveData<>();
    public final SettableLiveData<String> chatIdLive = new SettableLiveData<>();
    public final SettableLiveData<List<CallStatus>> chatsLive = new SettableLiveData<>();
    public final SettableLiveData<Boolean> imContactLive = new SettableLiveData<>();

    public boolean isReady;

    public final LiveData<String> chatAddress;
    public final LiveData<Boolean> hasNumber;
    public final LiveData<Long> numericNumber;
    public final LiveData<String> chatDisplayName;
    public final LiveData<ButtonState> addressStatus;
    public final LiveData<ButtonState> singleCallStatus;
    public final LiveData<ButtonState> twoCallsStatus;
    public final LiveData<ButtonState> sendStatus;
    public final LiveData<ButtonState> combinedStatus;
    public final LiveData<ButtonState> conferenceStatus;

    public String currentAddress;

    public ChatViewModel(
            ChatAddressContactCache chatAddressUtils,
            ContactNumberLookup contactNumberUtils,
            ContactNameFormatter chatLookupUtils) {
        super();

        Intrinsics.checkNotNullParameter(chatAddressUtils, "chatAddressUtils");
        Intrinsics.checkNotNullParameter(contactNumberUtils, "contactNumberUtils");
        Intrinsics.checkNotNullParameter(chatLookupUtils, "chatLookupUtils");

        this.chatAddressUtils = chatAddressUtils;
        this.contactNumberUtils = contactNumberUtils;
        this.chatLookupUtils = chatLookupUtils;

        final SettableLiveData<Boolean> imContactLive = this.imContactLive;
        // Seeded once from the Koin-provided IM setting at construction; this class does not
        // update it afterwards.
        imContactLive.update(this.isImEnabled());

        // Mode 1: phone number to the first chat address found, or null.
        chatAddress = LiveDataUtils.map(phoneNumberLive, new ChatAddressMapper(1, this));
        // True whenever a chat address exists, even an empty one.
        hasNumber = LiveDataUtils.map(chatAddress, NonNullStringMapper.instance);
        // Yields 0 for a null number or for one with no matching contact.
        numericNumber = LiveDataUtils.map(phoneNumberLive, new ContactIdFunction());
        // Mode 0: chat address to its contact's address; throws if no contact matches.
        chatDisplayName = LiveDataUtils.map(chatAddress, new ChatAddressMapper(0, this));
        // Switch-mapped on phoneNumberLive, combining hasNumber, callCountLive and imContactLive
        // through ChatStateMapper.
        addressStatus = LiveDataTransforms.switchMap(phoneNumberLive, new MapWithTransform<>(hasNumber, callCountLive, imContactLive, ChatStateMapper.instance));
        singleCallStatus = LiveDataUtils.map(callCountLive, CallCountStatusMapper.singleCallMapper);
        twoCallsStatus = LiveDataUtils.map(callCountLive, CallCountStatusMapper.callStatusMapper);
        // The same LiveData object as addressStatus, so the two always show one state.
        sendStatus = addressStatus;
        // Built from the raw phone number rather than the chat address, with more than one call
        // disabling it.
        combinedStatus = LiveDataUtils.combine(phoneNumberLive, callCountLive, NumberAvailabilityMapper.instance);
        conferenceStatus = LiveDataUtils.map(callCountLive, CallCountStatusMapper.conferenceMapper);
    }

    /**
     * Resolves CosFeatureGate from the Koin root scope on every call and returns its
     * isCellularOnlyAllowed result.
     */
    public final boolean isSignedIn() {
        return ((CosFeatureGate) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null)).isCellularOnlyAllowed();
    }

    /**
     * Resolves ImHelper from the Koin root scope on each call, so it reflects the current setting.
     */
    public final boolean isImEnabled() {
        return ((ImHelper) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ImHelper.class), null, null)).isImEnabled();
    }

    /**
     * A PublishSubject delivers only to current subscribers, so a state set before subscribing is
     * not replayed.
     */
    public final void setState(UpliftState state) {
        Intrinsics.checkNotNullParameter(state, "state");
        this.stateSubject.onNext(state);
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    /**
     * Inner class, so it reaches the enclosing view model's contact lookup.
     */
    final class ContactIdFunction extends Lambda implements Function1 {
        public ContactIdFunction() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            String it = (String) o;
            long contactId = 0;
            if (it != null) {
                ChatViewModel viewModel = ChatViewModel.this;
                try {
                    contactId = viewModel.contactNumberUtils.lookupContactId(it);
                } catch (ContactNotFoundException e) {
                }
            }
            return contactId;
        }
    }
}

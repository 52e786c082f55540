/*
 * Builds and runs a floating in-call overlay. The constructor inflates the layout through
 * BaseDialog, gets its view model, message overlay and window settings from Koin, finds every
 * view, and wires eight OverlayRow instances. It then registers forever-observers on the view
 * model's LiveData. Observed values are copied into plain fields or, for favourites, pushed into
 * the RecyclerView adapter, while an Rx subscription feeds call-uplift states into
 * updateUpliftState. Collapse and favourites transitions are counted in activeAnimationCount, and
 * states that arrive while one runs are parked in pendingUpliftState or hidePending. hideOverlay
 * removes the registrations, posts removal of the root view and cancels the coroutine scope.
 */
package max;

import org.koin.core.parameter.DefinitionParametersKt;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Property;
import android.view.Display;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import android.util.Pair;
import io.reactivex.disposables.Disposable;
import androidx.recyclerview.widget.RecyclerView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.global.App;
import com.cysadex.overlay.ui.OverlayCallStateLayout;
import com.cysadex.overlay.ui.OverlayHandle;
import com.cysadex.overlay.ui.OverlayLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements KoinComponent so the provider lambdas built in the constructor can call getKoin on
 * it; getKoin returns the same global Koin instance that the constructor also queries directly
 * through KoinJavaComponent.
 */
public final class OverlayController extends BaseDialog implements KoinComponent {
    public final Lazy overlayRepositoryLazy;
    public final Lazy viewModelLazy;
    public final Lazy windowConfigLazy;
    public final Lazy favouritesModelLazy;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final Toaster actionTracker;
    /**
     * Single channel to the message overlay: hideMessage and showMeetingStatus write UiModel
     * values here, and this same object is handed to MessageOverlay as its Koin definition
     * parameter.
     */
    public final MutableLiveData<MessageOverlay.UiModel> messageData;
    public final MessageOverlay messageOverlay;
    /**
     * End point of the bar in animateBarToHandle, whose left and top are used as the x and y
     * targets of the position animators.
     */
    public Rect barBounds;
    /**
     * Read only in collapseIfExpanded, where a value from 1 to 4 stops the collapse.
     */
    public final AtomicInteger transitionCount;
    /**
     * Incremented when collapse or animateFromFavoritesBar starts an animation; while it is
     * nonzero, hideMinimized only sets hidePending and updateUpliftState parks a starting state in
     * pendingUpliftState instead of showing it.
     */
    public final AtomicInteger activeAnimationCount;
    /**
     * Latest value of durationData, copied by durationObserver.
     */
    public long callStartTime;
    /**
     * Latest value of connectedCallsData, copied by connectedCallsObserver after its two-call
     * check.
     */
    public int connectedCallCount;
    public final Observer<String> titleObserver;
    public final Observer<Long> durationObserver;
    public final Observer<String> subtitleObserver;
    public final Observer<String> statusTextObserver;
    public final Observer<List<CallStatus>> favouritesObserver;
    public final Observer<Integer> connectedCallsObserver;
    /**
     * collapse acts only while this is true and clears it straight away, before its fade has
     * finished, so a second collapse during the animation does nothing.
     */
    public boolean expanded;
    /** Set by showOverlay, cleared by hideOverlay. */
    public boolean overlayShown;
    /**
     * Set by hideMinimized when it has to wait for counted animations instead of hiding the
     * handle.
     */
    public boolean hidePending;
    /**
     * Latest list from favouritesData, copied by favouritesObserver.
     */
    public List<CallStatus> favouriteItems;
    public String primaryLabel;
    public String subtitleText;
    public String titleText;
    /**
     * While true, collapse refuses to run and only logs; animateFromFavoritesBar sets it.
     */
    public boolean animatingToFavourites;
    public boolean animatingCollapse;
    /**
     * When true, collapse takes the favourites branch, and an emission of exactly two connected
     * calls triggers animateFromFavoritesBar.
     */
    public boolean favouritesOpen;
    /**
     * Last state applied by updateUpliftState; once it is SUCCESS, the subscription ignores every
     * later state.
     */
    public UpliftState upliftState;
    /**
     * Non-null means a state is parked: updateUpliftState then only overwrites it, so the newest
     * parked state wins and upliftState is left unchanged.
     */
    public UpliftState pendingUpliftState;
    public final io.reactivex.Observable<UpliftState> upliftStateSource;
    /**
     * Disposed in the block that hideOverlay posts, and again in finalize; a second dispose has no
     * further effect.
     */
    public final Disposable upliftSubscription;
    public final MutableLiveData<String> titleData;
    public final LiveData<String> subtitleData;
    public final LiveData<Long> durationData;
    public final MutableLiveData<String> statusTextData;
    public final MutableLiveData<List<CallStatus>> favouritesData;
    public final MutableLiveData<Integer> connectedCallsData;
    public final Observer<List<FavouriteUiModel>> favouriteUiObserver;
    /**
     * Taken from the favourites view model in the constructor and detached in hideOverlay.
     */
    public LiveData<List<FavouriteUiModel>> liveFavouriteUiModels;
    public OverlayHandle overlayHandle;
    public LinearLayout overlayBarContent;
    public View overlayBarTouchBlocker;
    public View overlayContent;
    public RecyclerView overlayFavoritesList;
    public TextView overlayFavoritesPlaceholder;
    public View overlayFavouritesDividerBelow;
    public OverlayRow meetingRow;
    public OverlayRow transferRow;
    public OverlayRow switchDeviceRow;
    public OverlayRow crmRow;
    public OverlayRow chatRow;
    public OverlayRow favoritesRow;
    public OverlayRow openAppRow;
    public OverlayRow viewAllContactsRow;
    public ImageView buttonShowAll;
    public ImageView overlayCloseHandle;
    public OverlayCallStateLayout overlayCallStateLayout;
    public LinearLayout overlaySlideToAddLayout;
    public TextView overlaySlideToAddHelpText;
    /**
     * Created in the constructor before any observer is registered; favouriteUiObserver replaces
     * its list on every emission.
     */
    public OverlayFavouritesAdapter favoritesAdapter;

    public OverlayController(Context context) {
        // The layout id and gravity value go to BaseDialog, which supplies the rootView, handler,
        // windowManager, context and gravity used throughout this class.
        super(context, R.layout.overlay_layout, 8388659);
        // SYNCHRONIZED means each of the four lazies runs its Koin lookup at most once, even if
        // first read from two threads at the same time; the view model lazy is read later in this
        // constructor, so it resolves during construction.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        overlayRepositoryLazy = LazyKt.lazy(mode, new OverlayRepositoryProvider(this, null, null));
        viewModelLazy = LazyKt.lazy(mode, new OverlayControllerChatViewModelProvider(this, null, null));
        windowConfigLazy = LazyKt.lazy(mode, new WindowConfigProvider(this, null, null));
        favouritesModelLazy = LazyKt.lazy(mode, new FavouritesModelProvider(this, null, null));
        // Bound to the main dispatcher; hideOverlay cancels it, which ends every coroutine running
        // in it.
        scope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getMain());
        actionTracker = new Toaster(context);
        messageData = new MutableLiveData<>();
        // Built as a function so Koin asks for parameters only while it creates the
        // MessageOverlay; it supplies messageData as the single definition parameter.
        Function0<org.koin.core.parameter.DefinitionParameters> paramsFactory = new Function0() {
            @Override
            public Object invoke() {
                return DefinitionParametersKt.parametersOf(messageData);
            }
        };
        // Resolved at once from the root scope, unlike the lazy fields, and detached in
        // hideOverlay.
        messageOverlay = (MessageOverlay) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
            Reflection.getOrCreateKotlinClass(MessageOverlay.class),
            null,
            paramsFactory
        );
        barBounds = new Rect();
        transitionCount = new AtomicInteger(0);
        activeAnimationCount = new AtomicInteger(0);
        // Kind 2 routes title strings into titleText; the two TextFieldObserver instances below
        // use kind 1 for subtitleText and kind 0 for primaryLabel.
        titleObserver = new TextFieldObserver<String>(2, this);
        durationObserver = new Observer() {
            @Override
            public void onChanged(Object value) {
                // Copies each value into callStartTime with no other work.
                Long time = (Long) value;
                callStartTime = time;
            }
        };
        subtitleObserver = new TextFieldObserver<String>(1, this);
        statusTextObserver = new TextFieldObserver<String>(0, this);
        favouritesObserver = new Observer() {
            @Override
            public void onChanged(Object value) {
                List<CallStatus> list = (List<CallStatus>) value;
                favouriteItems = list;
            }
        };
        // Connected calls observer
        connectedCallsObserver = new Observer() {
            @Override
            public void onChanged(Object value) {
                Integer count = (Integer) value;
                // Only an exact count of two acts here; for example, a count of 3 with favourites
                // open just updates connectedCallCount.
                if (count != null && count == 2) {
                    if (favouritesOpen) {
                        // Log and go back to main overlay
                        TaggedLogger logger = OverlayLog.LOG;
                        logger.info("2 connected calls while favourites overlay is open, go back to main overlay");
                        animateFromFavoritesBar();
                    }
                }
                connectedCallCount = count;
            }
        };
        // Keeps the favourites RecyclerView in step with the favourites view model: the whole list
        // is replaced and redrawn on each emission.
        favouriteUiObserver = new Observer() {
            @Override
            public void onChanged(Object value) {
                List<FavouriteUiModel> updatedFavourites = (List<FavouriteUiModel>) value;

                TaggedLogger logger = OverlayLog.LOG;
                logger.info("Favourites state changed: " + updatedFavourites);

                // The adapter is created later in the constructor than this observer but before
                // the observer is registered, so it is set by the first emission.
                OverlayFavouritesAdapter adapter = favoritesAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("favoritesAdapter");
                    throw null;
                }
                adapter.logger.info("Update favourites");
                // A null emission is stored as an empty list, so the adapter never holds null.
                adapter.favourites = updatedFavourites != null
                    ? updatedFavourites
                    : Collections.<FavouriteUiModel>emptyList();
                adapter.notifyDataSetChanged();

                // The placeholder is only shown for an empty list while the favourites list is visible
                boolean hidePlaceholder = !updatedFavourites.isEmpty() ||
                    getFavoritesList(OverlayController.this).getVisibility() != View.VISIBLE;
                getPlaceholder(OverlayController.this).setVisibility(hidePlaceholder ? View.GONE : View.VISIBLE);
            }
        };

        // Reading the view model here resolves viewModelLazy during construction, and every
        // LiveData below then comes from that one instance.
        upliftStateSource = getOverlayViewModel().stateSubject;
        // Subscribe to upliftStateSource, handling state changes
        upliftSubscription = upliftStateSource.subscribe(
            new io.reactivex.functions.Consumer() {
                @Override
                public void accept(Object value) {
                    UpliftState state = (UpliftState) value;
                    // Null states are dropped; after SUCCESS nothing more is applied, and a state
                    // equal to the current one is ignored, so repeated emissions do not re-run the
                    // transitions.
                    if (state != null)
                        if (upliftState != UpliftState.SUCCESS && state != upliftState) {
                            updateUpliftState(OverlayController.this, state);
                        }
                    return;
                }
            },
            ErrorHandlers.ON_ERROR,
            ErrorHandlers.ON_COMPLETE,
            ErrorHandlers.ON_SUBSCRIBE
        );

        // These LiveData are only stored here; they are observed near the end of the constructor,
        // once every view and the adapter exist.
        titleData = getOverlayViewModel().phoneNumberLive;

        subtitleData = getOverlayViewModel().chatDisplayName;

        durationData = getOverlayViewModel().numericNumber;

        statusTextData = getOverlayViewModel().chatIdLive;

        favouritesData = getOverlayViewModel().chatsLive;

        connectedCallsData = getOverlayViewModel().callCountLive;

        // rootView has to be an OverlayLayout; the layout is given this controller here and,
        // further down, the favourites RecyclerView.
        OverlayLayout overlayLayout = (OverlayLayout)
            (rootView instanceof OverlayLayout ? rootView : null);
        // Set master reference
        overlayLayout.setOverlayMaster(this);

        // Find overlayHandle view and store as field
        View overlayHandleView = rootView.findViewById(R.id.overlay_handle);
        overlayHandle = (OverlayHandle) overlayHandleView;
        // Set overlay reference to this instance
        overlayHandle.setOverlay(this);

        // Find overlay_bar_contents view and store as field
        View barContents = rootView.findViewById(R.id.overlay_bar_contents);
        overlayBarContent = (LinearLayout) barContents;

        // Find overlay_bar_touch_blocker view
        View overlayBarTouchBlockerView = rootView.findViewById(R.id.overlay_bar_touch_blocker);
        overlayBarTouchBlocker = overlayBarTouchBlockerView;

        // Find overlay_content view
        View overlayContentView = rootView.findViewById(R.id.overlay_content);
        overlayContent = overlayContentView;
        overlayContent.setVisibility(View.GONE);

        // Find overlay_favorites_list view
        View overlayFavoritesListView = rootView.findViewById(R.id.overlay_favorites_list);
        // Set field reference
        overlayFavoritesList = (RecyclerView) overlayFavoritesListView;

        // Find overlay_favorites_placeholder view
        View placeholderView = rootView.findViewById(R.id.overlay_favorites_placeholder);
        // Set field reference
        overlayFavoritesPlaceholder = (TextView) placeholderView;

        // Find overlay_favorites_divider_below view
        View dividerView = rootView.findViewById(R.id.overlay_favorites_divider_below);
        // Set field reference
        overlayFavouritesDividerBelow = dividerView;

        // Each row is built the same way: an action constant, the container, icon and label found
        // by id, an optional ButtonState LiveData, a show flag and a click callback.
        OverlayAction action = OverlayAction.Favourites.INSTANCE;
        View showFavoritesContainer = rootView.findViewById(R.id.overlay_show_favorites_container);
        LinearLayout showFavoritesContainerLayout = (LinearLayout) showFavoritesContainer;

        View showFavoritesButton = rootView.findViewById(R.id.overlay_show_favorites_button);
        ImageView showFavoritesButtonView = (ImageView) showFavoritesButton;

        View showFavoritesText = rootView.findViewById(R.id.overlay_show_favorites_text);
        // The favourites row's enabled look follows conferenceStatus from the view model.
        LiveData<ButtonState> buttonState = getOverlayViewModel().conferenceStatus;
        TextView showFavoritesTextView = (TextView) showFavoritesText;

        // Favorites row
        favoritesRow = new OverlayRow(
            action,
            showFavoritesContainerLayout,
            showFavoritesButtonView,
            showFavoritesTextView,
            buttonState,
            true,
            new FavouritesClickCallback(this)  // Pass 'this' as controller reference
        );

        // Meeting row
        OverlayAction startMeetingAction = OverlayAction.Meeting.INSTANCE;
        View startMeetingContainerView = rootView.findViewById(R.id.overlay_start_meeting_container);
        LinearLayout startMeetingContainer = (LinearLayout) startMeetingContainerView;

        View startMeetingButtonView = rootView.findViewById(R.id.overlay_start_meeting_button);
        ImageView startMeetingButton = (ImageView) startMeetingButtonView;

        View startMeetingTextView = rootView.findViewById(R.id.overlay_start_meeting_text);
        TextView startMeetingText = (TextView) startMeetingTextView;

        ChatViewModel viewModel = getOverlayViewModel();
        LiveData<ButtonState> startMeetingState = viewModel.addressStatus;

        // The meeting row is shown only when the user is signed in and the feature gate's
        // isEmergencyAllowed check passes; both are read once here, so later changes do not show
        // or hide the row.
        boolean canStartMeeting = getOverlayViewModel().isSignedIn()
            && ((CosFeatureGate) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
                Reflection.getOrCreateKotlinClass(CosFeatureGate.class),
                null,
                null
            )).isEmergencyAllowed();

        MeetingClickCallback meetingClickCallback = new MeetingClickCallback(this);

        meetingRow = new OverlayRow(
            startMeetingAction,
            startMeetingContainer,
            startMeetingButton,
            startMeetingText,
            startMeetingState,
            canStartMeeting,
            meetingClickCallback
        );

        // Find transfer row views
        OverlayAction transferAction = OverlayAction.Transfer.INSTANCE;
        View transferContainer = rootView.findViewById(R.id.overlay_start_call_transfer_container);

        LinearLayout transferRowContainer = (LinearLayout) transferContainer;

        View transferButton = rootView.findViewById(R.id.overlay_transfer_call_button);

        ImageView transferButtonView = (ImageView) transferButton;

        View transferText = rootView.findViewById(R.id.overlay_transfer_call_text);
        TextView transferTextView = (TextView) transferText;
        LiveData<ButtonState> singleCallStatus = getOverlayViewModel().singleCallStatus;

        // The feature gate is looked up from the root scope again for each row; its flag decides
        // only whether the row is shown, while the row's enabled look comes from the LiveData
        // passed next to it.
        CosFeatureGate transferGate = (CosFeatureGate) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
            Reflection.getOrCreateKotlinClass(CosFeatureGate.class),
            null,
            null
        );

        // Set enabled flag
        boolean transferEnabled = transferGate.isCallRecordingAllowed();

        // Create the transfer click function
        TransferCallFunction transferCallback = new TransferCallFunction(this);

        transferRow = new OverlayRow(
            transferAction,
            transferRowContainer,
            transferButtonView,
            transferTextView,
            singleCallStatus,
            transferEnabled,
            transferCallback
        );

        OverlayAction switchDeviceAction = OverlayAction.SwitchDevice.INSTANCE;
        View switchDeviceContainer = rootView.findViewById(R.id.overlay_switch_device_container);

        LinearLayout switchDeviceLayout = (LinearLayout) switchDeviceContainer;

        View switchDeviceButton = rootView.findViewById(R.id.overlay_switch_device_button);

        ImageView switchDeviceButtonImage = (ImageView) switchDeviceButton;

        View switchDeviceText = rootView.findViewById(R.id.overlay_switch_device_text);
        TextView switchDeviceLabel = (TextView) switchDeviceText;
        LiveData<ButtonState> twoCallsStatus = getOverlayViewModel().twoCallsStatus;

        CosFeatureGate switchDeviceGate = (CosFeatureGate) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
            Reflection.getOrCreateKotlinClass(CosFeatureGate.class),
            null,
            null
        );
        // The switch-device row is shown only if isPushEnabled returns true at construction time.
        boolean switchDeviceEnabled = switchDeviceGate.isPushEnabled();

        switchDeviceRow = new OverlayRow(
            switchDeviceAction,
            switchDeviceLayout,
            switchDeviceButtonImage,
            switchDeviceLabel,
            twoCallsStatus,
            switchDeviceEnabled,
            new SwitchDeviceAction(this)
        );

        OverlayAction crmAction = OverlayAction.Crm.INSTANCE;
        View row_crm = rootView.findViewById(R.id.overlay_search_crm_container);

        LinearLayout crmButton = (LinearLayout) row_crm;

        View row_crm_button = rootView.findViewById(R.id.overlay_search_crm_button);

        ImageView crmButtonImage = (ImageView) row_crm_button;

        View row_crm_label = rootView.findViewById(R.id.overlay_search_crm_text);

        TextView crmLabel = (TextView) row_crm_label;

        LiveData<ButtonState> crm_enabled = getOverlayViewModel().combinedStatus;

        boolean enabled = false;
        // The CRM row is only shown when the service manager reports CRM services
        AccountInterface serviceManager = App.serviceManager;
        // A null service manager counts as having no CRM services, so the row is hidden.
        enabled = serviceManager != null ? serviceManager.hasCrmServices() : false;

        CrmClickCallback crmCallback = new CrmClickCallback(this);

        crmRow = new OverlayRow(
            crmAction,
            crmButton,
            crmButtonImage,
            crmLabel,
            crm_enabled,
            enabled,
            crmCallback
        );

        // Chat row
        OverlayAction myAction = OverlayAction.Chat.INSTANCE;
        View chatContainer = rootView.findViewById(R.id.overlay_send_message_container);
        LinearLayout chatButton = (LinearLayout) chatContainer;

        View sendMessageButton = rootView.findViewById(R.id.overlay_send_message_button);
        ImageView sendMessageButtonView = (ImageView) sendMessageButton;

        View sendMessageText = rootView.findViewById(R.id.overlay_send_message_text);
        TextView sendMessageLabel = (TextView) sendMessageText;

        ChatViewModel chatViewModel = getOverlayViewModel();
        LiveData<ButtonState> sendStatus = chatViewModel.sendStatus;

        // The chat row's visibility depends only on sign-in state at construction time.
        boolean canSendMessage = getOverlayViewModel().isSignedIn();

        ChatClickCallback chatClickCallback = new ChatClickCallback(this);

        chatRow = new OverlayRow(
            myAction,
            chatButton,
            sendMessageButtonView,
            sendMessageLabel,
            sendStatus,
            canSendMessage,
            chatClickCallback
        );

        // Find open app row views
        OverlayAction openAppAction = OverlayAction.OpenApp.INSTANCE;
        View openAppContainer = rootView.findViewById(R.id.overlay_open_app_container);

        LinearLayout openAppButton = (LinearLayout) openAppContainer;

        View openAppButtonView = rootView.findViewById(R.id.overlay_open_app_button);

        ImageView openAppButtonImage = (ImageView) openAppButtonView;

        View openAppText = rootView.findViewById(R.id.overlay_open_app_text);
        TextView openAppLabel = (TextView) openAppText;

        // Button is enabled
        OpenAppClickCallback openAppCallback = new OpenAppClickCallback(this);

        // A null LiveData means this row gets no state observer and stays ENABLED; hideOverlay
        // detaches nothing for it.
        openAppRow = new OverlayRow(
            openAppAction,
            openAppButton,
            openAppButtonImage,
            openAppLabel,
            null,
            true,
            openAppCallback
        );

        // Find view all contacts row views
        OverlayAction viewAllContactsAction = OverlayAction.ViewAllContacts.INSTANCE;
        View viewAllContactsContainer = rootView.findViewById(R.id.overlay_open_contacts_container);

        LinearLayout viewAllContactsButton = (LinearLayout) viewAllContactsContainer;

        View viewAllContactsButtonView = rootView.findViewById(R.id.overlay_open_contacts_button);

        ImageView viewAllContactsButtonImage = (ImageView) viewAllContactsButtonView;

        View viewAllContactsText = rootView.findViewById(R.id.overlay_open_contacts_text);
        // Button is enabled
        ContactsClickCallback contactsCallback = new ContactsClickCallback(this);

        // Also built with null LiveData and shown by default; this row is left out of
        // getVisibleRows and is faded separately by animateFromFavoritesBar.
        viewAllContactsRow = new OverlayRow(
            viewAllContactsAction,
            viewAllContactsButton,
            viewAllContactsButtonImage,
            (TextView) viewAllContactsText,
            null,
            true,
            contactsCallback
        );

        // show all button
        View buttonShowAllView = rootView.findViewById(R.id.overlay_show_all_button);
        buttonShowAll = (ImageView) buttonShowAllView;

        // close handle
        View overlayCloseHandleView = rootView.findViewById(R.id.overlay_close);
        overlayCloseHandle = (ImageView) overlayCloseHandleView;

        // overlay_call_state_layout
        View overlayCallStateLayoutView = rootView.findViewById(R.id.overlay_call_state_layout);
        overlayCallStateLayout = (OverlayCallStateLayout) overlayCallStateLayoutView;

        // find single call single party
        View singleCallSinglePartyView = rootView.findViewById(R.id.overlay_single_call_single_party);
        overlaySlideToAddLayout = (LinearLayout) singleCallSinglePartyView;

        // R.id.overlay_slide_to_add_help
        View slideToAddHelpView = rootView.findViewById(R.id.overlay_slide_to_add_help);
        overlaySlideToAddHelpText = (TextView) slideToAddHelpView;


        // Set click listeners
        ImageView buttonShowAll = this.buttonShowAll;
        if (buttonShowAll == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonShowAll");
            throw null;
        }
        // One OverlayClickListener type serves three targets, told apart by kinds 0, 1 and 2: the
        // show-all button, the close handle and taps on the root view.
        buttonShowAll.setOnClickListener(new OverlayClickListener(0, this));

        ImageView overlayCloseHandle = this.overlayCloseHandle;
        if (overlayCloseHandle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayCloseHandle");
            throw null;
        }
        overlayCloseHandle.setOnClickListener(new OverlayClickListener(1, this));

        rootView.setOnClickListener(new OverlayClickListener(2, this));

        View overlayBarTouchBlocker = this.overlayBarTouchBlocker;
        if (overlayBarTouchBlocker == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayBarTouchBlocker");
            throw null;
        }
        // Giving the touch blocker a click listener makes it clickable, so taps on it are consumed
        // there and do not reach the root view's listener.
        overlayBarTouchBlocker.setOnClickListener(OverlayBarClickListener.INSTANCE);

        // Set visibility of favourites divider below
        View overlayFavouritesDividerBelow = this.overlayFavouritesDividerBelow;
        if (overlayFavouritesDividerBelow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayFavouritesDividerBelow");
            throw null;
        }
        overlayFavouritesDividerBelow.setVisibility(View.GONE);

        // Set visibility of button show all
        ImageView buttonShowAllImageView = this.buttonShowAll;
        if (buttonShowAllImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonShowAll");
            throw null;
        }
        buttonShowAllImageView.setVisibility(View.GONE);

        // Set visibility of slide to add overlay
        LinearLayout overlaySlideToAddLayout = this.overlaySlideToAddLayout;
        if (overlaySlideToAddLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlaySlideToAddLayout");
            throw null;
        }
        // INVISIBLE rather than GONE keeps the slide-to-add layout and its help text in the
        // layout's measurement, so they still take up their space while hidden.
        overlaySlideToAddLayout.setVisibility(View.INVISIBLE);

        // Set visibility of slide to add help overlay
        TextView overlaySlideToAddHelpText = this.overlaySlideToAddHelpText;
        if (overlaySlideToAddHelpText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlaySlideToAddHelpText");
            throw null;
        }
        overlaySlideToAddHelpText.setVisibility(View.INVISIBLE);

        // Set visibility of favourites overlay
        RecyclerView _favoritesList = overlayFavoritesList;
        if (_favoritesList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayFavoritesList");
            throw null;
        }
        _favoritesList.setVisibility(View.GONE);

        // Set placeholder visibility
        TextView placeholder = overlayFavoritesPlaceholder;
        if (placeholder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayFavoritesPlaceholder");
            throw null;
        }
        placeholder.setVisibility(View.GONE);

        // Only these five rows are built with a show flag that can be false; the favourites,
        // open-app and contacts rows are built with true.
        List<OverlayRow> overlayRows = ArraysKt.asList(new OverlayRow[] {
            chatRow,
            meetingRow,
            transferRow,
            switchDeviceRow,
            crmRow
        });

        // Rows whose flag is false are set to GONE here. For example, when signed out, the chat
        // and meeting rows are both hidden.
        ArrayList<OverlayRow> nHideRows = new ArrayList<>();
        Iterator<OverlayRow> iterator = overlayRows.iterator();
        while (iterator.hasNext()) {
            OverlayRow row = iterator.next();
            if (!row.showInMainBar) {
                nHideRows.add(row);
            }
        }

        Iterator<OverlayRow> hideIterator = nHideRows.iterator();
        while (hideIterator.hasNext()) {
            OverlayRow row = hideIterator.next();
            row.rowLayout.setVisibility(View.GONE);
        }

        // The open-app label is the overlay_open_app string formatted with the brand name.
        String brandName = this.context.getResources().getString(R.string.BRAND_NAME);
        openAppRow.label.setText(this.context.getResources().getString(R.string.overlay_open_app, brandName));

        // The adapter gets the root OverlayLayout and this controller, and the same RecyclerView
        // is then handed to the layout.
        OverlayFavouritesAdapter favouritesAdapter = new OverlayFavouritesAdapter(this.context, (OverlayLayout) rootView, this);
        favoritesAdapter = favouritesAdapter;
        RecyclerView favoritesList = overlayFavoritesList;
        favoritesList.setAdapter(favouritesAdapter);

        overlayLayout = (OverlayLayout) rootView;
        favoritesList = overlayFavoritesList;
        overlayLayout.setRecyclerView(favoritesList);

        RecyclerView _recycler = overlayFavoritesList;
        _recycler.setOverScrollMode(2); // RecyclerView.OVER_SCROLL_NEVER

        _recycler = overlayFavoritesList;
        _recycler.setVerticalFadingEdgeEnabled(true);

        _recycler = overlayFavoritesList;
        // Converts 24 dp to pixels: at density 3.0 this gives 72.0, rounded to 72. The NaN check
        // is needed because Math.round on NaN would quietly return 0.
        float fadingEdgeLength = (float) 24 * this.context.getResources().getDisplayMetrics().density;
        if (Float.isNaN(fadingEdgeLength)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        int fadingEdgeLengthRounded = Math.round(fadingEdgeLength);
        _recycler.setFadingEdgeLength(fadingEdgeLengthRounded);

        // Registered last because observeForever delivers any current value at once, and
        // favouriteUiObserver needs the adapter and views to exist already.
        titleData.observeForever(titleObserver);
        durationData.observeForever(durationObserver);
        subtitleData.observeForever(subtitleObserver);
        statusTextData.observeForever(statusTextObserver);
        favouritesData.observeForever(favouritesObserver);
        connectedCallsData.observeForever(connectedCallsObserver);

        // Reading the lazy here resolves the favourites view model from Koin on first use.
        LiveData<List<FavouriteUiModel>> resolveFavoriteContacts =
            ((FavouritesViewModel) favouritesModelLazy.getValue()).getFavouriteItems();
        liveFavouriteUiModels = resolveFavoriteContacts;
        liveFavouriteUiModels.observeForever(favouriteUiObserver);

        // Starts the message overlay with the hidden model.
        hideMessage();

        PostInitAction postInitAction = new PostInitAction(this);
        // Posted rather than called, so PostInitAction runs after the constructor has returned, on
        // the handler's thread.
        handler.post(new FunctionRunnable(postInitAction));

    }

    /**
     * These static accessors let the anonymous observers and posted blocks read the view fields,
     * and they fail with a named UninitializedPropertyAccessException when a field is null.
     */
    public static final RecyclerView getFavoritesList(OverlayController controller) {
        RecyclerView favoritesList = controller.overlayFavoritesList;
        if (favoritesList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayFavoritesList");
            throw null;
        }
        return favoritesList;
    }

    public static final TextView getPlaceholder(OverlayController controller) {
        TextView placeholder = controller.overlayFavoritesPlaceholder;
        if (placeholder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayFavoritesPlaceholder");
            throw null;
        }
        return placeholder;
    }

    public static final OverlayHandle getOverlayHandle(OverlayController controller) {
        OverlayHandle overlayHandle = controller.overlayHandle;
        if (overlayHandle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayHandle");
            throw null;
        }
        return overlayHandle;
    }

    /**
     * Applies a call-uplift state. Failure and success clear the message; a locked state, or any
     * state after an in-progress one, shows the status text. A state arriving from idle waits out
     * animations or a collapse, and otherwise hides the minimized handle first.
     */
    public static final void updateUpliftState(OverlayController controller, UpliftState state) {
        String message;
        TaggedLogger logger = OverlayLog.LOG;
        message = "updateUpliftState. newState: " + state;

        // While a state is parked, new states only replace it, and upliftState is not touched.
        if (controller.pendingUpliftState != null) {
            controller.pendingUpliftState = state;
        } else {
            UpliftState old = controller.upliftState;
            boolean wasActive = old != null && old.inProgress;
            UpliftState newResult = state;
            boolean isSuccess = newResult == UpliftState.SUCCESS;

            // On failure the minimized overlay is shown again through a posted action, and the
            // current attempt loses its uplift callback while staying in UpliftSession.
            if (newResult == UpliftState.FAILED) {
                controller.hideMessage();
                logger.info("showMinimizedInCallOverlay");
                ShowMinimizedAction showMinimizedAction = new ShowMinimizedAction(controller);
                controller.handler.post(new FunctionRunnable(showMinimizedAction));
                MeetingSession attempt = UpliftSession.currentAttempt;
                if (attempt != null) {
                    attempt.upliftCallback = null;
                }
            } else if (isSuccess) {
                controller.hideMessage();
                // Success ends the attempt by clearing UpliftSession.currentAttempt.
                UpliftSession.currentAttempt = null;
            } else if (newResult == UpliftState.FAILED_DEVICE_LOCKED) {
                controller.showMeetingStatus(newResult);
            } else if (wasActive) {
                controller.showMeetingStatus(newResult);
            } else {
                // Example: with a null previous state, no animation counted and the overlay
                // collapsed, the handle is hidden, the status is shown and upliftState is updated;
                // with one animation running, the state is parked and upliftState stays null.
                boolean statePreviouslyInactive = old == null || !old.inProgress;
                if (statePreviouslyInactive) {
                    boolean animationRunning = controller.activeAnimationCount.get() != 0;
                    if (animationRunning) {
                        controller.pendingUpliftState = newResult;
                        return;
                    }
                    // When expanded, the state is parked and the overlay is collapsed with the
                    // default callback; this early return also skips the upliftState update.
                    if (controller.expanded) {
                        controller.pendingUpliftState = newResult;
                        Function0<Unit> callback = CollapseCallbacks.DEFAULT;
                        controller.collapse(callback);
                        return;
                    }
                    controller.hideMinimized();
                    controller.showMeetingStatus(newResult);
                } else {
                    controller.showMeetingStatus(newResult);
                }
            }
            // Reached by every branch except the two early returns.
            controller.upliftState = newResult;
        }
    }

    /**
     * The flag changes at once, but the root view and handle become visible only when the handler
     * runs the posted block, so overlayShown can read true before anything is on screen.
     */
    public void showOverlay() {
        overlayShown = true;
        final class ShowOverlayBody extends Lambda implements Function0 {
            ShowOverlayBody() {
                super(0);
            }

            @Override
            public Object invoke() {
                rootView.setVisibility(View.VISIBLE);
                getOverlayHandle(OverlayController.this).setVisibility(View.VISIBLE);
                return Unit.INSTANCE;
            }
        }
        ShowOverlayBody showOverlayBody = new ShowOverlayBody();
        FunctionRunnable runnable = new FunctionRunnable(showOverlayBody);
        this.handler.post(runnable);
    }

    /**
     * Collapses with the default callback unless a transition count from 1 to 4 is active; for
     * example, a count of 0 or 5 collapses and 3 does not. Does nothing while not expanded.
     */
    public void collapseIfExpanded() {
        if (expanded) {
            int txnCount = transitionCount.get();
            boolean inRange = (1 <= txnCount && txnCount <= 4);
            if (!inRange) {
                TaggedLogger logger = OverlayLog.LOG;
                TaggedLogger logger2 = logger;
                String message = "Collapse overlay";
                logger2.info(message);
                Function0<Unit> callback = CollapseCallbacks.DEFAULT;
                collapse(callback);
            }
        }
    }

    /**
     * Detaches what the constructor registered: first the six rows that have LiveData, then the
     * six controller LiveData observers and the favourites observer. The open-app and contacts
     * rows have nothing to detach.
     */
    public void hideOverlay() {
        // Remove observer from rowMeeting
        OverlayRow meetingRow = this.meetingRow;
        if (meetingRow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rowMeeting");
            throw null;
        }
        meetingRow.removeStateObserver();

        // Remove observer from rowTransfer
        OverlayRow transferRow = this.transferRow;
        if (transferRow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rowTransfer");
            throw null;
        }
        transferRow.removeStateObserver();

        // Remove observer from rowCrm
        OverlayRow crmRow = this.crmRow;
        if (crmRow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rowCrm");
            throw null;
        }
        crmRow.removeStateObserver();

        // Remove observer from rowChat
        OverlayRow chatRow = this.chatRow;
        if (chatRow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rowChat");
            throw null;
        }
        chatRow.removeStateObserver();

        // Remove observer from rowSwitchDevice
        OverlayRow switchDeviceRow = this.switchDeviceRow;
        if (switchDeviceRow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rowSwitchDevice");
            throw null;
        }
        switchDeviceRow.removeStateObserver();

        // Remove observer from rowFavorites
        OverlayRow favoritesRow = this.favoritesRow;
        if (favoritesRow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rowFavorites");
            throw null;
        }
        favoritesRow.removeStateObserver();

        // Remove observers from LiveData fields
        MutableLiveData<String> titleData = this.titleData;
        titleData.removeObserver(this.titleObserver);

        LiveData<Long> durationData = this.durationData;
        durationData.removeObserver(this.durationObserver);

        LiveData<String> subtitleData = this.subtitleData;
        subtitleData.removeObserver(this.subtitleObserver);

        MutableLiveData<String> statusTextData = this.statusTextData;
        statusTextData.removeObserver(this.statusTextObserver);

        MutableLiveData<List<CallStatus>> favouritesData = this.favouritesData;
        favouritesData.removeObserver(this.favouritesObserver);

        MutableLiveData<Integer> connectedCallsData = this.connectedCallsData;
        connectedCallsData.removeObserver(this.connectedCallsObserver);

        LiveData<List<FavouriteUiModel>> liveFavouriteUiModels = this.liveFavouriteUiModels;
        if (liveFavouriteUiModels == null) {
            Intrinsics.throwUninitializedPropertyAccessException("liveFavouriteUiModels");
            throw null;
        }
        liveFavouriteUiModels.removeObserver(this.favouriteUiObserver);

        // Set overlayShown to false
        overlayShown = false;

        // Remove the overlay from the window and dispose upliftSubscription on the handler
        final class HideOverlayBody extends Lambda implements Function0 {
            HideOverlayBody() {
                super(0);
            }

            @Override
            public Object invoke() {
                windowManager.removeView(rootView);
                upliftSubscription.dispose();
                return Unit.INSTANCE;
            }
        }
        HideOverlayBody hideBody = new HideOverlayBody();
        FunctionRunnable runnable = new FunctionRunnable(hideBody);
        // removeView and the dispose run later on the handler, while onDetach and the scope cancel
        // below run at once, so the message overlay is detached before the root view leaves the
        // window.
        this.handler.post(runnable);

        // Detach messageOverlay and close scope
        messageOverlay.onDetach();
        kotlinx.coroutines.CoroutineScopeKt.cancel(this.scope, null);
    }

    @Override
    public final void finalize() {
        upliftSubscription.dispose();
    }

    /**
     * The provider lambdas call this through the KoinComponent interface; it returns the global
     * Koin instance.
     */
    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    /**
     * Starts leaving the favourites view: sets animatingToFavourites, which blocks collapse,
     * counts one active animation and fades seven views to transparent over 400 ms. Only the last
     * fade, on the slide-to-add layout, carries a listener, FavouritesAnimationEnd, so its end
     * work runs once.
     */
    public final void animateFromFavoritesBar() {
        TaggedLogger logger = OverlayLog.LOG;
        TaggedLogger updatedLogger = logger;
        String message = "animateFromFavoritesBar";
        updatedLogger.info(message);

        // Set flags and increment activeAnimationCount
        animatingToFavourites = true;
        AtomicInteger activeAnimationCount = this.activeAnimationCount;
        activeAnimationCount.incrementAndGet();

        // Set favouritesOpen to false
        favouritesOpen = false;

        // Fade out overlayFavoritesList
        RecyclerView favoritesList = overlayFavoritesList;
        if (favoritesList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayFavoritesList");
            throw null;
        }
        // Passing a null listener also clears any listener left on this view's animator from an
        // earlier fade, so an old end callback cannot fire.
        fadeOutView(favoritesList, 400L, 1.0f, null);

        // Fade out overlayFavoritesPlaceholder
        TextView placeholder = overlayFavoritesPlaceholder;
        if (placeholder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayFavoritesPlaceholder");
            throw null;
        }
        fadeOutView(placeholder, 400L, 1.0f, null);

        // Fade out overlayFavouritesDividerBelow
        View favouritesDividerBelow = overlayFavouritesDividerBelow;
        if (favouritesDividerBelow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayFavouritesDividerBelow");
            throw null;
        }
        fadeOutView(favouritesDividerBelow, 400L, 1.0f, null);

        // Fade out buttonShowAll
        ImageView buttonShowAll = this.buttonShowAll;
        if (buttonShowAll == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonShowAll");
            throw null;
        }
        fadeOutView(buttonShowAll, 400L, 1.0f, null);

        // Fade out viewAllContactsRow
        OverlayRow viewAllContactsRow = this.viewAllContactsRow;
        if (viewAllContactsRow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rowViewAllContacts");
            throw null;
        }
        LinearLayout overlayRowLayout = viewAllContactsRow.rowLayout;
        fadeOutView(overlayRowLayout, 400L, 1.0f, null);

        // Fade out slide to add help text
        TextView slideToAddHelpText = overlaySlideToAddHelpText;
        if (slideToAddHelpText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlaySlideToAddHelpText");
            throw null;
        }
        fadeOutView(slideToAddHelpText, 400L, 1.0f, null);

        // Fade out slide to add overlay, then restore UI state
        LinearLayout slideToAddLayout = overlaySlideToAddLayout;
        if (slideToAddLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlaySlideToAddLayout");
            throw null;
        }
        FavouritesAnimationEnd animationAction = new FavouritesAnimationEnd(this);
        fadeOutView(slideToAddLayout, 400L, 1.0f, animationAction);
    }

    /**
     * Animates the bar's position and scale, and the content's alpha, between the handle and
     * barBounds; when system animations are turned off, it calls the listener's end hook directly
     * instead.
     */
    public final void animateBarToHandle(boolean collapse, AnimatorListenerAdapter animatorListener) {
        String[] scaleKeys = new String[3];
        scaleKeys[0] = "animator_duration_scale";
        scaleKeys[1] = "transition_animation_scale";
        scaleKeys[2] = "window_animation_scale";
        List<String> keys = ArraysKt.asList(scaleKeys);

        // Skip the animation when any of the system animation scales is turned off
        boolean shouldSkipAnimation = false;
        // Check if list is empty
        if (!keys.isEmpty()) {
            Iterator<String> iterator = keys.iterator();
            // Loop through each key
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Get the float value from Settings.Global
                ContentResolver resolver = context.getContentResolver();
                // A missing setting counts as 1.0, and only an exact 0 skips the animation; for
                // example, a scale of 0.5 still animates.
                float value = Settings.Global.getFloat(resolver, key, 1.0f);
                if (value == 0.0f) {
                    shouldSkipAnimation = true;
                    break;
                }
            }
        }
        if (shouldSkipAnimation) {
            TaggedLogger logger = OverlayLog.LOG;
            // The listener's end callback is called at once with a new, unstarted AnimatorSet, so
            // work waiting on the animation's end still happens.
            animatorListener.onAnimationEnd(new AnimatorSet());
        } else {
            LinearLayout overlayBarContent = this.overlayBarContent;
            if (overlayBarContent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("overlayBarContent");
                throw null;
            }
            // Scale around the top-left corner
            overlayBarContent.setPivotX(0.0f);
            overlayBarContent.setPivotY(0.0f);

            // Half of the handle's size
            FrameLayout overlayHandle = this.overlayHandle;
            if (overlayHandle == null) {
                Intrinsics.throwUninitializedPropertyAccessException("overlayHandle");
                throw null;
            }
            // Half the handle's size is added to its position, so the bar's top-left corner, which
            // is also its pivot, moves to or from the handle's centre. Example: a handle at x 100
            // that is 60 px wide gives a start x of 130.
            int centerX = overlayHandle.getWidth() / 2;

            FrameLayout overlayHandleForCenterY = this.overlayHandle;
            if (overlayHandleForCenterY == null) {
                Intrinsics.throwUninitializedPropertyAccessException("overlayHandle");
                throw null;
            }
            int centerY = overlayHandleForCenterY.getHeight() / 2;

            overlayBarContent = this.overlayBarContent;
            if (overlayBarContent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("overlayBarContent");
                throw null;
            }

            Property<View, Float> xProperty = View.X;
            OverlayHandle overlayHandleForX = this.overlayHandle;
            if (overlayHandleForX == null) {
                Intrinsics.throwUninitializedPropertyAccessException("overlayHandle");
                throw null;
            }
            float startX = (float)overlayHandleForX.getPositionX() + (float)centerX;
            // With collapse true the bar moves from the handle centre to barBounds and scales from
            // 0 to 1; with false, every animator here runs the reverse path.
            ObjectAnimator xAnimator = createAnimator(collapse, overlayBarContent, xProperty, startX, (float)this.barBounds.left);

            overlayBarContent = this.overlayBarContent;
            if (overlayBarContent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("overlayBarContent");
                throw null;
            }
            Property<View, Float> yProperty = View.Y;
            OverlayHandle overlayHandleForY = this.overlayHandle;
            if (overlayHandleForY == null) {
                Intrinsics.throwUninitializedPropertyAccessException("overlayHandle");
                throw null;
            }
            float startY = (float)overlayHandleForY.getPositionY() + (float)centerY;
            ObjectAnimator yAnimator = createAnimator(collapse, overlayBarContent, yProperty, startY, (float)this.barBounds.top);

            overlayBarContent = this.overlayBarContent;
            if (overlayBarContent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("overlayBarContent");
                throw null;
            }
            Property<View, Float> scaleXProperty = View.SCALE_X;
            ObjectAnimator scaleXAnimator = createAnimator(collapse, overlayBarContent, scaleXProperty, 0.0f, 1.0f);

            overlayBarContent = this.overlayBarContent;
            if (overlayBarContent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("overlayBarContent");
                throw null;
            }
            Property<View, Float> scaleYProperty = View.SCALE_Y;
            ObjectAnimator scaleYAnimator = createAnimator(collapse, overlayBarContent, scaleYProperty, 0.0f, 1.0f);

            View overlayContent = this.overlayContent;
            if (overlayContent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("overlayContent");
                throw null;
            }
            Property<View, Float> alphaProperty = View.ALPHA;
            // Only the content view's alpha is animated; the bar itself changes position and size.
            ObjectAnimator alphaAnimator = createAnimator(collapse, overlayContent, alphaProperty, 0.0f, 1.0f);

            AnimatorSet animatorSet = new AnimatorSet();
            AnimatorSet.Builder builder = animatorSet.play(xAnimator);
            builder.with(yAnimator);
            builder.with(scaleXAnimator);
            builder.with(scaleYAnimator);
            builder.with(alphaAnimator);
            // All five animators share the 350 ms duration and interpolator, and the listener sits
            // on the set, so it fires once after all of them end.
            animatorSet.setDuration(350L);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.addListener(animatorListener);
            animatorSet.start();
        }
    }

    /**
     * Sets the start alpha now and lets the view's animator fade it to 0; ViewPropertyAnimator
     * starts on its own, so no start call is needed. Visibility is not changed, so a faded view
     * keeps its space and can still receive touches.
     */
    public final void fadeOutView(View view, long duration, float startAlpha, AnimatorListenerAdapter listener) {
        view.setAlpha(startAlpha);
        ViewPropertyAnimator animator = view.animate();
        animator.alpha(0.0f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setListener(listener);
    }

    /**
     * The view is made VISIBLE at alpha 0 before animating, so it never shows at its old alpha.
     * The delay postpones only the fade, not the visibility change.
     */
    public final void fadeInView(View view, long duration, long delay, float endAlpha, AnimatorListenerAdapter listener) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);
        ViewPropertyAnimator animator = view.animate();
        animator.alpha(endAlpha);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setListener(listener);
    }

    /**
     * This method does not call onFinished; the value is handed to the end action of the fade.
     * When animatingToFavourites is set or the overlay is not expanded, nothing takes onFinished.
     */
    public final void collapse(Function0<Unit> onFinished) {
        if (animatingToFavourites) {
            OverlayLog.LOG.info("Animating to/from favourites overlay, don't collapse.");
        } else {
            if (expanded) {
                if (favouritesOpen) {
                    TaggedLogger logger = OverlayLog.LOG;
                    TaggedLogger updatedLogger = logger;
                    String message1 = "Collapsing overlay from favourites overlay view";
                    updatedLogger.info(message1);
                    logger = OverlayLog.LOG;
                    updatedLogger = logger;
                    String message2 = "animatedCollapseFromFavoritesBar";
                    updatedLogger.info(message2);
                    animatingCollapse = true;
                    favouritesOpen = false;
                    // Both branches count one active animation, then fade the call state layout
                    // over 100 ms; after that, CollapseFromFavouritesAction or CollapseMainAction
                    // takes over with onFinished.
                    activeAnimationCount.getAndIncrement();

                    OverlayCallStateLayout callStateLayout = overlayCallStateLayout;
                    if (callStateLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlayCallStateLayout");
                        throw null;
                    }
                    CollapseFromFavouritesAction action = new CollapseFromFavouritesAction(this, onFinished);
                    fadeOutView(callStateLayout, 100L, 1.0f, action);
                } else {
                    TaggedLogger logger = OverlayLog.LOG;
                    TaggedLogger updatedLogger = logger;
                    String message = "Collapsing overlay from main overlay view";
                    updatedLogger.info(message);
                    animatingCollapse = true;
                    activeAnimationCount.incrementAndGet();

                    OverlayCallStateLayout callStateLayout = overlayCallStateLayout;
                    if (callStateLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlayCallStateLayout");
                        throw null;
                    }
                    CollapseMainAction action = new CollapseMainAction(this, onFinished);
                    fadeOutView(callStateLayout, 100L, 1.0f, action);
                }
                // Cleared before the fade ends, so a repeated call during the animation is
                // ignored.
                expanded = false;
            }
        }
    }

    /**
     * Swapping the endpoints lets one call serve both directions: forward true animates from start
     * to end, false from end to start. Example: the row observer passes 0.3 and 1.0, which gives
     * 0.3 to 1.0 when enabled and 1.0 to 0.3 when disabled.
     */
    public final ObjectAnimator createAnimator(boolean forward, View view, Property<View, Float> property, float startValue, float endValue) {
        Pair<Float, Float> range = forward
            ? new Pair<>(startValue, endValue)
            : new Pair<>(endValue, startValue);

        ObjectAnimator animator = ObjectAnimator.ofFloat(
            view,
            property,
            range.first,
            range.second
        );
        return animator;
    }

    /**
     * Window parameters placed at the handle's current x and y, with the window type from
     * OverlayParamsFactory; updateWindowLayout uses them when not in full screen.
     */
    public final WindowManager.LayoutParams buildLayoutParams() {
        OverlayHandle overlayHandle = this.overlayHandle;
        if (overlayHandle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayHandle");
            throw null;
        }
        int handleX = overlayHandle.getPositionX();

        overlayHandle = this.overlayHandle;
        if (overlayHandle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayHandle");
            throw null;
        }
        int handleY = overlayHandle.getPositionY();

        OverlayParamsFactory windowConfig = (OverlayParamsFactory) windowConfigLazy.getValue();
        int windowType = windowConfig.getWindowType(false);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            -2,
            -2,
            handleX,
            handleY,
            windowType,
            524840,
            -3
        );
        // With the gravity passed to BaseDialog, the x and y values are offsets from that
        // gravity's anchor edge.
        params.gravity = gravity;
        params.screenOrientation = 12;
        return params;
    }

    public final Point getDisplaySize() {
        // Fills a new Point from the default display on every call; nothing is cached.
        Display display = windowManager.getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);

        TaggedLogger logger = OverlayLog.LOG;
        String message = "Display size: " + displaySize;
        return displaySize;
    }

    /**
     * Labels of the visible rows, in the same order as getLinearLayouts, so index i in both lists
     * refers to the same row.
     */
    public final List<TextView> getTextViews() {
        Iterable<OverlayRow> rows = getVisibleRows();
        // collectionSizeOrDefault returns the size of a collection, so the ArrayList is sized
        // exactly; 10 is only the fallback for other iterables.
        ArrayList<TextView> textViews = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
        for (OverlayRow row : rows) {
            TextView label = row.label;
            textViews.add(label);
        }
        return textViews;
    }

    public final List<LinearLayout> getLinearLayouts() {
        Iterable<OverlayRow> rows = getVisibleRows();
        ArrayList<LinearLayout> linearLayouts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
        for (OverlayRow row : rows) {
            LinearLayout rowLayout = row.rowLayout;
            linearLayouts.add(rowLayout);
        }
        return linearLayouts;
    }

    /**
     * Lists the seven main-bar rows in display order, favourites first, and keeps those whose
     * showInMainBar is true; the contacts row is never included. Favourites and open-app are built
     * with true, so they are always present.
     */
    public final List<OverlayRow> getVisibleRows() {
        OverlayRow[] rows = new OverlayRow[] {
            favoritesRow,
            openAppRow,
            chatRow,
            meetingRow,
            transferRow,
            switchDeviceRow,
            crmRow
        };

        Iterable<OverlayRow> allRows = ArraysKt.asList(rows);
        ArrayList<OverlayRow> visibleRows = new ArrayList<>();
        for (OverlayRow row : allRows) {
            if (row.showInMainBar) {
                visibleRows.add(row);
            }
        }
        return visibleRows;
    }

    public final OverlayRow getViewAllContactsRow() {
        OverlayRow row = viewAllContactsRow;
        if (row == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rowViewAllContacts");
            throw null;
        }
        return row;
    }

    /**
     * Writes through LiveData.setValue, which must be called on the main thread.
     */
    public final void hideMessage() {
        OverlayLog.LOG.info("hideMessageOverlay");
        messageData.setValue(
            new MessageOverlay.UiModel(false, null, false, false, 14)
        );
    }

    /**
     * While any animation is counted, only hidePending is set and the handle stays visible;
     * otherwise the handle is hidden by a block posted to the handler.
     */
    public final void hideMinimized() {
        boolean hasActiveAnimation = activeAnimationCount.get() != 0;
        if (hasActiveAnimation) {
            OverlayLog.LOG.info("hideMinimizedInCallOverlay wait until animation completes");
            hidePending = true;
        } else {
            OverlayLog.LOG.info("hideMinimizedInCallOverlay hide OverlayHandle");
            final class HideMinimizedBody extends Lambda implements Function0 {
                HideMinimizedBody() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    getOverlayHandle(OverlayController.this).setVisibility(View.GONE);
                    return Unit.INSTANCE;
                }
            }
            HideMinimizedBody hideMinimizedBody = new HideMinimizedBody();
            FunctionRunnable runnable = new FunctionRunnable(hideMinimizedBody);
            this.handler.post(runnable);
        }
    }

    /**
     * Changes only the labels of items that have a bound view holder; positions without one return
     * null and are skipped, so their labels keep whatever the adapter binds. Alpha is reset to 1
     * to undo earlier fades.
     */
    public final void setFavouritesRowsVisible(boolean visible) {
        RecyclerView favoritesList = overlayFavoritesList;
        if (favoritesList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayFavoritesList");
            throw null;
        }
        RecyclerView.Adapter nonNullAdapter = favoritesList.getAdapter();

        int count = nonNullAdapter.getItemCount();
        for (int index = 0; index < count; index++) {
            RecyclerView itemList = overlayFavoritesList;
            if (itemList == null) {
                Intrinsics.throwUninitializedPropertyAccessException("overlayFavoritesList");
                throw null;
            }
            RecyclerView.ViewHolder holder = itemList.findViewHolderForAdapterPosition(index);
            if (holder != null) {
                OverlayFavouritesAdapter.ItemViewHolder itemHolder = (OverlayFavouritesAdapter.ItemViewHolder)
                    (holder instanceof OverlayFavouritesAdapter.ItemViewHolder ? holder : null);

                itemHolder.label.setVisibility(visible ? View.VISIBLE : View.GONE);
                itemHolder.label.setAlpha(1.0f);

                RecyclerView updatedList = overlayFavoritesList;
                if (updatedList == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlayFavoritesList");
                    throw null;
                }
                updatedList.invalidate();

                updatedList = overlayFavoritesList;
                if (updatedList == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlayFavoritesList");
                    throw null;
                }
                // The parent is asked to lay out again because showing or hiding a label changes
                // the item heights.
                updatedList.getParent().requestLayout();
            }
        }
    }

    /**
     * Picks the message by the enum's ordinal, so the text depends on UpliftState's declaration
     * order. Positions 0, 1 and 4 get text; any other is logged as unexpected and hidden with the
     * same model hideMessage uses.
     */
    public final void showMeetingStatus(UpliftState state) {
        TaggedLogger logger = OverlayLog.LOG;
        String message = "showMeetingStatusMessage";
        logger.info(message);
        MessageOverlay.UiModel uiModel;
        int ordinal = state.ordinal();
        switch (ordinal) {
            case 0:
                uiModel = new MessageOverlay.UiModel(
                    false,
                    context.getString(R.string.overlay_starting_meeting),
                    false,
                    false,
                    13
                );
                break;
            case 1:
                uiModel = new MessageOverlay.UiModel(
                    false,
                    context.getString(R.string.overlay_meeting_connecting_audio),
                    false,
                    false,
                    13
                );
                break;
            case 4:
                uiModel = new MessageOverlay.UiModel(
                    false,
                    context.getString(R.string.call_uplift_failed_locked),
                    false,
                    true,
                    1
                );
                break;
            default:
                String message1 = "Unexpected meeting status: " + state;
                logger.warn(message1);
                uiModel = new MessageOverlay.UiModel(false, null, false, false, 14);
                break;
        }
        messageData.setValue(uiModel);
    }

    /**
     * Changes the window parameters by removing and re-adding rootView, so rootView must be
     * attached to the window manager at the time. Full screen uses the factory's window type at
     * offset 0,0; otherwise buildLayoutParams places the window at the handle.
     */
    public final void updateWindowLayout(boolean fullScreen) {
        WindowManager.LayoutParams params;
        if (fullScreen) {
            // Create full-width/height LayoutParams
            int fullWidth = -1;
            int fullHeight = -1;
            int x = 0;
            int y = 0;
            OverlayParamsFactory windowConfig = (OverlayParamsFactory) windowConfigLazy.getValue();
            int windowType = windowConfig.getWindowType(false);
            int flags = 524832;
            int format = -3;
            params = new WindowManager.LayoutParams(
                fullWidth,
                fullHeight,
                x,
                y,
                windowType,
                flags,
                format
            );
            params.gravity = gravity;
            params.screenOrientation = 12;
        } else {
            params = buildLayoutParams();
        }

        windowManager.removeView(rootView);
        windowManager.addView(rootView, params);
    }

    public final ChatViewModel getOverlayViewModel() {
        // Every call returns the single ChatViewModel held by the lazy.
        return (ChatViewModel) viewModelLazy.getValue();
    }

    /**
     * One action row: a container, and an icon and a label that share one click listener, plus an
     * optional LiveData whose ButtonState restyles the row and decides what a click does. A row
     * with null LiveData stays ENABLED.
     */
    public class OverlayRow {
        public final OverlayController controller = OverlayController.this;
        public final OverlayAction action;
        public final LinearLayout rowLayout;
        public final ImageView button;
        public final TextView label;
        public final LiveData<ButtonState> liveState;
        /**
         * Fixed at construction: rows with false are hidden by the controller's constructor and
         * filtered out by getVisibleRows.
         */
        public final boolean showInMainBar;
        public ButtonState state;
        public final Observer<ButtonState> stateObserver;

        public OverlayRow(
            OverlayAction action,
            LinearLayout rowLayout,
            ImageView button,
            TextView label,
            LiveData<ButtonState> liveState,
            boolean showInMainBar,
            Function0<Unit> onClick
        ) {
            this.action = action;
            this.rowLayout = rowLayout;
            this.button = button;
            this.label = label;
            this.liveState = liveState;
            this.showInMainBar = showInMainBar;

            // Initial state
            this.state = ButtonState.ENABLED;

            // Observer for state changes
            this.stateObserver = new Observer() {
                @Override
                public void onChanged(Object value) {
                    ButtonState newState = (ButtonState) value;
                    // Equal states are ignored, so only a real change restyles the label and
                    // animates the button.
                    if (state != newState) {
                        state = newState;
                        ButtonState currentState = state;
                        boolean enabled = currentState.enabled;

                        // Label background and text colour for the enabled/disabled state
                        int backgroundResource = enabled ?
                            R.drawable.overlay_label_background :
                            R.drawable.overlay_label_background_disabled;

                        int textColor = enabled ?
                            OverlayController.this.context.getColor(R.color.overlay_label_text_color) :
                            OverlayController.this.context.getColor(R.color.overlay_label_disabled_text);

                        label.setBackgroundResource(backgroundResource);
                        label.setTextColor(textColor);

                        // Animate button alpha
                        AnimatorSet animatorSet = new AnimatorSet();
                        // An enabled state fades the button from 0.3 to 1.0 alpha and a disabled
                        // one from 1.0 to 0.3, over 100 ms.
                        ObjectAnimator alphaAnimator = createAnimator(
                            state.enabled,
                            button,
                            View.ALPHA,
                            0.3f,
                            1.0f
                        );
                        animatorSet.play(alphaAnimator);
                        animatorSet.setDuration(100L);
                        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        animatorSet.start();
                    }
                }
            };

            // Register observer
            if (liveState != null) {
                // observeForever delivers any current value at once, so the row can restyle while
                // its own constructor is still running.
                liveState.observeForever(stateObserver);
            }

            // Set up click handler
            OverlayButtonClickListener clickListener = new OverlayButtonClickListener(this, onClick);
            button.setOnClickListener(clickListener);
            label.setOnClickListener(clickListener);
        }

        // Remove observer
        public final void removeStateObserver() {
            if (liveState != null) {
                liveState.removeObserver(stateObserver);
            }
        }

        // Perform action
        public final void performAction() {
            Toaster actionTracker = OverlayController.this.actionTracker;
            int toastMessageId = state.clickAction.invoke(action);
            actionTracker.showToastById(toastMessageId);
        }

    }
}

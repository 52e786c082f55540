package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import android.content.ContentValues;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thread for loading (and saving to the mailbox) the subscriber information needed to use vvm.
 */
public final class LoginThread extends MailboxThread implements KoinComponent {

  public static final TaggedLogger log = new TaggedLogger(LoginThread.class);
  /**
   * processMessage inspects error data only for these indications; an error on any other
   * indication is never ignored.
   */
  public static final List<String> ignorableIndications =
      ArraysKt.asList(new String[]{"Msph_Public_Global_Configuration", "SubscriberBCM",
          "Meta_BusinessGroup_DialingPlan"});
  /**
   * The subset of ignorable indications for which a "noSuchObject" error is accepted.
   */
  public static final List<String> missingObjectIndications =
      ArraysKt.asList(new String[]{"SubscriberBCM", "Meta_BusinessGroup_DialingPlan"});

  public final Lazy serviceProvider =
      LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new LoginThreadBrandingUtilsProvider(this, null, null));
  public final String password;
  public final StatusListener callback;
  /**
   * Set by processMessage when the global configuration reports "unknownDataType"; run reads it to
   * decide whether notifyInstance is also retrieved.
   */
  public boolean hasUnknownDataType;

  /**
   * Constructor.
   *
   * @param context The ApplicationContext
   * @param mailbox Info for the mailbox to use
   * @param password Password to use for the login
   * @param callback  The callback object to call on status
   */
  public LoginThread(AppContext context, Mailbox mailbox, String password,
      StatusListener callback) {
    super(context, mailbox, "LoginThread", true);
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(mailbox, "mailbox");
    Intrinsics.checkNotNullParameter(password, "password");
    Intrinsics.checkNotNullParameter(callback, "callback");
    this.password = password;
    this.callback = callback;
  }

  /**
   * Handler for the error data returned for an indication.
   *
   * @param data The error data
   * @param indicationName The name of indication
   * @return true if the error can be ignored
   */
  @Override
  public boolean processMessage(JSONObject data, String indicationName) {
    Intrinsics.checkNotNullParameter(data, "errors");
    Intrinsics.checkNotNullParameter(indicationName, "siName");
    log.info("Callback data for indication " + indicationName);
    if (ignorableIndications.contains(indicationName)) {
      try {
        // Only the type of the first error is examined. An empty array or a missing key throws
        // JSONException, which falls through to returning false.
        String error =
            data.getJSONArray("errors").getJSONObject(0).getString("type");
        if (error == null) {
          return false;
        }
        switch (error) {
          case "noSuchObject":
            // Ignore missing objects for these indications: the line may not be configured for
            // CFS, or may have no business group.
            if (missingObjectIndications.contains(indicationName)) {
              log.info("Ignore missing " + indicationName + ", assume non-CFS line or no BG.");
              return true;
            }
            break;
          case "unknownDataType":
            // This SI was not informed of a new data type.  Ignore the error and flag it, so
            // that the login also retrieves notifyInstance.
            log.info("Found unknownDataType");
            if ("Msph_Public_Global_Configuration".equals(indicationName)) {
              hasUnknownDataType = true;
              return true;
            }
            break;
          default:
            break;
        }
      } catch (JSONException ignored) {
      }
    }
    return false;
  }

  /**
   * On every path the thread ends in exactly one callback (success, message or failure), and the
   * finally block always tells the store it has exited.
   */
  @Override
  public void run() {
    log.info("Login thread running");
    try {
      ((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null))
          .sendEventWithParam("SYS login", "Type", "Manual");
      store.loginWithPassword(password);
      // Cleared right before the heartbeat retrieve and read right after it, so a flag left by an
      // earlier run cannot trigger the extra retrieve.
      hasUnknownDataType = false;
      store.sendServiceIndication(heartbeatInstance);
      if (hasUnknownDataType) {
        store.sendServiceIndication(notifyInstance);
      }
      store.sendServiceIndication(mailbox.getSubscriberInformation().getSubscriberBCM());
      store.sendServiceIndication(mailbox.getSubscriberInformation().getCos());

      Mailbox.MailboxServices services = mailbox.getSubscriberInformation();
      // Without COS support the business group and dialing plan are not fetched and nothing is
      // saved. The user gets a message naming the service provider instead of a success or failure
      // callback.
      if (services.getCos().getValidMashupSelected()) {
        store.sendServiceIndications(ArraysKt.asList(new BaseSubscriber[]{services.getSubscriberBusinessGroup(), services.getBgDialingPlan()}));

        // Forces the BrandingUtils lookup before anything is saved. A null result throws, which
        // the generic handler reports as onStatusCode(0).
        Objects.requireNonNull(getServiceProvider());
        ContentValues values = new ContentValues();
        services.getCos().writeToDatabase(values);
        services.getSubscriberBusinessGroup().saveToDatabase(values);
        services.getBgDialingPlan().putValues(values);
        services.getSubscriberCollaborationSettings().addValues(values);

        // The current host goes into the same ContentValues so that one saveValues call stores
        // everything.
        values.put("curr_host",
            store.host);
        mailbox.saveValues(values);

        // The session's token is the account's auth token.
        String token = store.getToken();

        log.info("Calling onLoginSuccess");
        callback.onMailboxStatus(mailbox, token);
      } else {
        String message = context.getString(R.string.unsupported_sim_notify_body,
            getServiceProvider().getServiceProviderName());
        callback.onStatus(message, 1);
      }
    } catch (IOException e) {
      log.errorWithStack("IOException", e);
      // Separates a reachable-but-failing server from having no network at all.
      if (((NetworkRepository) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NetworkRepository.class), null, null))
          .isConnected()) {
        callback.onStatusCode(R.string.ERROR_SERVER_UNAVAILABLE_ERROR);
      } else {
        callback.onStatusCode(R.string.ERROR_NETWORK_ERROR);
      }
    } catch (VvmException e) {
      log.errorWithStack("VVMException", e);
      callback.onStatusCode(e.errorStringId);
    } catch (JSONException e) {
      log.errorWithStack("JSONException", e);
      callback.onStatusCode(R.string.ERROR_SERVER_ERROR);
    } catch (Exception e) {
      log.errorWithStack("Unexpected exception", e);
      // 0 is passed for unexpected errors, which have no specific message.
      callback.onStatusCode(0);
    } finally {
      log.info("thread exiting");
      // Runs after success as well as after failure.
      store.removeOwner(this);
    }
  }

  @Override
  public Koin getKoin() {
    return KoinJavaComponent.getKoin();
  }

  public final BrandingUtils getServiceProvider() {
    return (BrandingUtils) serviceProvider.getValue();
  }
}

package max;

/**
 * Koin bean (TelephonySourceFactory_Factory) handed to NativeCallInterceptor, which only holds it.
 */
public final class OutgoingCellCallReceiver {
}

/*
 * Applies the server's speech-to-text setting to stored mailboxes: when the class of service
 * allows it, the Enabled flag from incoming JSON is written to the show_stt column of the
 * mailboxes table.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

public final class SubscriberTranscriptionSettings extends BaseSubscriber {
	public static final TaggedLogger LOG = new TaggedLogger(SubscriberTranscriptionSettings.class);
	public final ClassOfService siCos;
	public final DatabaseAdapter dataStore;

	public SubscriberTranscriptionSettings(CommandContext parameters, ClassOfService siCos) {
		super("SubscriberTranscriptionSettings", parameters);
		Intrinsics.checkNotNullParameter(parameters, "parameters");
		Intrinsics.checkNotNullParameter(siCos, "siCos");
		this.siCos = siCos;
		this.dataStore = parameters.context.getDatabaseAdapter();
	}

	@Override
	public boolean isEnabled() {
		return siCos.isSttAllowed();
	}
	@Override
	public void processData(JSONObject data, JSONObject jObj, boolean z) {
		try {
			Intrinsics.checkNotNullParameter(data, "data");
			// getBoolean throws JSONException when Enabled is missing or not a boolean, and the
			// database is then left untouched.
			final boolean enabled = data.getBoolean("Enabled");
			// Capacity 1 matches the single column written.
			ContentValues values = new ContentValues(1);
			values.put("show_stt", Boolean.valueOf(enabled));
			SQLiteDatabase db = dataStore.getWritableDatabase();
			// Only mailboxes without a pending local change take the server's value
			db.update("mailboxes", values, "(client_changed_show_stt=0)AND(cmd_outstanding_show_stt=0)", null);
		} catch (Throwable thrown) {
			// The original throwable propagates unwrapped, so callers see the JSONException or the
			// database error itself rather than a wrapper.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes this cast unchecked, so the same object is thrown unchanged.
		throw (T) thrown;
	}
}

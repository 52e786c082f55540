/*
 * Activity result contract whose input is itself the Intent to launch, and whose output wraps the
 * result code and the returned Intent in an ActivityResult.
 */
package max;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class IntentContract extends IntentResultContract {
    @Override
    public Intent createIntent(Context context, Object intent) {
        return (Intent) intent;
    }

    @Override
    public Object parseResult(int resultCode, final Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}

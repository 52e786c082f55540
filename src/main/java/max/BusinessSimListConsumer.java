/*
 * Forwards each list of strings from an observed lifecycle source straight to the configuring
 * activity, which stores it as its additional identities.
 */
package max;

import com.cysadex.login.frontend.ConfigureBusinessSimActivity;

import java.util.List;

public final class BusinessSimListConsumer implements androidx.lifecycle.Observer<List<String>> {
    public final ConfigureBusinessSimActivity activity;

    public BusinessSimListConsumer(ConfigureBusinessSimActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(List<String> list) {
        this.activity.setAdditionalIdentities(list);
    }
}

package max;

import com.cysadex.login.frontend.ConfigureBusinessSimActivity;

import java.util.List;

public final class BusinessSimListConsumer<T> implements ng {
    public final ConfigureBusinessSimActivity activity;

    public BusinessSimListConsumer(ConfigureBusinessSimActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object obj) {
        List list = (List) obj;
        // Replaces the activity's additionalIdentities with the delivered list itself.
        this.activity.additionalIdentities = list;
    }
}

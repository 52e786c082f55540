/*
 * Shows an unread count as a badge on the chat tab of the main activity's bottom navigation.
 */
package max;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.main.frontend.BrandedBottomNavigation;
import com.cysadex.main.frontend.MainActivity;

public final class BadgeUpdater<T> implements ServiceConsumer {

    public final MainActivity activity;

    @Override
    public void accept(Object badge) {
        // The value must be a Number, or the cast throws ClassCastException. A count of 3 shows
        // "3", while zero clears the badge with an empty string.
        int i = ((Number) badge).intValue();
        MainActivity.LOG.info("updated badges");
        if (i != 0) {
            ((BrandedBottomNavigation) this.activity.findViewCached(R.id.bottomNavigation)).setNotification(String.valueOf(i), this.activity.chatTabIndex);
        } else {
            ((BrandedBottomNavigation) this.activity.findViewCached(R.id.bottomNavigation)).setNotification("", this.activity.chatTabIndex);
        }
    }

    public BadgeUpdater(MainActivity activity) {
        this.activity = activity;
    }
}

/*
 * Takes each emitted Integer as an image resource id and sets it on the owner's cached presence
 * indicator view. Null emissions leave the current image unchanged.
 */
package max;

import androidx.lifecycle.Observer;

import android.widget.ImageView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

public final class PresenceIndicatorObserver<T> implements Observer {
    public final PresenceScreen owner;

    public PresenceIndicatorObserver(PresenceScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void onUpdate(Object obj) {
        Integer num = (Integer) obj;
        if (num != null) {
            num.intValue();
            ((ImageView) this.owner.findCachedView(R.id.presenceIndicator)).setImageResource(num.intValue());
        }
    }
}

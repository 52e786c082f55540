/*
 * Consumer that turns each search text it receives into a String and pushes it into the
 * ChooseChatAddressActivity's searchSubject.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import com.cysadex.contacts.frontend.ChooseChatAddressActivity;

public final class ChatAddressConsumer<T> implements ServiceConsumer {
    public final ChooseChatAddressActivity activity;

    public ChatAddressConsumer(final ChooseChatAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(final Object o) {
        // The incoming object must be a CharSequence. Any other type fails with ClassCastException
        // before the null check runs, and null fails that check.
        final CharSequence charSequence = (CharSequence) o;
        Intrinsics.checkNotNullParameter(charSequence, "s");
        this.activity.searchSubject.onNext(charSequence.toString());
    }
}

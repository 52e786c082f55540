/*
 * Maps a ParticipantContainer to the display name of the participant it finds for the stored
 * source, or to null when none is found; invoke only forwards to o.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class ParticipantNameResolver extends Lambda implements Function1
{
    public final ParticipantSource source;

    public ParticipantNameResolver(final ParticipantSource source) {
        super(1);
        this.source = source;
    }

    @Override
    public Object invoke(final Object o) {
        return this.o(o);
    }

    public Object o(final Object o) {
        final Participant find = ((ParticipantContainer) o).find(this.source);
        return find != null ? find.getDisplayName() : null;
    }
}

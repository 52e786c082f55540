package max;

public final class ParticipantNameResolver extends vx2 implements zw2
{
    public final ParticipantSource source;

    public ParticipantNameResolver(final ParticipantSource source) {
        super(1);
        this.source = source;
    }

    @Override
    public Object o(final Object o) {
        // Returns null when the container has no participant for this source.
        final Participant find = ((ParticipantContainer) o).find(this.source);
        return find != null ? find.getDisplayName() : null;
    }
}

package max;

public final class ArgumentBuffer {
    public int count;
    public final Continuation2 owner;
    public Object[] values;

    public ArgumentBuffer(Continuation2 continuation2, int i) {
        this.owner = continuation2;
        // values has a fixed capacity of i slots, and count starts at zero.
        this.values = new Object[i];
    }
}

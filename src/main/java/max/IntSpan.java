package max;

import kotlin.ranges.IntProgression;

/**
 * A closed span of ints from {@code first} to {@code last}.
 */
public final class IntSpan extends IntProgression {

    public static final IntSpan NULL_SPAN = null;

    /**
     * The span 1..0 is empty because first exceeds last. Any empty span equals EMPTY.
     */
    public static final IntSpan EMPTY = new IntSpan(1, 0);

    public IntSpan(int from, int to) {

        super(from, to, 1);
    }

    /**
     * Two spans are equal if both are empty or they have the same bounds.
     */
    @Override
    public boolean equals(Object obj) {

        return obj instanceof IntSpan &&
               ((isEmpty() && ((IntSpan)obj).isEmpty())
                || (((IntSpan)obj).getFirst() == getFirst()
                    && ((IntSpan)obj).getLast() == getLast()));
    }

    @Override
    public int hashCode() {

        // All empty spans share hash -1, so hashing agrees with equals. For example, 5..2 and 1..0
        // hash alike.
        return isEmpty() ? -1 : 31 * getFirst() + getLast();
    }

    @Override
    public boolean isEmpty() {

        return getFirst() > getLast();
    }

    @Override
    public String toString() {

        return getFirst() + ".." + getLast();
    }
}

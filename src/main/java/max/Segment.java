/*
 * Fixed-size byte buffer node in a circular doubly linked list, whose readable bytes lie between
 * pos and limit in data. push inserts a node after this one, pop unlinks this one and returns its
 * successor, and sharedCopy hands out a non-owning view of the same array. writeTo moves bytes
 * into an owned sink segment and compacts the sink when it runs out of tail room. Only an owner
 * may be written to, and a shared sink is never compacted.
 */
package max;

import kotlin.collections.ArraysKt;

import kotlin.jvm.internal.Intrinsics;
public final class Segment {
    public final byte[] data;
    public int pos;
    public int limit;
    /**
     * Set once another segment refers to the same data, after which the bytes must not be moved.
     */
    public boolean shared;
    /**
     * True when appending to data is allowed; copies made by sharedCopy are never owners.
     */
    public boolean owner;
    public Segment next;
    public Segment prev;

    public final Segment pop() {
        final Segment next = this.next;
        Segment result;
        // A segment linked to itself is the only node, so popping it empties the list and returns
        // null.
        if (next == this) {
            result = null;
        } else {
            result = next;
        }
        final Segment prev = this.prev;
        // The segment must be linked; calling pop on an unlinked segment throws
        // NullPointerException.
        Intrinsics.checkNotNull(prev);
        prev.next = this.next;
        final Segment next3 = this.next;
        Intrinsics.checkNotNull(next3);
        next3.prev = this.prev;
        this.next = null;
        this.prev = null;
        return result;
    }

    public final Segment push(final Segment segment) {
        Intrinsics.checkNotNullParameter(segment, "segment");
        // Inserts segment right after this one and returns it so the caller can continue from the
        // new node. This segment must already be linked, because next is dereferenced.
        segment.prev = this;
        segment.next = this.next;
        final Segment next = this.next;
        Intrinsics.checkNotNull(next);
        next.prev = segment;
        return this.next = segment;
    }

    public final Segment sharedCopy() {
        // The original is marked shared too, since both now use the same array. The copy keeps the
        // same pos and limit but is not an owner.
        this.shared = true;
        return new Segment(this.data, this.pos, this.limit, true, false);
    }

    public final void writeTo(final Segment sink, int byteCount) {
        Intrinsics.checkNotNullParameter(sink, "sink");
        if (!sink.owner) {
            throw new IllegalStateException("only owner can write".toString());
        }
        // Capacity is 8192, so a write that overflows the tail can proceed only by sliding the
        // unread bytes to index 0. For example, with sink pos 5000, limit 8000 and byteCount 1000,
        // 9000 exceeds 8192 but 9000 - 5000 = 4000 fits. The 3000 unread bytes move to 0..3000 and
        // the new bytes land at 3000..4000.
        if (sink.limit + byteCount > 8192) {
            if (sink.shared) {
                throw new IllegalArgumentException();
            }
            if (sink.limit + byteCount - sink.pos > 8192) {
                throw new IllegalArgumentException();
            }
            // Move the sink's unread bytes to the front to make room
            final byte[] data = sink.data;
            ArraysKt.copyInto(data, data, 0, sink.pos, sink.limit);
            sink.limit -= sink.pos;
            sink.pos = 0;
        }
        final byte[] data2 = this.data;
        final byte[] data3 = sink.data;
        final int limit = sink.limit;
        final int pos = this.pos;
        // The copy is not checked against this.limit, so the caller must keep byteCount at most
        // limit - pos.
        ArraysKt.copyInto(data2, data3, limit, pos, pos + byteCount);
        sink.limit += byteCount;
        this.pos += byteCount;
    }

    public Segment() {
        // A new segment owns a fresh 8192-byte array and starts empty, with pos and limit both 0.
        this.data = new byte[8192];
        this.owner = true;
        this.shared = false;
    }

    public Segment(final byte[] data, final int pos, final int limit, final boolean shared, final boolean owner) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }
}

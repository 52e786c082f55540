/*
 * ByteString whose bytes are spread across several arrays, each of which contributes one slice,
 * with directory mapping logical offsets to those slices. Size, byte lookup, range comparison,
 * hashing, digesting and appending to a Buffer walk the segments in place. a, f, l, g and toString
 * first flatten the bytes into one array through o and wrap it with p. For each segment, the
 * directory holds its cumulative end offset in the first half and the start index of its slice in
 * the second half.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.security.MessageDigest;

public final class SegmentedByteString extends ByteString {
    public final transient byte[][] segments;
    /**
     * For n segments, entries 0 to n-1 are cumulative end offsets and entries n to 2n-1 are slice
     * starts. E.g. 3 bytes from index 2 of array A, then 3 bytes from index 0 of array B, gives
     * [3, 6, 2, 0] and a size of 6.
     */
    public final transient int[] directory;

    public SegmentedByteString(byte[][] segments, int[] directory) {
        super(ByteString.o.n);
        Intrinsics.checkNotNullParameter(segments, "segments");
        Intrinsics.checkNotNullParameter(directory, "directory");
        this.segments = segments;
        this.directory = directory;
    }

    @Override
    public String a() {
        return p().a();
    }

    @Override
    public ByteString digest(String algorithm) {
        try {
            Intrinsics.checkNotNullParameter(algorithm, "algorithm");
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            int segmentCount = this.segments.length;
            int i = 0;
            int pos = 0;
            while (i < segmentCount) {
                // A slice's length is its segment's end offset minus the previous segment's end
                // offset.
                int segmentPos = this.directory[segmentCount + i];
                int nextSegmentOffset = this.directory[i];
                digest.update(this.segments[i], segmentPos, nextSegmentOffset - pos);
                i++;
                pos = nextSegmentOffset;
            }
            byte[] digestBytes = digest.digest();
            Intrinsics.checkNotNullExpressionValue(digestBytes, "digestBytes");
            return new ByteString(digestBytes);
        } catch (Throwable th) {
            // Rethrows NoSuchAlgorithmException, or any other failure, unchecked.
            throw sneakyThrow(th);
        }
    }

    @Override
    public int e() {
        // Size is the last cumulative end offset, which needs at least one segment.
        return this.directory[this.segments.length - 1];
    }

    @Override
    public boolean equals(Object obj) {
        ByteString byteString;
        // Equal to any ByteString of the same size whose bytes all match, however that string is
        // split into segments.
        if (obj == this || ((obj instanceof ByteString) && (byteString = (ByteString) obj) != null && byteString.e() == e() && rangeEquals(0, byteString, 0, e()))) {
            return true;
        }
        return false;
    }

    @Override
    public String f() {
        return p().f();
    }

    @Override
    public byte[] g() {
        return o();
    }

    @Override
    public byte h(int pos) {
        // pos is checked against the last end offset, for one byte, before the segment lookup.
        GlobalKoin.checkOffsetAndCount((long) this.directory[this.segments.length - 1], (long) pos, 1);
        int segment = GlobalKoin.segmentIndex(this, pos);
        int segmentOffset = segment == 0 ? 0 : this.directory[segment - 1];
        int[] directory = this.directory;
        byte[][] segments = this.segments;
        // With the example directory [3, 6, 2, 0], pos 4 is in segment 1, which starts at offset
        // 3, so it reads B[(4 - 3) + 0] = B[1].
        return segments[segment][(pos - segmentOffset) + directory[segments.length + segment]];
    }

    @Override
    public int hashCode() {
        // 0 stands for not yet computed, so a content hash that really is 0 is recomputed on each
        // call.
        int cached = this.l;
        if (cached != 0) {
            return cached;
        }
        int segmentCount = this.segments.length;
        int i = 0;
        int result = 1;
        int pos = 0;
        while (i < segmentCount) {
            int segmentPos = this.directory[segmentCount + i];
            int nextSegmentOffset = this.directory[i];
            byte[] data = this.segments[i];
            int limit = (nextSegmentOffset - pos) + segmentPos;
            while (segmentPos < limit) {
                // Same formula as Arrays.hashCode over the flattened bytes, starting from 1.
                result = (result * 31) + data[segmentPos];
                segmentPos++;
            }
            i++;
            pos = nextSegmentOffset;
        }
        this.l = result;
        return result;
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        Intrinsics.checkNotNullParameter(other, "other");
        // An out-of-range offset or count gives false rather than throwing.
        if (offset < 0 || offset > e() - byteCount) {
            return false;
        }
        int endIndex = byteCount + offset;
        int segment = GlobalKoin.segmentIndex(this, offset);
        while (offset < endIndex) {
            int segmentOffset = segment == 0 ? 0 : this.directory[segment - 1];
            int segmentSize = this.directory[segment] - segmentOffset;
            int segmentPos = this.directory[this.segments.length + segment];
            // Compares only the part of this segment that falls in range; e.g. with ends [3, 6],
            // offset 2 and byteCount 3 compare 1 byte from segment 0 and then 2 bytes from segment
            // 1.
            int count = Math.min(endIndex, segmentOffset + segmentSize) - offset;
            if (!other.rangeEquals(otherOffset, this.segments[segment], segmentPos + (offset - segmentOffset), count)) {
                return false;
            }
            otherOffset += count;
            offset += count;
            segment++;
        }
        return true;
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Also rejects ranges that would run past the end of other.
        if (offset < 0 || offset > e() - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        int endIndex = byteCount + offset;
        int segment = GlobalKoin.segmentIndex(this, offset);
        while (offset < endIndex) {
            int segmentOffset = segment == 0 ? 0 : this.directory[segment - 1];
            int segmentSize = this.directory[segment] - segmentOffset;
            int segmentPos = this.directory[this.segments.length + segment];
            int count = Math.min(endIndex, segmentOffset + segmentSize) - offset;
            if (!GlobalKoin.arrayRangeEquals(this.segments[segment], segmentPos + (offset - segmentOffset), other, otherOffset, count)) {
                return false;
            }
            otherOffset += count;
            offset += count;
            segment++;
        }
        return true;
    }

    @Override
    public ByteString l() {
        return p().l();
    }

    @Override
    public void n(Buffer buffer, int offset, int byteCount) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        int endIndex = offset + byteCount;
        int segment = GlobalKoin.segmentIndex(this, offset);
        while (offset < endIndex) {
            int segmentOffset = segment == 0 ? 0 : this.directory[segment - 1];
            int segmentSize = this.directory[segment] - segmentOffset;
            int segmentPos = this.directory[this.segments.length + segment];
            int count = Math.min(endIndex, segmentSize + segmentOffset) - offset;
            int start = offset - segmentOffset + segmentPos;
            byte[] data = this.segments[segment];
            // Wraps indices start to start + count of the segment's array.
            Segment newSegment = new Segment(data, start, start + count, true, false);
            Segment head = buffer.l;
            // An empty buffer gets the new segment as its head, linked to itself through both g
            // and f; otherwise the segment is passed to b on the head's g.
            if (head == null) {
                newSegment.g = newSegment;
                newSegment.f = newSegment;
                buffer.l = newSegment;
            } else {
                Intrinsics.checkNotNull(head);
                Segment tail = head.g;
                Intrinsics.checkNotNull(tail);
                tail.b(newSegment);
            }
            offset += count;
            segment++;
        }
        // buffer.m grows by byteCount once, after all slices are added.
        buffer.m += (long) byteCount;
    }

    /**
     * Copies each slice, in segment order, into a new array of size e(); this is the flat form the
     * delegating methods use.
     */
    public byte[] o() {
        byte[] result = new byte[e()];
        int segmentCount = this.segments.length;
        int i = 0;
        int pos = 0;
        int resultPos = 0;
        while (i < segmentCount) {
            int segmentPos = this.directory[segmentCount + i];
            int nextSegmentOffset = this.directory[i];
            byte[] data = this.segments[i];
            int count = nextSegmentOffset - pos;
            ArrayUtils.copy(data, result, resultPos, segmentPos, segmentPos + count);
            resultPos += count;
            i++;
            pos = nextSegmentOffset;
        }
        return result;
    }

    /**
     * Builds a new ByteString over a fresh flat copy on each call.
     */
    public final ByteString p() {
        return new ByteString(o());
    }

    @Override
    public String toString() {
        return p().toString();
    }

    // Rethrows any throwable without having to declare it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

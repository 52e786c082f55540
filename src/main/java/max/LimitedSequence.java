/*
 * Lazily drops the first count elements of a wrapped sequence. iterator returns a DropIterator
 * that skips them on its first hasNext or next call and then passes the rest through. select adds
 * to count instead of nesting, so count 3 followed by select(2) gives one sequence that drops 5
 * from the original source.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;

/**
 * Sequence that skips the first {@code count} elements of the source sequence.
 */
public final class LimitedSequence<T> implements IteratorProvider<T>, IndexedProvider<T>
{
	public final IteratorProvider<T> sequence;
	public final int count;

	public LimitedSequence(IteratorProvider<? extends T> sequence, int count)
	{
		Intrinsics.checkNotNullParameter(sequence, "sequence");
		this.sequence = (IteratorProvider<T>) sequence;
		this.count = count;
		// Zero is allowed and passes every element through; a negative count throws here.
		boolean positive = count >= 0;
		if (!positive)
		{
			String msg = "count must be non-negative, but was " + count + ".";
			throw new IllegalArgumentException(msg.toString());
		}
	}

	@Override
	public IteratorProvider<T> select(int i)
	{
		int n = this.count + i;
		return n < 0
				? new LimitedSequence<>(this, i) // the summed count overflowed, so wrap this sequence instead
				: new LimitedSequence<>(this.sequence, n);
	}

	@Override
	public Iterator<T> iterator()
	{
		final class DropIterator implements Iterator<T>, Sentinel
		{
			public final Iterator<T> sourceIterator;
			public int remaining;

			public DropIterator(LimitedSequence owner)
			{
				this.sourceIterator = owner.sequence.iterator();
				this.remaining = owner.count;
			}

			public final void advance()
			{
				// Stops early when the source runs out, so a source shorter than count yields no
				// elements.
				while (this.remaining > 0 && this.sourceIterator.hasNext())
				{
					this.sourceIterator.next();
					this.remaining--;
				}
			}

			@Override
			public boolean hasNext()
			{
				this.advance();
				return this.sourceIterator.hasNext();
			}

			@Override
			public T next()
			{
				this.advance();
				return this.sourceIterator.next();
			}

			@Override
			public void remove()
			{
				throw new UnsupportedOperationException("Operation is not supported for read-only collection");
			}
		}

		return new DropIterator(this);
	}

}

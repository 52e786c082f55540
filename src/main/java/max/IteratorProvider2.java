package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
/**
 * Lambda that returns a fresh iterator over the wrapped Iterable on each call.
 */
public final class IteratorProvider2 extends Lambda implements Function0
{
	public final Iterable source;

	public IteratorProvider2(Iterable iterable)
	{
		super(0);
		this.source = iterable;
	}

	@Override
	public Object invoke()
	{
		Iterable it = this.source;
		// A new iterator on each call lets the sequence be walked repeatedly when the Iterable
		// allows it.
		return it.iterator();
	}
}

package max;

public interface ValueHolder2 extends Named
{
	/** Get the current typed value. */
	Object getValue();
}

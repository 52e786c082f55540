/*
 * Declares three constants and nothing else; no behavior is attached.
 */
package max;

public enum CoroutineState
{

	COROUTINE_SUSPENDED,
	UNDECIDED,
	RESUMED;

	private CoroutineState()
	{
	}
}

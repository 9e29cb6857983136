package telvolin.util;

/**
 * True for objects equal to a given value (null matches only null).
 */
public class EqualPredicate<T> implements Predicate<T>
{
	private final T value;

	public EqualPredicate(final T value)
	{
		this.value = value;
	}

	@Override
	public boolean evaluate(final T object)
	{
		return value == null ? object == null : value.equals(object);
	}
}

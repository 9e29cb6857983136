package telvolin.util;

/**
 * True for objects equal to a given value.
 */
public class EqualPredicate<T> implements Predicate<T> {
	private final T value;

	public EqualPredicate(final T value) {
		this.value = value;
	}

	@Override
	public boolean evaluate(final T object) {
		return value.equals(object);
	}
}

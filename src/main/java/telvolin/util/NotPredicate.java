/*
 * Wraps another predicate and answers the opposite, so filters can keep what it rejects.
 */
package telvolin.util;

/**
 * The negation of another predicate.
 */
public class NotPredicate<T> implements Predicate<T> {
	private final Predicate<? super T> predicate;

	public NotPredicate(final Predicate<? super T> predicate) {
		this.predicate = predicate;
	}

	@Override
	public boolean evaluate(final T object) {
		return !predicate.evaluate(object);
	}
}

package telvolin.util;

/**
 * True for objects that are instances of a given class T or of a subclass given in its place. It
 * tests any object, so it can be applied to collections of a wider type, for example a
 * {@code NotPredicate<Fig>} around an {@code InstanceOfPredicate<FigEdge>}.
 */
public class InstanceOfPredicate<T> implements Predicate<Object> {
	private final Class<? extends T> type;

	public InstanceOfPredicate(final Class<? extends T> type) {
		this.type = type;
	}

	@Override
	public boolean evaluate(final Object object) {
		return type.isInstance(object);
	}
}

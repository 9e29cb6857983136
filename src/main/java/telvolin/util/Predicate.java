package telvolin.util;

/**
 * A yes/no test on objects of type T.
 */
public interface Predicate<T> {
	boolean evaluate(T object);
}

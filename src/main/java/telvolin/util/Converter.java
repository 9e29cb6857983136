package telvolin.util;

/**
 * Turns an object of type S into one of type T.
 */
public interface Converter<S, T> {
	T convert(S object);
}

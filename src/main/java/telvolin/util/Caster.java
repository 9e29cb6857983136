package telvolin.util;

/**
 * A converter that only casts its argument to T. A wrong type fails with a ClassCastException
 * where the result is used as a T.
 */
public class Caster<T> implements Converter<Object, T> {
	@Override
	@SuppressWarnings("unchecked")
	public T convert(final Object object) {
		return (T) object;
	}
}

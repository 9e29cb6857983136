package telvolin.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Small algorithms over collections, driven by predicates and converters. Every result keeps the
 * iteration order of its source.
 */
public class Algorithm {
	private Algorithm() {
	}

	/**
	 * The elements that satisfy the predicate.
	 */
	public static <T> ArrayList<T> filter(final Collection<? extends T> source, final Predicate<? super T> predicate) {
		final ArrayList<T> result = new ArrayList<T>();
		for (final T element : source) {
			if (predicate.evaluate(element)) {
				result.add(element);
			}
		}
		return result;
	}

	/**
	 * Converts every element and keeps the converted ones that satisfy the predicate.
	 */
	public static <A, B> ArrayList<B> filter(final Collection<? extends A> source, final Converter<? super A, ? extends B> converter,
			final Predicate<? super B> predicate) {
		final ArrayList<B> result = new ArrayList<B>();
		for (final A element : source) {
			final B converted = converter.convert(element);
			if (predicate.evaluate(converted)) {
				result.add(converted);
			}
		}
		return result;
	}

	/**
	 * The keys whose values satisfy the predicate.
	 */
	public static <K, V> List<K> filterKeys(final Map<K, V> map, final Predicate<? super V> predicate) {
		final List<K> result = new ArrayList<K>();
		for (final Map.Entry<K, V> entry : map.entrySet()) {
			if (predicate.evaluate(entry.getValue())) {
				result.add(entry.getKey());
			}
		}
		return result;
	}

	/**
	 * The second values of the pairs.
	 */
	public static <A, B extends C, C> Collection<C> select2nd(final Collection<? extends Pair<A, B>> pairs) {
		final ArrayList<C> result = new ArrayList<C>(pairs.size());
		for (final Pair<A, B> pair : pairs) {
			result.add(pair.second);
		}
		return result;
	}

	/**
	 * Adds the converted elements of the source to the destination, and returns the destination.
	 */
	public static <S, T, C extends Collection<? super T>> C convertAdd(final Collection<? extends S> source, final C destination,
			final Converter<? super S, ? extends T> converter) {
		for (final S element : source) {
			destination.add(converter.convert(element));
		}
		return destination;
	}

	/**
	 * Whether every element satisfies the predicate (true for an empty collection).
	 */
	public static <T> boolean all(final Collection<? extends T> source, final Predicate<? super T> predicate) {
		for (final T element : source) {
			if (!predicate.evaluate(element)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether some element satisfies the predicate.
	 */
	public static <T> boolean contains(final Collection<? extends T> source, final Predicate<? super T> predicate) {
		for (final T element : source) {
			if (predicate.evaluate(element)) {
				return true;
			}
		}
		return false;
	}
}

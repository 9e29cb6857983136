package telvolin.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Conversion of whole collections.
 */
public class CollectionConverter {
	private CollectionConverter() {
	}

	/**
	 * Converts every element, in iteration order, into a new list.
	 */
	public static <A, B> ArrayList<B> toArrayList(final Collection<? extends A> source, final Converter<? super A, ? extends B> converter) {
		final ArrayList<B> result = new ArrayList<B>(source.size());
		for (final A element : source) {
			result.add(converter.convert(element));
		}
		return result;
	}
}

package telvolin.util;

/**
 * A pair ordered by its first value only; the second value is carried along. The ordering is
 * therefore not consistent with equals.
 */
public class HalfComparablePair<A extends Comparable<? super A>, B> extends Pair<A, B>
		implements Comparable<HalfComparablePair<A, B>> {
	public HalfComparablePair(final A first, final B second) {
		super(first, second);
	}

	@Override
	public int compareTo(final HalfComparablePair<A, B> other) {
		return first.compareTo(other.first);
	}
}

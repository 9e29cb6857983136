package telvolin.util;

/**
 * Two values. Equality compares the values only, so a subclass instance equals a plain pair with
 * the same values (maps keyed by one can be looked up with the other).
 */
public class Pair<A, B> {
	public final A first;
	public final B second;

	public Pair(final A first, final B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(final Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof Pair)) {
			return false;
		}
		final Pair<?, ?> other = (Pair<?, ?>) object;
		return same(first, other.first) && same(second, other.second);
	}

	@Override
	public int hashCode() {
		return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
	}

	private static boolean same(final Object a, final Object b) {
		return a == null ? b == null : a.equals(b);
	}
}

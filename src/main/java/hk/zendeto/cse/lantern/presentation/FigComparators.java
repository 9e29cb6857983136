package hk.zendeto.cse.lantern.presentation;

import java.util.Comparator;

import org.tigris.gef.presentation.Fig;

/**
 * Orders figs by their place on one axis.
 */
public class FigComparators {

	/**
	 * By the left side.
	 */
	public static final Comparator<Fig> LEFT = new Comparator<Fig>() {
		public int compare(Fig a, Fig b) {
			return compareInts(a.getX(), b.getX());
		}
	};

	/**
	 * By the top side.
	 */
	public static final Comparator<Fig> TOP = new Comparator<Fig>() {
		public int compare(Fig a, Fig b) {
			return compareInts(a.getY(), b.getY());
		}
	};

	/**
	 * By the x of the center.
	 */
	public static final Comparator<Fig> HORIZONTAL_CENTER = new Comparator<Fig>() {
		public int compare(Fig a, Fig b) {
			return compareInts(a.getCenter().x, b.getCenter().x);
		}
	};

	/**
	 * By the y of the center.
	 */
	public static final Comparator<Fig> VERTICAL_CENTER = new Comparator<Fig>() {
		public int compare(Fig a, Fig b) {
			return compareInts(a.getCenter().y, b.getCenter().y);
		}
	};

	private FigComparators() {
	}

	private static int compareInts(int a, int b) {
		return a < b ? -1 : (a == b ? 0 : 1);
	}
}

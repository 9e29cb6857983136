package hk.zendeto.cse.lantern.ui;

import java.awt.Dimension;
import java.awt.Insets;

/**
 * Shared spacing values. Each insets method returns a new Insets because Insets has public,
 * mutable fields.
 */
public class UILayout {
	/**
	 * Holds the size of indentation.
	 */
	public static final Dimension INDENT = new Dimension(24, 0);
	/**
	 * Holds the height of a full line.
	 */
	public static final Dimension LINE = new Dimension(0, 16);
	/**
	 * Holds the size of separation.
	 */
	public static final Dimension SEPARATION = new Dimension(4, 2);
	/**
	 * Holds the size of horizontal separation.
	 */
	public static final Dimension H_SEPARATION = new Dimension(SEPARATION.width, 0);

	public static final int FILENAME_TEXTFIELD_WIDTH = 30;

	public static Insets indentInsets() {
		return new Insets(SEPARATION.height, INDENT.width, SEPARATION.height, SEPARATION.width);
	}

	public static Insets insets() {
		// With SEPARATION (4, 2) this gives top 2, left 4, bottom 2, right 4. indentInsets widens
		// the left side to 24, and lineInsets raises the top to 16.
		return new Insets(SEPARATION.height, SEPARATION.width, SEPARATION.height, SEPARATION.width);
	}

	public static Insets lineInsets() {
		return new Insets(LINE.height, SEPARATION.width, SEPARATION.height, SEPARATION.width);
	}
}

package hk.zendeto.cse.lantern.util;

/**
 * Provides convenient methods for formatting numbers into ordinal forms. For
 * example, 1 into 1st.
 * 
 */
public class OrdinalFormat {
	public static String format(int value) {
		assert (value > 0);

		// Example: 23 gives quotient 2 and residual 3, producing "2" + "3rd" = "23rd". For 112 the
		// quotient is 11, which forces "th", giving "112th".
		int quotient = value / 10;
		int residual = value % 10;

		StringBuffer sb = new StringBuffer();

		if (quotient > 0) {
			sb.append(quotient);
		}

		// numbers ending in 11, 12 and 13 always take "th"
		switch (quotient % 10 == 1 ? 0 : residual) {
		case 1:
			sb.append("1st");
			break;
		case 2:
			sb.append("2nd");
			break;
		case 3:
			sb.append("3rd");
			break;
		default:
			sb.append(residual + "th");
		}

		return sb.toString();
	}
}

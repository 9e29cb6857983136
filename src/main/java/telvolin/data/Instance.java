package telvolin.data;

/**
 * A weighted row of a {@link MixedDataSet}. A discrete value is the index of the state; a missing
 * value is NaN.
 */
public class Instance {
	private final double[] values;
	private final double weight;

	Instance(double[] values, double weight) {
		this.values = values;
		this.weight = weight;
	}

	public double weight() {
		return weight;
	}

	public double value(int column) {
		return values[column];
	}

	/**
	 * The values as integers, -1 for a missing value.
	 */
	public int[] intValues() {
		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = Double.isNaN(values[i]) ? -1 : (int) values[i];
		}
		return result;
	}

	boolean hasMissingValue() {
		for (double value : values) {
			if (Double.isNaN(value)) {
				return true;
			}
		}
		return false;
	}
}

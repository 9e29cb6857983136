package telvolin.analysis.miCurve;

import java.util.List;

import telvolin.data.Instance;
import telvolin.data.MixedDataSet;
import telvolin.util.DiscreteVariable;
import telvolin.util.Function;
import telvolin.util.Variable;

/**
 * Computes weighted empirical distributions from a data set, continuous variables discretized.
 */
public class EmpiricalDistributionComputer {
	private final MixedDataSet data;
	private final DiscretizedData discretizedData;

	public EmpiricalDistributionComputer(MixedDataSet data) {
		this.data = data;
		this.discretizedData = new DiscretizedData(data);
	}

	public DiscretizedData discretizedData() {
		return discretizedData;
	}

	/**
	 * The normalized joint distribution of the variables, over their discretized variables in the
	 * same order. Instances with a missing value among them are left out.
	 */
	public Function computeEmpiricalDistribution(List<Variable> variables) {
		List<DiscreteVariable> discrete = discretizedData.getDiscretizedVariables(variables);
		Function distribution = Function.createFunction(discrete);
		double[] cells = distribution.getCells();
		int[] columns = data.indicesOf(variables);
		int[] strides = new int[columns.length];
		int stride = 1;
		for (int j = columns.length - 1; j >= 0; j--) {
			strides[j] = stride;
			stride *= discrete.get(j).getCardinality();
		}
		for (int i = 0; i < data.size(); i++) {
			Instance instance = data.get(i);
			int index = 0;
			for (int j = 0; j < columns.length && index >= 0; j++) {
				int state = discretizedData.discretize(variables.get(j), instance.value(columns[j]));
				index = state < 0 ? -1 : index + state * strides[j];
			}
			if (index >= 0) {
				cells[index] += instance.weight();
			}
		}
		distribution.normalize();
		return distribution;
	}
}

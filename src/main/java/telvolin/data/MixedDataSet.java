package telvolin.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import telvolin.model.BeliefNode;
import telvolin.model.Gltm;
import telvolin.reasoner.Evidences;
import telvolin.util.Variable;

/**
 * Weighted instances over discrete and continuous variables. Unless another class variable is
 * set, the last variable is the class variable.
 */
public class MixedDataSet {
	private final List<Variable> variables;
	private final List<Instance> instances;
	private Variable classVariable;

	/**
	 * An empty data set over the variables; a null entry keeps an unused column.
	 */
	private MixedDataSet(List<? extends Variable> variables, int capacity) {
		this.variables = new ArrayList<Variable>(variables);
		this.instances = new ArrayList<Instance>(capacity);
	}

	public static MixedDataSet createEmpty(List<Variable> variables, int capacity) {
		return new MixedDataSet(variables, capacity);
	}

	/**
	 * Adds an instance; the values are in the column order of {@link #variables()}.
	 */
	public void add(double weight, double[] values) {
		instances.add(new Instance(values.clone(), weight));
	}

	public int size() {
		return instances.size();
	}

	public Instance get(int index) {
		return instances.get(index);
	}

	/**
	 * The variables (columns), not a copy.
	 */
	public List<Variable> variables() {
		return variables;
	}

	public double totalWeight() {
		double total = 0;
		for (Instance instance : instances) {
			total += instance.weight();
		}
		return total;
	}

	/**
	 * The column of the variable, or -1.
	 */
	public int indexOf(Variable variable) {
		return variables.indexOf(variable);
	}

	public int[] indicesOf(List<Variable> some) {
		int[] indices = new int[some.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = indexOf(some.get(i));
		}
		return indices;
	}

	/**
	 * The observed values of the instance, by variable.
	 */
	public Evidences getEvidences(int index) {
		Instance instance = instances.get(index);
		Evidences evidences = new Evidences();
		for (int i = 0; i < variables.size(); i++) {
			double value = instance.value(i);
			if (variables.get(i) != null && !Double.isNaN(value)) {
				evidences.add(variables.get(i), value);
			}
		}
		return evidences;
	}

	/**
	 * Replaces each variable by the model variable of the same name, so that the model and the
	 * data refer to the same variable objects.
	 */
	public void synchronize(Gltm model) {
		Map<String, Variable> byName = new HashMap<String, Variable>();
		for (BeliefNode node : model.getBeliefNodes()) {
			byName.put(node.getVariable().getName(), node.getVariable());
		}
		for (int i = 0; i < variables.size(); i++) {
			Variable variable = variables.get(i);
			Variable replacement = variable == null ? null : byName.get(variable.getName());
			if (replacement == null) {
				continue;
			}
			variables.set(i, replacement);
			if (classVariable == variable) {
				classVariable = replacement;
			}
		}
	}

	public void setClassVariable(Variable variable) {
		classVariable = variable;
	}

	/**
	 * The class variable: the one set, or else the last variable.
	 */
	private Variable getClassVariable() {
		return classVariable != null ? classVariable : variables.get(variables.size() - 1);
	}

	/**
	 * The variables with the class variable moved to the end.
	 */
	public Collection<Variable> getVariablesWithClassAtEnd() {
		List<Variable> result = getNonClassVariables();
		result.add(getClassVariable());
		return result;
	}

	public List<Variable> getNonClassVariables() {
		List<Variable> result = new ArrayList<Variable>(variables);
		result.remove(getClassVariable());
		return result;
	}

	/**
	 * Drops the instances that have a missing value.
	 */
	public void removeMissingInstances() {
		for (Iterator<Instance> i = instances.iterator(); i.hasNext();) {
			if (i.next().hasMissingValue()) {
				i.remove();
			}
		}
	}

	/**
	 * A data set over some of the variables, in the given order. Instances that become equal are
	 * merged and their weights added.
	 */
	public MixedDataSet project(List<Variable> some) {
		int[] indices = indicesOf(some);
		// Rows as lists of Double, which are equal when their values are (NaN included).
		Map<List<Double>, Double> weights = new LinkedHashMap<List<Double>, Double>();
		for (Instance instance : instances) {
			List<Double> row = new ArrayList<Double>(indices.length);
			for (int index : indices) {
				row.add(instance.value(index));
			}
			Double weight = weights.get(row);
			weights.put(row, weight == null ? instance.weight() : weight + instance.weight());
		}
		MixedDataSet projected = new MixedDataSet(some, weights.size());
		for (Map.Entry<List<Double>, Double> entry : weights.entrySet()) {
			double[] values = new double[indices.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = entry.getKey().get(i);
			}
			projected.instances.add(new Instance(values, entry.getValue()));
		}
		if (some.contains(classVariable)) {
			projected.classVariable = classVariable;
		}
		return projected;
	}
}

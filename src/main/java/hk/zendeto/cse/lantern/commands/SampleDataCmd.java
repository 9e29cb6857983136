/*
 * Draws random cases from the current model and saves the chosen variables to a file. getInput
 * reads the model, sample size, variables and output file into the fields, and doInBackground
 * reads them, so getInput must run first. Only a model that passes TreeChecker.isBayesNet is
 * sampled. A size below one or an empty variable choice is refused with an error.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.data.io.FormatCatalog;
import hk.zendeto.cse.lantern.ui.SampleDataDialog;
import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.DataSet;
import org.latlab.util.Variable;
import org.tigris.gef.util.Localizer;

import telvolin.graph.AbstractNode;
import telvolin.graph.TreeChecker;

/**
 * Draws cases from the current model by forward sampling, keeps the variables chosen in the
 * dialog, and writes them to a file the user names, in the format of its extension.
 */
public class SampleDataCmd extends Cmd<Boolean, Void> {

	private static final long serialVersionUID = 6950241473781372594L;

	private BayesNet model;
	private List<Variable> variables;
	private int sampleSize;
	private String outputFile;

	public SampleDataCmd() {
		super("SampleData");
	}

	@Override
	protected boolean getInput() {
		model = getEditor().getGraphModel().getNetwork();
		if (!TreeChecker.isBayesNet(model)) {
			throw new UnsupportedOperationException(Localizer.localize("GefBase", "NoTreeModel"));
		}
		SampleDataDialog dialog = new SampleDataDialog(model);
		if (!dialog.show()) {
			return false;
		}
		try {
			sampleSize = dialog.getSampleSize();
		} catch (NumberFormatException e) {
			sampleSize = -1;
		}
		if (sampleSize < 1) {
			throw new IllegalArgumentException(Localizer.localize("GefBase", "WrongIntputFormat"));
		}
		variables = dialog.getSelectedVariables();
		if (variables.isEmpty()) {
			throw new IllegalArgumentException(Localizer.localize("GefBase", "PleaseSelectSomeNodes"));
		}
		// Null means the file chooser was cancelled; getInput then returns false and nothing is
		// sampled.
		outputFile = FileChooserHelper.askForFile(getParentFrame(), null, true, FormatCatalog
				.getFilters(FormatCatalog.OUTPUT_FORMATS));
		return outputFile != null;
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		FormatCatalog.save(sample(model, variables, sampleSize, new Random()), outputFile);
		return true;
	}

	/**
	 * Draws the cases one by one: each node, parents first, takes a state drawn from its
	 * conditional distribution given the states its parents took. Only the given variables are
	 * kept; equal cases are merged.
	 */
	static DataSet sample(BayesNet model, List<Variable> kept, int size, Random random) {
		AbstractNode[] order = model.topologicalSort();
		Variable[] nodeVariables = new Variable[order.length];
		for (int n = 0; n < order.length; n++) {
			nodeVariables[n] = ((BeliefNode) order[n]).getVariable();
		}

		// for each node, the stride of each table variable in the cells and its node's position
		int[][] strides = new int[order.length][];
		int[][] positions = new int[order.length][];
		for (int n = 0; n < order.length; n++) {
			List<Variable> tableVariables = ((BeliefNode) order[n]).getCpt().getVariables();
			strides[n] = new int[tableVariables.size()];
			positions[n] = new int[tableVariables.size()];
			// The last table variable varies fastest: for table variables A (2 states) then B (3
			// states), B gets stride 1 and A stride 3, so cell (a, b) sits at a*3+b.
			int stride = 1;
			for (int i = tableVariables.size() - 1; i >= 0; i--) {
				strides[n][i] = stride;
				stride *= tableVariables.get(i).getCardinality();
				positions[n][i] = Arrays.asList(nodeVariables).indexOf(tableVariables.get(i));
			}
		}

		DataSet data = new DataSet(kept.toArray(new Variable[kept.size()]));
		Map<Variable, Integer> columns = data.createVariableToIndexMap();
		int[] keptPositions = new int[kept.size()];
		for (int k = 0; k < kept.size(); k++) {
			// The position is stored under the data set's own column index, so each row below is
			// filled in the column order of the data set rather than the order of kept.
			keptPositions[columns.get(kept.get(k))] = Arrays.asList(nodeVariables).indexOf(kept.get(k));
		}

		int[] states = new int[order.length];
		int[] row = new int[kept.size()];
		for (int s = 0; s < size; s++) {
			for (int n = 0; n < order.length; n++) {
				double[] cells = ((BeliefNode) order[n]).getCpt().getCells();
				int base = 0;
				int own = 0;
				// own is the stride of the node's own variable; base is the offset of its cells
				// given the parents' states, all drawn earlier because of the topological order.
				for (int i = 0; i < strides[n].length; i++) {
					if (positions[n][i] == n) {
						own = strides[n][i];
					} else {
						base += states[positions[n][i]] * strides[n][i];
					}
				}
				int cardinality = nodeVariables[n].getCardinality();
				// The draw is scaled by this total, so the column need not sum exactly to one.
				double total = 0;
				for (int j = 0; j < cardinality; j++) {
					total += cells[base + j * own];
				}
				// Subtracting cells walks the cumulative distribution: with cells 0.2, 0.5, 0.3
				// and u = 0.6, 0.6-0.2 leaves 0.4, then 0.4-0.5 goes negative, giving state 1. The
				// bound gives the last state whatever rounding leaves.
				double u = random.nextDouble() * total;
				int state = 0;
				while (state < cardinality - 1 && (u -= cells[base + state * own]) >= 0) {
					state++;
				}
				states[n] = state;
			}
			for (int k = 0; k < row.length; k++) {
				row[k] = states[keptPositions[k]];
			}
			data.addDataCase(row, 1);
		}
		return data;
	}
}

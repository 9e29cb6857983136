// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.analysis;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CancellationException;

import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.reasoner.CliqueTreePropagation;
import org.latlab.util.Function;
import org.latlab.util.Utils;
import org.latlab.util.Variable;

import telvolin.graph.AbstractNode;

/**
 * Interprets the latent variables of one network by how much they tell about the manifest
 * (leaf) variables. For a set of latents, taken together as one joint latent Y, it considers the
 * manifests given by the analysis type (1: all leaves; 2: the leaves that are children of the
 * latents; 3: the leaves that descend from the latents), computes the pairwise MI I(Y; X) of each
 * one exactly, orders them by it, and computes the cumulative MI I(Y; X1..Xk) of each prefix of
 * that order. The last one is the total MI. The cumulative MI is the expected divergence of the
 * posterior P(Y | x1..xk) from the prior P(Y); it is summed exactly over the joint states of the
 * prefix when they are no more than the sample size, and otherwise averaged over that many
 * samples drawn from the network. The manifests are then selected, in order, until their
 * cumulative MI reaches the given share of the total. Results are kept per set of latents.
 * <p>
 * A computation stops with a CancellationException when its thread is interrupted.
 * </p>
 */
public class AnalysisEngine {

	private static final long SEED = 20090601L;

	private static final String SETTINGS = "analysis", RESULT = "result", MANIFESTS = "manifests",
			PMI = "pmi", CMI = "cmi", PRIOR = "prior", CCPD = "ccpd", SELECTED = "selected",
			SELECTED_CMI = "selected-cmi", END = "end";

	private final BayesNet model;

	private int analysisType = 2;

	private double maxCmiPercent = 0.95;

	private int sampleSize = 10000;

	private CliqueTreePropagation ctp;

	/**
	 * The samples of all variables of the network; column i holds the states of nodes[i].
	 */
	private int[][] samples;

	private BeliefNode[] nodes;

	private final Map<Variable, Integer> columns = new HashMap<Variable, Integer>();

	private final Map<Set<Variable>, AnalysisResult> results = Collections
			.synchronizedMap(new LinkedHashMap<Set<Variable>, AnalysisResult>());

	/**
	 * Held while computing, since all computations share the propagation and the samples.
	 */
	private final Object computing = new Object();

	public AnalysisEngine(BayesNet model) {
		this.model = model;
	}

	/**
	 * The analysis type: 1 all leaves, 2 direct leaves, 3 leaves that descend from the latents.
	 */
	public void setAnalysisType(int analysisType) {
		this.analysisType = analysisType;
	}

	/**
	 * The share of the total MI (0.95 for 95%) that the selected manifests must reach.
	 */
	public void setMaxCmiPercent(double maxCmiPercent) {
		this.maxCmiPercent = maxCmiPercent;
	}

	public double getMaxCmiPercent() {
		return maxCmiPercent;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public int getSampleSize() {
		return sampleSize;
	}

	/**
	 * Prepares the propagation on the network as it is now and draws the samples.
	 * 
	 * @param clearResults
	 *            whether the results found so far are dropped (as they were found with other
	 *            settings)
	 */
	public void initialize(boolean clearResults) {
		if (clearResults) {
			results.clear();
		}
		synchronized (computing) {
			ctp = new CliqueTreePropagation(model);
			List<AbstractNode> list = model.getNodes();
			nodes = list.toArray(new BeliefNode[list.size()]);
			columns.clear();
			for (int i = 0; i < nodes.length; i++) {
				columns.put(nodes[i].getVariable(), i);
			}
			samples = drawSamples(sampleSize, new Random(SEED));
		}
	}

	private void ensureInitialized() {
		if (samples == null || samples.length != sampleSize) {
			initialize(false);
		}
	}

	public boolean hasAnalyzed(Collection<Variable> latents) {
		return results.containsKey(new HashSet<Variable>(latents));
	}

	public void removeAnalysisResult(Collection<Variable> latents) {
		results.remove(new HashSet<Variable>(latents));
	}

	/**
	 * The result for the latents, or null if they have not been analyzed.
	 */
	public AnalysisResult getAnalysisResult(Collection<Variable> latents) {
		return results.get(new HashSet<Variable>(latents));
	}

	/**
	 * The sets of latents analyzed, in the order they were first analyzed.
	 */
	public List<Set<Variable>> getAnalyzedLatents() {
		synchronized (results) {
			return new ArrayList<Set<Variable>>(results.keySet());
		}
	}

	/**
	 * Analyzes the latents, taken together, and keeps the result, selected by the present
	 * threshold.
	 */
	public void analyze(Collection<Variable> latents) {
		synchronized (computing) {
			ensureInitialized();

			List<Variable> ys = new ArrayList<Variable>(new HashSet<Variable>(latents));
			Collections.sort(ys);

			ctp.setEvidence(new Variable[0], new int[0]);
			ctp.propagate();
			double[] prior = ctp.computeBelief(ys).getCells(ys);
			Variable joint = jointLatent(ys);

			final Map<Variable, Double> pmi = new HashMap<Variable, Double>();
			Map<Variable, double[]> ccpds = new HashMap<Variable, double[]>();
			for (Variable manifest : consideredManifests(ys)) {
				checkInterrupted();
				List<Variable> order = new ArrayList<Variable>(ys);
				order.add(manifest);
				// P(Y, X) over the joint latent Y, then P(X | Y)
				Function pair = Function.createFunction(Arrays.asList(joint, manifest));
				double[] cells = ctp.computeBelief(order).getCells();
				System.arraycopy(cells, 0, pair.getCells(), 0, cells.length);
				pmi.put(manifest, Utils.computeMutualInformation(pair));
				pair.normalize(manifest);
				ccpds.put(manifest, pair.getCells());
			}

			List<Variable> manifests = new ArrayList<Variable>(pmi.keySet());
			Collections.sort(manifests);
			Collections.sort(manifests, new Comparator<Variable>() {
				public int compare(Variable a, Variable b) {
					return Double.compare(pmi.get(b), pmi.get(a));
				}
			});
			List<Double> pmiSeq = new ArrayList<Double>();
			for (Variable manifest : manifests) {
				pmiSeq.add(pmi.get(manifest));
			}

			AnalysisResult result = new AnalysisResult(ys, joint, prior, manifests,
					pmiSeq, new ArrayList<Double>(), ccpds);
			result.getCmiSeq().addAll(computeCmi(result, manifests));
			result.select(maxCmiPercent);
			checkInterrupted();
			results.put(new HashSet<Variable>(ys), result);
		}
	}

	/**
	 * Selects the manifests of the analyzed latents again, for another threshold.
	 */
	public void computeCmiSeq(Collection<Variable> latents, double maxCmiPercent) {
		getAnalysisResult(latents).select(maxCmiPercent);
	}

	/**
	 * Selects the given manifests of the analyzed latents, in order of decreasing PMI, with their
	 * cumulative MI. The share of the total MI they reach becomes the threshold shown.
	 */
	public void computeCmiSeq(Collection<Variable> latents, List<Variable> manifests) {
		synchronized (computing) {
			ensureInitialized();
			AnalysisResult result = getAnalysisResult(latents);
			List<Variable> selected = new ArrayList<Variable>(result.getManifests());
			selected.retainAll(manifests);
			List<Double> cmi = computeCmi(result, selected);
			checkInterrupted();
			double tmi = result.getTmi();
			double reached = cmi.isEmpty() || tmi <= 0 ? 0 : cmi.get(cmi.size() - 1) / tmi;
			result.select(selected, cmi, reached);
		}
	}

	/**
	 * The manifests the analysis type considers for the latents, in network order.
	 */
	private Set<Variable> consideredManifests(List<Variable> latents) {
		Set<Variable> leaves = model.getLeafVars();
		if (analysisType == 1) {
			return leaves;
		}
		Set<Variable> result = new HashSet<Variable>();
		for (Variable latent : latents) {
			BeliefNode node = model.getNode(latent);
			Collection<? extends AbstractNode> candidates =
					analysisType == 2 ? node.getChildren() : node.getDescendants();
			for (AbstractNode candidate : candidates) {
				Variable variable = ((BeliefNode) candidate).getVariable();
				if (leaves.contains(variable)) {
					result.add(variable);
				}
			}
		}
		return result;
	}

	/**
	 * The latent itself, or a variable over the joint states of several latents.
	 */
	private static Variable jointLatent(List<Variable> latents) {
		if (latents.size() == 1) {
			return latents.get(0);
		}
		List<String> states = Collections.singletonList("");
		StringBuilder name = new StringBuilder();
		for (Variable latent : latents) {
			name.append(name.length() > 0 ? "-" : "").append(latent.getName());
			List<String> joined = new ArrayList<String>();
			for (String prefix : states) {
				for (String state : latent.getStates()) {
					joined.add(prefix + (prefix.isEmpty() ? "" : ", ") + latent.getName() + "="
							+ state);
				}
			}
			states = joined;
		}
		return new Variable(name.toString(), states);
	}

	/**
	 * The cumulative MI between the latents of the result and each prefix of the manifests.
	 */
	private List<Double> computeCmi(AnalysisResult result, List<Variable> manifests) {
		List<Variable> ys = result.getLatents();
		double[] prior = result.getPrior().getCells();
		Posterior posterior = separated(ys, manifests) ? new NaiveBayes(result, manifests)
				: new Propagation(ys, manifests);
		int[] xColumns = new int[manifests.size()];
		for (int i = 0; i < xColumns.length; i++) {
			xColumns[i] = columns.get(manifests.get(i));
		}

		List<Double> cmi = new ArrayList<Double>();
		double[] belief = new double[prior.length];
		long jointStates = 1;
		for (int k = 1; k <= manifests.size(); k++) {
			jointStates *= manifests.get(k - 1).getCardinality();
			double sum = 0;
			if (jointStates <= sampleSize) {
				// every joint state of the prefix, weighted by its probability
				int[] x = new int[k];
				do {
					checkInterrupted();
					double probability = posterior.compute(x, k, belief);
					if (probability > 0) {
						sum += probability * divergence(belief, prior);
					}
				} while (next(x, manifests));
			}
			else {
				// the distinct samples of the prefix, weighted by how often they occur
				Map<List<Integer>, Integer> counts = new HashMap<List<Integer>, Integer>();
				for (int[] sample : samples) {
					Integer[] key = new Integer[k];
					for (int i = 0; i < k; i++) {
						key[i] = sample[xColumns[i]];
					}
					List<Integer> states = Arrays.asList(key);
					Integer count = counts.get(states);
					counts.put(states, count == null ? 1 : count + 1);
				}
				int[] x = new int[k];
				for (Map.Entry<List<Integer>, Integer> entry : counts.entrySet()) {
					checkInterrupted();
					for (int i = 0; i < k; i++) {
						x[i] = entry.getKey().get(i);
					}
					posterior.compute(x, k, belief);
					sum += entry.getValue() * divergence(belief, prior);
				}
				sum /= samples.length;
			}
			cmi.add(sum);
		}
		return cmi;
	}

	/**
	 * Computes P(Y | x1..xk) and returns P(x1..xk).
	 */
	private interface Posterior {
		double compute(int[] x, int k, double[] belief);
	}

	/**
	 * For manifests that are independent given the latents: P(Y | x) is proportional to P(Y)
	 * times the product of P(xi | Y).
	 */
	private static class NaiveBayes implements Posterior {
		private final double[] prior;
		private final double[][] ccpds;
		private final int[] cardinalities;

		NaiveBayes(AnalysisResult result, List<Variable> manifests) {
			prior = result.getPrior().getCells();
			ccpds = new double[manifests.size()][];
			cardinalities = new int[manifests.size()];
			for (int i = 0; i < ccpds.length; i++) {
				ccpds[i] = result.getCcpdTable(manifests.get(i));
				cardinalities[i] = manifests.get(i).getCardinality();
			}
		}

		public double compute(int[] x, int k, double[] belief) {
			double total = 0;
			for (int y = 0; y < prior.length; y++) {
				double p = prior[y];
				for (int i = 0; i < k; i++) {
					p *= ccpds[i][y * cardinalities[i] + x[i]];
				}
				belief[y] = p;
				total += p;
			}
			for (int y = 0; y < prior.length; y++) {
				belief[y] /= total;
			}
			return total;
		}
	}

	/**
	 * The general case: the manifests are observed in the clique tree.
	 */
	private class Propagation implements Posterior {
		private final List<Variable> latents;
		private final Variable[] manifests;

		Propagation(List<Variable> latents, List<Variable> manifests) {
			this.latents = latents;
			this.manifests = manifests.toArray(new Variable[manifests.size()]);
		}

		public double compute(int[] x, int k, double[] belief) {
			ctp.setEvidence(Arrays.copyOf(manifests, k), Arrays.copyOf(x, k));
			double probability = Math.exp(ctp.propagate());
			if (probability > 0) {
				double[] cells = ctp.computeBelief(latents).getCells(latents);
				System.arraycopy(cells, 0, belief, 0, cells.length);
			}
			return probability;
		}
	}

	/**
	 * Whether the manifests are independent given the latents, as seen from the structure: every
	 * node has at most one parent, and no two manifests are joined by a path that avoids the
	 * latents.
	 */
	private boolean separated(List<Variable> latents, List<Variable> manifests) {
		for (BeliefNode node : nodes) {
			if (node.getParents().size() > 1) {
				return false;
			}
		}
		Set<AbstractNode> blocked = new HashSet<AbstractNode>();
		for (Variable latent : latents) {
			blocked.add(model.getNode(latent));
		}
		Set<AbstractNode> reached = new HashSet<AbstractNode>();
		for (Variable manifest : manifests) {
			AbstractNode start = model.getNode(manifest);
			if (reached.contains(start)) {
				return false;
			}
			LinkedList<AbstractNode> pending = new LinkedList<AbstractNode>();
			pending.add(start);
			reached.add(start);
			while (!pending.isEmpty()) {
				for (AbstractNode neighbor : pending.removeFirst().getNeighbors()) {
					if (!blocked.contains(neighbor) && reached.add(neighbor)) {
						pending.add(neighbor);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Forward sampling in topological order.
	 */
	private int[][] drawSamples(int count, Random random) {
		AbstractNode[] sorted = model.topologicalSort();
		int[] order = new int[sorted.length];
		int[][] families = new int[sorted.length][];
		int[][] strides = new int[sorted.length][];
		int[] selfStrides = new int[sorted.length];
		for (int i = 0; i < sorted.length; i++) {
			BeliefNode node = (BeliefNode) sorted[i];
			order[i] = columns.get(node.getVariable());
			List<Variable> domain = node.getCpt().getVariables();
			families[i] = new int[domain.size()];
			strides[i] = new int[domain.size()];
			int stride = 1;
			for (int j = domain.size() - 1; j >= 0; j--) {
				families[i][j] = columns.get(domain.get(j));
				strides[i][j] = stride;
				if (domain.get(j).equals(node.getVariable())) {
					selfStrides[i] = stride;
				}
				stride *= domain.get(j).getCardinality();
			}
		}

		int[][] result = new int[count][nodes.length];
		for (int[] sample : result) {
			for (int i = 0; i < sorted.length; i++) {
				int self = order[i];
				double[] cells = ((BeliefNode) sorted[i]).getCpt().getCells();
				int base = 0;
				for (int j = 0; j < families[i].length; j++) {
					if (families[i][j] != self) {
						base += sample[families[i][j]] * strides[i][j];
					}
				}
				int cardinality = nodes[self].getVariable().getCardinality();
				double total = 0;
				for (int s = 0; s < cardinality; s++) {
					total += cells[base + s * selfStrides[i]];
				}
				double u = random.nextDouble() * total;
				int state = 0;
				while (state < cardinality - 1 && (u -= cells[base + state * selfStrides[i]]) >= 0) {
					state++;
				}
				sample[self] = state;
			}
		}
		return result;
	}

	/**
	 * Steps x to the next joint state of the first x.length manifests; false after the last.
	 */
	private static boolean next(int[] x, List<Variable> manifests) {
		for (int i = x.length - 1; i >= 0; i--) {
			if (++x[i] < manifests.get(i).getCardinality()) {
				return true;
			}
			x[i] = 0;
		}
		return false;
	}

	/**
	 * The Kullback-Leibler divergence of p from q.
	 */
	private static double divergence(double[] p, double[] q) {
		double sum = 0;
		for (int i = 0; i < p.length; i++) {
			if (p[i] > 0) {
				sum += p[i] * Math.log(p[i] / q[i]);
			}
		}
		return sum;
	}

	private static void checkInterrupted() {
		if (Thread.currentThread().isInterrupted()) {
			throw new CancellationException();
		}
	}

	/**
	 * Writes the settings and all results to a text file (UTF-8), one item a line, its fields
	 * separated by tabs: variables by name, numbers in Java's notation.
	 */
	public void save(String fileName) throws IOException {
		PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName),
				"UTF-8"));
		try {
			out.println(line(SETTINGS, Arrays.asList(analysisType, maxCmiPercent, sampleSize)));
			for (Set<Variable> key : getAnalyzedLatents()) {
				AnalysisResult result = getAnalysisResult(key);
				out.println(line(RESULT, result.getLatents()));
				out.println(line(MANIFESTS, result.getManifests()));
				out.println(line(PMI, result.getPmiSeq()));
				out.println(line(CMI, result.getCmiSeq()));
				out.println(line(PRIOR, toList(result.getPrior().getCells())));
				for (Variable manifest : result.getManifests()) {
					List<Object> fields = new ArrayList<Object>();
					fields.add(manifest);
					fields.addAll(toList(result.getCcpdTable(manifest)));
					out.println(line(CCPD, fields));
				}
				out.println(line(SELECTED, result.getSelectedManifests()));
				out.println(line(SELECTED_CMI, result.getSelectedCmiSeq()));
				out.println(line(END, Collections.singletonList(result
						.getSelectedMaxCmiPercent())));
			}
		} finally {
			out.close();
		}
		if (out.checkError()) {
			throw new IOException("Cannot write " + fileName);
		}
	}

	/**
	 * Reads the settings and results that save wrote, in place of the present ones. The variables
	 * are found by name in this engine's network.
	 */
	public void load(String fileName) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(
				fileName), "UTF-8"));
		try {
			String[] settings = fields(in, SETTINGS, fileName);
			Map<Set<Variable>, AnalysisResult> loaded =
					new LinkedHashMap<Set<Variable>, AnalysisResult>();
			String line;
			while ((line = in.readLine()) != null && !line.isEmpty()) {
				check(line.startsWith(RESULT + "\t"), fileName);
				List<Variable> ys = variables(line.split("\t"), fileName);
				List<Variable> manifests = variables(fields(in, MANIFESTS, fileName), fileName);
				List<Double> pmi = numbers(fields(in, PMI, fileName));
				List<Double> cmi = numbers(fields(in, CMI, fileName));
				List<Double> prior = numbers(fields(in, PRIOR, fileName));
				Map<Variable, double[]> ccpds = new HashMap<Variable, double[]>();
				for (Variable manifest : manifests) {
					String[] ccpd = fields(in, CCPD, fileName);
					List<Double> cells = numbers(Arrays.copyOfRange(ccpd, 1, ccpd.length));
					check(ccpd[1].equals(manifest.getName())
							&& cells.size() == prior.size() * manifest.getCardinality(), fileName);
					ccpds.put(manifest, toArray(cells));
				}
				List<Variable> selected = variables(fields(in, SELECTED, fileName), fileName);
				List<Double> selectedCmi = numbers(fields(in, SELECTED_CMI, fileName));
				double percent = numbers(fields(in, END, fileName)).get(0);

				Variable joint = jointLatent(ys);
				check(pmi.size() == manifests.size() && cmi.size() == manifests.size()
						&& prior.size() == joint.getCardinality()
						&& selectedCmi.size() == selected.size(), fileName);
				AnalysisResult result = new AnalysisResult(ys, joint, toArray(prior), manifests,
						pmi, cmi, ccpds);
				result.select(selected, selectedCmi, percent);
				loaded.put(new HashSet<Variable>(ys), result);
			}

			int type = Integer.parseInt(settings[1]);
			double percent = Double.parseDouble(settings[2]);
			int size = Integer.parseInt(settings[3]);
			analysisType = type;
			maxCmiPercent = percent;
			sampleSize = size;
			synchronized (results) {
				results.clear();
				results.putAll(loaded);
			}
		} catch (NumberFormatException e) {
			throw new IOException(fileName + " is not an analysis file.", e);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IOException(fileName + " is not an analysis file.", e);
		} finally {
			in.close();
		}
	}

	private static String line(String tag, List<?> fields) {
		StringBuilder text = new StringBuilder(tag);
		for (Object field : fields) {
			text.append('\t').append(
					field instanceof Variable ? ((Variable) field).getName() : field);
		}
		return text.toString();
	}

	private static List<Double> toList(double[] values) {
		List<Double> result = new ArrayList<Double>();
		for (double value : values) {
			result.add(value);
		}
		return result;
	}

	private static double[] toArray(List<Double> values) {
		double[] result = new double[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i);
		}
		return result;
	}

	/**
	 * The next line, which must start with the tag, split at the tabs.
	 */
	private static String[] fields(BufferedReader in, String tag, String fileName)
			throws IOException {
		String line = in.readLine();
		check(line != null && (line.equals(tag) || line.startsWith(tag + "\t")), fileName);
		return line.split("\t", -1);
	}

	private List<Variable> variables(String[] fields, String fileName) throws IOException {
		List<Variable> result = new ArrayList<Variable>();
		for (int i = 1; i < fields.length; i++) {
			BeliefNode node = model.getNodeByName(fields[i]);
			if (node == null) {
				throw new IOException("The model has no variable " + fields[i] + " of "
						+ fileName + ".");
			}
			result.add(node.getVariable());
		}
		return result;
	}

	private static List<Double> numbers(String[] fields) {
		List<Double> result = new ArrayList<Double>();
		for (int i = 1; i < fields.length; i++) {
			result.add(Double.parseDouble(fields[i]));
		}
		return result;
	}

	private static void check(boolean condition, String fileName) throws IOException {
		if (!condition) {
			throw new IOException(fileName + " is not an analysis file of this model.");
		}
	}
}

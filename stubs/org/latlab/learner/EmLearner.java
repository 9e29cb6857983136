// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.learner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.reasoner.CliqueTreePropagation;
import org.latlab.util.DataSet;
import org.latlab.util.Function;
import org.latlab.util.Variable;

import telvolin.graph.AbstractNode;

/**
 * Estimates the tables of a network from data (weighted cases, -1 for a missing value) by the
 * EM algorithm, from several starting points.
 * <p>
 * With the "ChickeringHeckerman" escape from local maxima, all starting points take one EM step,
 * the better half is kept, and so on until one is left, which then runs until it converges or
 * reaches the largest number of steps. Otherwise every starting point runs to the end and the best
 * is kept.
 * </p>
 */
public class EmLearner {

	private static final String CHICKERING_HECKERMAN = "ChickeringHeckerman";

	private String localMaximaEscapeMethod = CHICKERING_HECKERMAN;

	private int maxNumberOfSteps = 100;

	private int numberOfRestarts = 1;

	private boolean reuse = true;

	private double threshold = 0.01;

	private final Random random = new Random();

	/**
	 * One starting point being improved.
	 */
	private static class Run {
		private final BayesNet network;
		private final CliqueTreePropagation ctp;
		private double loglikelihood = Double.NEGATIVE_INFINITY;
		private int steps;
		private boolean converged;

		private Run(BayesNet network) {
			this.network = network;
			ctp = new CliqueTreePropagation(network);
		}
	}

	public void setLocalMaximaEscapeMethod(String method) {
		localMaximaEscapeMethod = method;
	}

	public void setMaxNumberOfSteps(int steps) {
		maxNumberOfSteps = steps;
	}

	public void setNumberOfRestarts(int restarts) {
		numberOfRestarts = restarts;
	}

	/**
	 * Whether the given network's own tables are one of the starting points (the others are
	 * random).
	 */
	public void setReuseFlag(boolean reuse) {
		this.reuse = reuse;
	}

	/**
	 * The improvement of the log-likelihood below which EM stops.
	 */
	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	/**
	 * Whether the node's table is kept as it is (neither randomized nor re-estimated). None is
	 * here; subclasses may keep some.
	 */
	protected boolean isFixed(BeliefNode node) {
		return false;
	}

	/**
	 * Returns a copy of the network, of the same class, with tables estimated from the data. The
	 * given network is left unchanged. Data variables the network lacks are ignored.
	 */
	public BayesNet em(BayesNet network, DataSet data) {
		int restarts = Math.max(1, numberOfRestarts);
		List<Run> runs = new ArrayList<Run>(restarts);
		for (int i = 0; i < restarts; i++) {
			BayesNet copy = network.clone();
			if (!reuse || i > 0) {
				randomize(copy);
			}
			runs.add(new Run(copy));
		}

		Comparator<Run> better = new Comparator<Run>() {
			public int compare(Run a, Run b) {
				return Double.compare(b.loglikelihood, a.loglikelihood);
			}
		};
		if (CHICKERING_HECKERMAN.equals(localMaximaEscapeMethod)) {
			while (runs.size() > 1) {
				for (Run run : runs) {
					if (!run.converged && run.steps < maxNumberOfSteps) {
						step(run, data);
					}
				}
				Collections.sort(runs, better);
				runs = new ArrayList<Run>(runs.subList(0, (runs.size() + 1) / 2));
			}
		} else {
			for (Run run : runs) {
				finish(run, data);
			}
			Collections.sort(runs, better);
		}

		Run best = runs.get(0);
		finish(best, data);
		return best.network;
	}

	private void finish(Run run, DataSet data) {
		while (!run.converged && run.steps < maxNumberOfSteps) {
			step(run, data);
		}
	}

	/**
	 * Sets random tables on the nodes that are not fixed.
	 */
	private void randomize(BayesNet network) {
		for (AbstractNode node : network.getNodes()) {
			BeliefNode beliefNode = (BeliefNode) node;
			if (isFixed(beliefNode)) {
				continue;
			}
			Function cpt = Function.createFunction(beliefNode.getCpt().getVariables());
			double[] cells = cpt.getCells();
			for (int i = 0; i < cells.length; i++) {
				cells[i] = 0.01 + random.nextDouble();
			}
			cpt.normalize(beliefNode.getVariable());
			beliefNode.setCpt(cpt);
		}
	}

	/**
	 * One EM step: expected counts of each free family under the current tables, then the tables
	 * that maximize the expected log-likelihood. Records the log-likelihood of the tables before
	 * the step.
	 */
	private void step(Run run, DataSet data) {
		List<BeliefNode> free = new ArrayList<BeliefNode>();
		List<List<Variable>> families = new ArrayList<List<Variable>>();
		List<double[]> counts = new ArrayList<double[]>();
		for (AbstractNode node : run.network.getNodes()) {
			BeliefNode beliefNode = (BeliefNode) node;
			if (!isFixed(beliefNode)) {
				free.add(beliefNode);
				families.add(beliefNode.getCpt().getVariables());
				counts.add(new double[beliefNode.getCpt().getDomainSize()]);
			}
		}

		Variable[] variables = data.getVariables();
		double loglikelihood = 0;
		for (DataSet.DataCase datum : data.getData()) {
			run.ctp.setEvidence(variables, datum.getStates());
			double caseLoglikelihood = run.ctp.propagate();
			double weight = datum.getWeight();
			loglikelihood += weight * caseLoglikelihood;
			if (Double.isInfinite(caseLoglikelihood) || Double.isNaN(caseLoglikelihood)) {
				continue;
			}
			for (int i = 0; i < free.size(); i++) {
				double[] posterior = run.ctp.computeBelief(families.get(i)).getCells();
				double[] count = counts.get(i);
				for (int j = 0; j < count.length; j++) {
					count[j] += weight * posterior[j];
				}
			}
		}

		for (int i = 0; i < free.size(); i++) {
			Function cpt = Function.createFunction(families.get(i));
			System.arraycopy(counts.get(i), 0, cpt.getCells(), 0, counts.get(i).length);
			cpt.normalize(free.get(i).getVariable());
			free.get(i).setCpt(cpt);
		}

		run.converged = run.steps > 0 && loglikelihood - run.loglikelihood < threshold;
		run.loglikelihood = loglikelihood;
		run.steps++;
	}
}

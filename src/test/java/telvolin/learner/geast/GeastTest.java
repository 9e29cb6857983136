/*
 * Draws data from two correlated binary factors and fits a model to it from scratch. EM first fits
 * the model built over all six variables. The search then runs an expand, an adjust and a simplify
 * procedure from it, and the test checks that the result groups the A's under one latent and the
 * B's under another. twoFactorData is public and static so that other tests can draw the same kind
 * of data.
 */
package telvolin.learner.geast;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

import telvolin.data.MixedDataSet;
import telvolin.learner.geast.context.Context;
import telvolin.learner.geast.operators.NodeIntroducer;
import telvolin.learner.geast.operators.SearchOperator;
import telvolin.learner.geast.operators.StateIntroducer;
import telvolin.learner.geast.procedures.AdjustProcedure;
import telvolin.learner.geast.procedures.ExpandProcedure;
import telvolin.learner.geast.procedures.Procedure;
import telvolin.learner.geast.procedures.SimplifyProcedure;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;
import telvolin.util.Variable;

public class GeastTest {
	/**
	 * Data drawn from Y1 -> {A1, A2, A3, Y2}, Y2 -> {B1, B2, B3}: the search from the latent class
	 * model ends with two latent variables, the A's under one and the B's under the other.
	 */
	@Test
	public void findsTwoLatentVariables() {
		List<Variable> as = variables("A", 3);
		List<Variable> bs = variables("B", 3);
		List<Variable> all = new ArrayList<Variable>(as);
		all.addAll(bs);
		// 1000 cases with agreement 0.8, so Y2 equals Y1 in about 80% of cases; seed 3 fixes the
		// sample.
		MixedDataSet data = twoFactorData(all, 1000, 0.8, 3);

		Context.Settings settings = new Context.Settings();
		settings.restarts = 8;
		// A fixed seed makes every run of the search start from the same random choices.
		settings.seed = 5;
		Context context = new Context(2, data, new Log(null, null), settings);
		List<SearchOperator> expansion = Arrays.<SearchOperator>asList(
				new StateIntroducer(context), new NodeIntroducer(context, true));
		Geast geast = new Geast(context, new Procedure[] { new ExpandProcedure(context, expansion),
				new AdjustProcedure(context, true), new SimplifyProcedure(context, false, true) });

		// The starting model is scored by the context's EM before the search, since
		// learnSubRoutine takes a model with its score.
		IModelWithScore start = context.estimationEm()
				.estimate(Gltm.constructLocalIndependenceModel(new LinkedHashSet<Variable>(all)));
		Gltm learned = geast.learnSubRoutine(start).model();
		context.executor().shutdown();

		Set<Set<Variable>> clusters = new HashSet<Set<Variable>>();
		// For each internal node, only its leaf children are collected, and a latent child is left
		// out. A latent with Y2 as a child still yields just {A1, A2, A3}.
		for (DiscreteBeliefNode latent : learned.getInternalNodes()) {
			Set<Variable> leaves = new HashSet<Variable>();
			for (Variable child : latent.getChildVariables()) {
				if (learned.getNode(child).isLeaf()) {
					leaves.add(child);
				}
			}
			clusters.add(leaves);
		}
		assertEquals(2, learned.getInternalNodes().size());
		// Comparing sets of sets ignores the order of the clusters and which latent is the root.
		assertEquals(new HashSet<Set<Variable>>(Arrays.<Set<Variable>>asList(
				new HashSet<Variable>(as), new HashSet<Variable>(bs))), clusters);
	}

	/**
	 * Binary no/yes variables named prefix plus an index from 1; for example, ("A", 3) gives A1,
	 * A2 and A3.
	 */
	private static List<Variable> variables(String prefix, int count) {
		List<Variable> variables = new ArrayList<Variable>();
		for (int i = 1; i <= count; i++) {
			variables.add(new DiscreteVariable(prefix + i, Arrays.asList("no", "yes")));
		}
		return variables;
	}

	/**
	 * Data over six binary variables: the first three copy a factor Y1, the last three a factor Y2
	 * that equals Y1 with the given agreement, each with 15% noise.
	 */
	public static MixedDataSet twoFactorData(List<Variable> variables, int cases,
			double agreement, long seed) {
		Random random = new Random(seed);
		// The variables list must hold six variables in this order: values has six entries, the
		// first three tied to Y1 and the last three to Y2.
		MixedDataSet sample = MixedDataSet.createEmpty(variables, cases);
		for (int i = 0; i < cases; i++) {
			int y1 = random.nextInt(2);
			// Y2 copies Y1 with probability agreement and flips it otherwise. With agreement 1.0,
			// all six variables follow a single factor.
			int y2 = random.nextDouble() < agreement ? y1 : 1 - y1;
			double[] values = new double[6];
			for (int j = 0; j < 6; j++) {
				int parent = j < 3 ? y1 : y2;
				// Each value copies its factor with probability 0.85 and takes the other state
				// otherwise.
				values[j] = random.nextDouble() < 0.85 ? parent : 1 - parent;
			}
			sample.add(1, values);
		}
		return sample.project(variables);
	}
}

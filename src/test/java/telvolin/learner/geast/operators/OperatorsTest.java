/*
 * Builds a model by hand: a two-state root R over A, B, C and a three-state latent L, with L over
 * D, E, F. Each search operator then generates candidates from it, and the test checks the count
 * for each and the structure of some. The context holds an empty data set over the six leaves, so
 * only the model's structure shapes the candidates.
 */
package telvolin.learner.geast.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import telvolin.data.MixedDataSet;
import telvolin.learner.bi.MixedNodeIntroducer;
import telvolin.learner.geast.Log;
import telvolin.learner.geast.context.Context;
import telvolin.learner.outdatedBridgedIslands.subLearner.ConstrainedNodeIntroducer;
import telvolin.learner.sclust.RootStateIntroducer;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;
import telvolin.util.Variable;

public class OperatorsTest {
	/**
	 * On R(2) -> {A, B, C, L(3)}, L -> {D, E, F}: the number of candidates of each operator, and
	 * the structure of some of them.
	 */
	@Test
	public void candidatesOnSmallModel() {
		List<Variable> leaves = new ArrayList<Variable>();
		for (String name : new String[] { "A", "B", "C", "D", "E", "F" }) {
			leaves.add(new DiscreteVariable(name, Arrays.asList("no", "yes")));
		}
		Gltm model = new Gltm();
		// These latent variables are made from a cardinality alone, 2 for R and 3 for L.
		DiscreteVariable r = new DiscreteVariable(2);
		DiscreteVariable l = new DiscreteVariable(3);
		DiscreteBeliefNode root = model.addNode(r);
		DiscreteBeliefNode latent = model.addNode(l);
		for (int i = 0; i < 3; i++) {
			model.addEdge(model.addNode(leaves.get(i)), root);
		}
		model.addEdge(latent, root);
		for (int i = 3; i < 6; i++) {
			model.addEdge(model.addNode(leaves.get(i)), latent);
		}
		Context context = new Context(1, MixedDataSet.createEmpty(leaves, 0), new Log(null, null),
				new Context.Settings());

		// 6 child pairs at R; 3 child pairs and 3 parent-child pairs at L.
		List<SearchCandidate> introductions = new NodeIntroducer(context, true).generateCandidates(model);
		// R has four children (A, B, C, L), and choosing two of them gives 6 pairs. L's three
		// leaves give 3 more pairs, and pairing L with each of its children under R gives another
		// 3.
		assertEquals(12, introductions.size());
		assertEquals(12, new MixedNodeIntroducer(context).generateCandidates(model).size());
		assertEquals(0, new ConstrainedNodeIntroducer(context, 2, true).generateCandidates(model).size());
		// The first candidate pairs A and B. The new latent takes both under R, and R keeps C and
		// L, with the new node added last among its children.
		NodeIntroducer.ChildChildCandidate pair = (NodeIntroducer.ChildChildCandidate) introductions.get(0);
		DiscreteBeliefNode introduced = pair.structure.getNode(pair.introduced);
		assertSame(pair.structure.getNode(r), introduced.getParent());
		assertEquals(Arrays.asList(leaves.get(0), leaves.get(1)), introduced.getChildVariables());
		assertEquals(Arrays.asList(leaves.get(2), l, pair.introduced),
				pair.structure.getNode(r).getChildVariables());
		// The first parent-child candidate puts a new node between R and L that takes L and D. It
		// gets L's cardinality, 3.
		NodeIntroducer.ParentChildCandidate upper = null;
		for (SearchCandidate candidate : introductions) {
			if (candidate instanceof NodeIntroducer.ParentChildCandidate) {
				upper = (NodeIntroducer.ParentChildCandidate) candidate;
				break;
			}
		}
		DiscreteBeliefNode between = upper.structure.getNode(upper.introduced);
		assertSame(upper.structure.getNode(r), between.getParent());
		assertEquals(Arrays.asList(l, leaves.get(3)), between.getChildVariables());
		assertEquals(3, between.getVariable().getCardinality());

		// One more state for each latent variable; one fewer for L only.
		List<SearchCandidate> states = new StateIntroducer(context).generateCandidates(model);
		// One candidate per latent; the second is L's, which goes from 3 to 4 states and keeps D,
		// E, F as its children.
		assertEquals(2, states.size());
		StateIntroducer.Candidate more = (StateIntroducer.Candidate) states.get(1);
		assertEquals(4, more.introduced.getCardinality());
		assertEquals(leaves.subList(3, 6), more.structure.getNode(more.introduced).getChildVariables());
		// Only L loses a state here; R, at two states, yields no deletion candidate.
		assertEquals(1, new StateDeletor(context, true).generateCandidates(model).size());
		StateIntroducer rootOnly = new RootStateIntroducer(context, true);
		// The root-only variant gives a single candidate, the one for R.
		assertEquals(1, rootOnly.generateCandidates(model).size());

		// A, B and C may move to L, and D, E and F to R.
		List<SearchCandidate> moves = new NodeRelocator(context, true).generateCandidates(model);
		// 6 moves: each of A, B, C to L, and each of D, E, F to R.
		assertEquals(6, moves.size());
		// The first move takes A to L. L's children are compared as a set, so their order does not
		// matter.
		NodeRelocator.Candidate move = (NodeRelocator.Candidate) moves.get(0);
		assertEquals(new HashSet<Variable>(Arrays.<Variable>asList(leaves.get(3), leaves.get(4),
				leaves.get(5), leaves.get(0))),
				new HashSet<Variable>(move.structure.getNode(l).getChildVariables()));

		// L into R, and R into L (L becomes the root).
		List<SearchCandidate> deletions = new NodeDeletor(context, true).generateCandidates(model);
		// Either deletion leaves one latent holding all six leaves. The first, R merged into L,
		// makes L the root.
		assertEquals(2, deletions.size());
		for (SearchCandidate candidate : deletions) {
			assertEquals(1, candidate.structure.getInternalNodes().size());
			assertEquals(6, candidate.structure.getRoot().getChildVariables().size());
		}
		assertEquals(l, ((NodeDeletor.Candidate) deletions.get(0)).structure.getRoot().getVariable());

		// Only one-dimensional Gaussian nodes exist, so there is nothing to combine.
		assertTrue(new NodeCombiner(context).generateCandidates(model).isEmpty());
	}
}

/*
 * Node introducer that proposes at most one candidate. The candidate groups a given added variable
 * with a given base variable under a new node below the base node's parent. Nothing is proposed
 * when the parent has three or fewer neighbours, or when the base node is continuous and its
 * variable already contains the added variable.
 */
package telvolin.learner.outdatedBridgedIslands.subLearner;

import java.util.LinkedList;

import telvolin.learner.geast.context.ISearchOperatorContext;
import telvolin.learner.geast.operators.NodeIntroducer;
import telvolin.learner.geast.operators.SearchCandidate;
import telvolin.model.BeliefNode;
import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.Variable;

public class ControlledNodeIntroducer extends NodeIntroducer {
    private final Variable baseVariable;
    private final Variable addedVariable;

    public ControlledNodeIntroducer(ISearchOperatorContext context, boolean estimateBest,
                                    Variable base, Variable added) {
        super(context, estimateBest);
        this.baseVariable = base;
        this.addedVariable = added;
    }

    @Override
    protected LinkedList<SearchCandidate> generateCandidates(Gltm base) {
        LinkedList<SearchCandidate> candidates = new LinkedList<>();
        // The base variable must be present in the model, because its node and that node's parent
        // are used directly.
        BeliefNode baseNode = base.getNode(this.baseVariable);
        // The base node's parent is assumed to be discrete, and the cast throws if it is not.
        DiscreteBeliefNode parent = (DiscreteBeliefNode) baseNode.getParent();
        // For example, a parent with exactly three neighbours yields no candidate, while one with
        // four yields one.
        if (parent.getNeighbors().size() <= 3)
            return candidates;
        // A continuous base node carries a composite variable, so the added variable may already
        // be part of it; in that case there is nothing to introduce.
        if (baseNode instanceof ContinuousBeliefNode)
            if (((ContinuousBeliefNode) baseNode).getVariable().variables().contains(this.addedVariable))
                return candidates;
        // A single ChildChildCandidate under the parent's variable, built from the base and added
        // variables, makes up the whole result.
        NodeIntroducer.Candidate candidate = new NodeIntroducer.ChildChildCandidate(base, parent.getVariable(),
                this.baseVariable, this.addedVariable);
        candidates.add(candidate);
        return candidates;
    }
}

package hk.zendeto.cse.lantern.tools;

import java.util.HashSet;
import java.util.Set;

import org.latlab.learner.EmLearner;
import org.latlab.model.BeliefNode;

/**
 * An EM learner that keeps the tables of the named nodes as they are, and estimates only the
 * tables of the other nodes.
 */
public class LocalSpecifiedEmLearner extends EmLearner {

	private Set<String> dontUpdateNodes = new HashSet<String>();

	/**
	 * Sets the names of the nodes whose tables are kept.
	 */
	public void setDontUpdateNodes(Set<String> names) {
		dontUpdateNodes = names;
	}

	@Override
	protected boolean isFixed(BeliefNode node) {
		return dontUpdateNodes.contains(node.getName());
	}
}

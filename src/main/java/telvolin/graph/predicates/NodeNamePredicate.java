package telvolin.graph.predicates;

import java.util.regex.Pattern;

import telvolin.graph.AbstractNode;
import telvolin.util.Predicate;

/**
 * True for nodes whose whole name matches a regular expression.
 */
public class NodeNamePredicate implements Predicate<AbstractNode>
{
	private final Pattern pattern;

	public NodeNamePredicate(final String regex)
	{
		pattern = Pattern.compile(regex);
	}

	@Override
	public boolean evaluate(final AbstractNode node)
	{
		return pattern.matcher(node.getName()).matches();
	}
}

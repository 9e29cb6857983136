package telvolin.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A variable with a finite list of named states.
 */
public class DiscreteVariable extends Variable {
	private static final AtomicInteger createdCount = new AtomicInteger();

	private final List<String> states;

	public DiscreteVariable(String name, List<String> states) {
		super(name);
		this.states = Collections.unmodifiableList(new ArrayList<String>(states));
	}

	/**
	 * Creates a variable with a fresh name, distinct from the names of the variables created
	 * before, and states s0, s1, ...
	 */
	public DiscreteVariable(int cardinality) {
		this("latent" + createdCount.incrementAndGet(), createStates(cardinality));
	}

	private static List<String> createStates(int cardinality) {
		List<String> states = new ArrayList<String>(cardinality);
		for (int i = 0; i < cardinality; i++) {
			states.add("s" + i);
		}
		return states;
	}

	public List<String> getStates() {
		return states;
	}

	public int getCardinality() {
		return states.size();
	}

	/**
	 * The index of the named state, or -1.
	 */
	public int indexOf(String state) {
		return states.indexOf(state);
	}
}

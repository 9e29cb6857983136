// A small replacement for the org.latlab library (which can't be had), written for this project
// from its callers.
package org.latlab.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A discrete variable: a name and a list of state names. Two variables are equal when they have
 * the same name and the same states. The natural order is by name, then by states.
 */
public class Variable implements Comparable<Variable> {

	/**
	 * Every name given to a variable in this run, so that generated names are new.
	 */
	private static final Set<String> USED_NAMES = new HashSet<String>();

	private static int counter = 0;

	private String name;

	private final ArrayList<String> states;

	/**
	 * A variable with a new generated name and the states state0, state1, ...
	 */
	public Variable(int cardinality) {
		this(generateName(), defaultStates(cardinality));
	}

	/**
	 * A variable with the given name and (a copy of the) states.
	 */
	public Variable(String name, List<String> states) {
		this.name = name;
		this.states = new ArrayList<String>(states);
		register(name);
	}

	private static synchronized String generateName() {
		String name;
		do {
			name = "variable" + counter++;
		} while (USED_NAMES.contains(name));
		USED_NAMES.add(name);
		return name;
	}

	private static synchronized void register(String name) {
		USED_NAMES.add(name);
	}

	private static ArrayList<String> defaultStates(int cardinality) {
		ArrayList<String> states = new ArrayList<String>(cardinality);
		for (int i = 0; i < cardinality; i++) {
			states.add("state" + i);
		}
		return states;
	}

	public String getName() {
		return name;
	}

	/**
	 * Renames the variable. A node holding it is not renamed (use BeliefNode.setName for both).
	 */
	public void setName(String name) {
		this.name = name;
		register(name);
	}

	public int getCardinality() {
		return states.size();
	}

	/**
	 * The state names (the list held by the variable).
	 */
	public ArrayList<String> getStates() {
		return states;
	}

	/**
	 * The index of the state of that name, or -1.
	 */
	public int indexOf(String state) {
		return states.indexOf(state);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Variable)) {
			return false;
		}
		Variable other = (Variable) o;
		return name.equals(other.name) && states.equals(other.states);
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + states.hashCode();
	}

	public int compareTo(Variable other) {
		int result = name.compareTo(other.name);
		for (int i = 0; result == 0 && i < states.size() && i < other.states.size(); i++) {
			result = states.get(i).compareTo(other.states.get(i));
		}
		if (result == 0) {
			result = states.size() - other.states.size();
		}
		return result;
	}

	@Override
	public String toString() {
		return name;
	}
}

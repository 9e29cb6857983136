/*
 * Tests that VariableNamePredicate accepts the variable with the name it was built with and
 * rejects the other variable.
 */
package hk.zendeto.cse.lantern.util;

import hk.zendeto.cse.lantern.model.VariableNamePredicate;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;
import org.latlab.util.Variable;

public class VariableSearchTest {
  /**
   * Both variables share this one state list, so only their names differ.
   */
  private final ArrayList<String> states =
    new ArrayList<String>(Arrays.asList("state0", "state1"));
  private final ArrayList<Variable> variables =
    new ArrayList<Variable>(
            Arrays.asList(
            new Variable("variable0", states),
            new Variable("variable1", states)
            ));
  
  @Test
  public void namePredicate() {
    VariableNamePredicate predicate0 = new VariableNamePredicate("variable0");
    VariableNamePredicate predicate1 = new VariableNamePredicate("variable1");
    
    // Each predicate is checked against both variables: true for its own name and false for the
    // other.
    Assert.assertTrue(predicate0.evaluate(variables.get(0)));
    Assert.assertFalse(predicate0.evaluate(variables.get(1)));
    Assert.assertTrue(predicate1.evaluate(variables.get(1)));
    Assert.assertFalse(predicate1.evaluate(variables.get(0)));
  }
}

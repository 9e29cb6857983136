/*
 * Hands out discrete and continuous variable objects in one of two modes: either a new object on
 * every call, or one shared object per name. instance lazily creates one constructor per mode and
 * keeps it in a static field. The caching constructor's maps therefore outlive individual callers
 * until reset clears them. A cached discrete name requested again must come with equal states.
 */
package telvolin.io.bif;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telvolin.util.DiscreteVariable;
import telvolin.util.SingularContinuousVariable;

public class VariableConstructor {
  
  private final boolean useExisting;
  private static VariableConstructor constructorWithExisting;
  private static VariableConstructor constructorWithoutExisting;
  /**
   * Null in the non-caching mode; every method checks useExisting before touching these maps.
   */
  private final Map<String, DiscreteVariable> existingDiscreteVariables;
  private final Map<String, SingularContinuousVariable> existingContinuousVariables;
  
  public static VariableConstructor instance(boolean useExisting) {
    if (useExisting) {
      if (constructorWithExisting == null) {
        constructorWithExisting = new VariableConstructor(true);
      } 
      return constructorWithExisting;
    }
    
    if (constructorWithoutExisting == null) {
      constructorWithoutExisting = new VariableConstructor(false);
    }
    return constructorWithoutExisting;
  }
  
  private VariableConstructor(boolean useExisting) {
    this.useExisting = useExisting;
    if (useExisting) {
      this.existingDiscreteVariables = new HashMap<>();
      this.existingContinuousVariables = new HashMap<>();
    } else {
      this.existingDiscreteVariables = null;
      this.existingContinuousVariables = null;
    }
  }
  
  public DiscreteVariable constructDiscrete(String name, List<String> states) {
    if (!useExisting) {
      return new DiscreteVariable(name, states);
    }
    
    // Example: ("A", [t, f]) stores a new variable; repeating it returns that same object; ("A",
    // [t, f, u]) then throws.
    DiscreteVariable existing = existingDiscreteVariables.get(name);
    if (existing == null) {
      DiscreteVariable variable = new DiscreteVariable(name, states);
      existingDiscreteVariables.put(name, variable);
      return variable;
    }
    
    if (!existing.getStates().equals(states)) {
      throw new IllegalArgumentException(String.format(
          "Existing variable %s does not have the same states as the requested one", name));
    }
    
    return existing;
  }
  
  public SingularContinuousVariable constructContinuous(String name) {
    if (!useExisting) {
      return new SingularContinuousVariable(name);
    }
    
    // Keyed by name alone in a map separate from the discrete one, so a discrete and a continuous
    // variable may share a name.
    SingularContinuousVariable existing = existingContinuousVariables.get(name);
    if (existing == null) {
      SingularContinuousVariable variable = new SingularContinuousVariable(name);
      existingContinuousVariables.put(name, variable);
      return variable;
    }
    
    return existing;
  }
  
  public void reset() {
    // Without reuse there are no cached variables to clear
    if (!useExisting) {
      return;
    }
    // Later calls create fresh objects; variables already returned stay with their holders.
    existingDiscreteVariables.clear();
    existingContinuousVariables.clear();
  }
}

/*
 * Learning entry points that return a scored model, built from scratch or starting from a given
 * model or scored model.
 */
package telvolin.learner;

import telvolin.learner.geast.IModelWithScore;
import telvolin.model.Gltm;

public interface Learner {

    public abstract IModelWithScore learn();

    public abstract IModelWithScore learn(Gltm model);

    public abstract IModelWithScore learn(IModelWithScore score);

}

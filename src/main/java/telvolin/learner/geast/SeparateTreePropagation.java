package telvolin.learner.geast;

import telvolin.data.MixedDataSet;
import telvolin.model.Gltm;
import telvolin.reasoner.Evidences;

/**
 * The propagation of one restricted estimation. Each estimation has its own model and tree, while
 * the data, the focus and the instances' evidence are kept once in a {@link SharedData}.
 */
public class SeparateTreePropagation extends SharedTreePropagation {
    /**
     * What the restricted estimations of one EM run have in common.
     */
    public static class SharedData {
        private final MixedDataSet data;
        private final Focus focus;
        private final Evidences[] evidences;

        public SharedData(MixedDataSet data, Focus focus) {
            this.data = data;
            this.focus = focus;
            this.evidences = collectEvidences(data);
        }

        /**
         * The variables whose parameters are estimated; null for all.
         */
        public Focus focus() {
            return focus;
        }
    }

    public SeparateTreePropagation(Gltm model, SharedData shared) {
        super(model, shared.data, shared.evidences);
    }
}

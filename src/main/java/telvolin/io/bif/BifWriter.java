/*
 * Writes a model's variables and conditional distributions as BIF text. The public write wraps the
 * stream in a UTF-8 PrintWriter and hands the model to the private write, which makes two passes
 * over the belief nodes. The first pass declares every variable. The second pass writes one
 * probability block per node, naming its parent if it has one. PrintWriter keeps its errors to
 * itself, so the error flag is checked once all output is written.
 */
package telvolin.io.bif;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import telvolin.learner.geast.IModelWithScore;
import telvolin.model.BeliefNode;
import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;

/**
 * Writes a model in the Bayes interchange format (BIF), in UTF-8:
 *
 * <pre>
 * network "model" {
 * }
 * variable "X" {
 *     type discrete[2] { "s0" "s1" };
 * }
 * variable "Y" {
 *     type continuous;
 * }
 * probability ( "X" "Parent" ) {
 *     table 0.2 0.8 0.6 0.4;
 * }
 * probability ( "Y" "X" ) {
 *     mean 0.5 3.0;
 *     variance 1.0 2.0;
 * }
 * </pre>
 *
 * A table lists, for each parent state, the distribution of the child (the child varies fastest).
 * A model without continuous variables is plain discrete BIF.
 */
public class BifWriter {
    private BifWriter() {
    }

    /**
     * Writes the model of the estimation, then closes the stream.
     */
    public static void write(OutputStream output, IModelWithScore estimation) throws IOException {
        // PrintWriter never throws IOException from its print methods, which is why checkError is
        // tested after the whole model is written.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));
        try {
            write(writer, estimation.model());
            if (writer.checkError()) {
                throw new IOException("The model could not be written.");
            }
        } finally {
            // Closing the writer also closes the caller's stream, whether or not writing
            // succeeded.
            writer.close();
        }
    }

    private static void write(PrintWriter writer, Gltm model) {
        writer.println("network \"model\" {");
        writer.println("}");
        writer.println();

        // Every variable is declared in this pass before the second pass writes any probability
        // block that names it.
        for (BeliefNode node : model.getBeliefNodes()) {
            writer.println("variable " + quote(node.getName()) + " {");
            if (node instanceof DiscreteBeliefNode) {
                DiscreteBeliefNode discrete = (DiscreteBeliefNode) node;
                StringBuilder type = new StringBuilder("\ttype discrete[")
                        .append(discrete.getVariable().getCardinality()).append("] {");
                for (String state : discrete.getVariable().getStates()) {
                    type.append(' ').append(quote(state));
                }
                // A node with states s0 and s1 yields `type discrete[2] { "s0" "s1" };`.
                writer.println(type.append(" };"));
            } else {
                writer.println("\ttype continuous;");
            }
            writer.println("}");
            writer.println();
        }

        for (BeliefNode node : model.getBeliefNodes()) {
            StringBuilder head = new StringBuilder("probability ( ").append(quote(node.getName()));
            // A root node has no parent, so its head holds only its own name.
            if (node.getParent() != null) {
                head.append(' ').append(quote(node.getParent().getName()));
            }
            writer.println(head.append(" ) {"));
            if (node instanceof DiscreteBeliefNode) {
                // The cells are printed in the order the potential stores them, with no
                // reordering.
                writer.println("\ttable" + numbers(((DiscreteBeliefNode) node).potential().getCells()) + ";");
            } else {
                ContinuousBeliefNode continuous = (ContinuousBeliefNode) node;
                // A root Gaussian has one mean and variance, and a child has one per parent state,
                // indexed by that state. For example, a parent with 3 states gives 3 means and 3
                // variances.
                int size = node.getParent() == null ? 1 : node.getParentVariable().getCardinality();
                double[] means = new double[size];
                double[] variances = new double[size];
                for (int i = 0; i < size; i++) {
                    means[i] = continuous.getMean(i);
                    variances[i] = continuous.getVariance(i);
                }
                writer.println("\tmean" + numbers(means) + ";");
                writer.println("\tvariance" + numbers(variances) + ";");
            }
            writer.println("}");
            writer.println();
        }
    }

    /**
     * Each value is written with a leading space, so {0.5, 3.0} becomes " 0.5 3.0" and an empty
     * array gives "".
     */
    private static String numbers(double[] values) {
        StringBuilder text = new StringBuilder();
        for (double value : values) {
            text.append(' ').append(value);
        }
        return text.toString();
    }

    private static String quote(String text) {
        // Backslashes are escaped before quotes; otherwise the backslash added before a quote
        // would be doubled too. For example, a"b becomes "a\"b".
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

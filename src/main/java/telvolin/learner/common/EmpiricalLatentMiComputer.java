/*
 * Estimates the mutual information between the root latent variables of several models over one
 * data set. For every data instance, each model is propagated with that instance's evidence to get
 * its root's posterior. For every pair of models, the product of the two posteriors, scaled by the
 * instance weight, is added to a joint table. Dividing by the summed weight gives an empirical
 * joint per pair, and mutual information from each joint fills a symmetric matrix. compute runs
 * these steps once and caches the matrix, which printMi prints.
 */
package telvolin.learner.common;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import telvolin.data.MixedDataSet;
import telvolin.model.BeliefNode;
import telvolin.model.Gltm;
import telvolin.reasoner.Evidences;
import telvolin.reasoner.NaturalCliqueTreePropagation;
import telvolin.util.DiscreteVariable;
import telvolin.util.Function;
import telvolin.util.Utils;
import telvolin.util.Variable;

public class EmpiricalLatentMiComputer {

    /**
     * Number of models, one root variable each.
     */
    final int size;

    /**
     * Root variable of each model, cast to discrete, with its number of states at the same index
     * in cardinalities.
     */
    final DiscreteVariable[] variables;
    final int[] cardinalities;

    private final List<Gltm> gmms;
    private final MixedDataSet data;

    /**
     * Result matrix; null until compute runs, and its diagonal stays zero.
     */
    private double[][] mi;

    /**
     * Flattened joint tables, one per pair v1<v2 in row order. With three models, pair (0,1) is
     * index 0, (0,2) is 1 and (1,2) is 2. Inside a table, cell s1*cardinalities[v2]+s2 holds
     * states s1 and s2.
     */
    private List<List<Double>> counts;

    public EmpiricalLatentMiComputer(List<Gltm> gmms, MixedDataSet data) {
        this.gmms = gmms;
        this.data = data;
        this.size = gmms.size();
        this.variables = new DiscreteVariable[size];
        this.cardinalities = new int[size];
        for (int i = 0; i < size; i++) {
            this.variables[i] = (DiscreteVariable) gmms.get(i).getRoot().getVariable();
            this.cardinalities[i] = this.variables[i].getStates().size();
        }
    }

    public double[][] compute() {
        if (this.mi != null) {
            return this.mi;
        }
        this.mi = new double[this.size][this.size];
        this.initializeCounts();
        this.count();
        this.computeMi();
        return this.mi;
    }

    private void initializeCounts() {
        this.counts = new ArrayList<List<Double>>(size * (size - 1) / 2);
        for (int v1 = 0; v1 < this.size; v1++) {
            for (int v2 = v1 + 1; v2 < this.size; v2++) {
                int states = this.cardinalities[v1] * this.cardinalities[v2];
                counts.add(new ArrayList<Double>(Collections.nCopies(states, 0.0)));
            }
        }
    }

    private void count() {
        double total = 0;
        // One propagation per model, reused for every instance with fresh evidence each time.
        NaturalCliqueTreePropagation[] propagations = new NaturalCliqueTreePropagation[this.gmms.size()];
        for (int v = 0; v < this.size; v++) {
            propagations[v] = new NaturalCliqueTreePropagation(this.gmms.get(v));
        }
        for (int i = 0; i < this.data.size(); i++) {
            double weight = this.data.get(i).weight();
            total += weight;

            Evidences evidence = this.data.getEvidences(i);

            Function[] marginals = new Function[this.size];
            for (int v = 0; v < this.size; v++) {
                marginals[v] = computeMarginal(propagations[v], evidence);
            }

            // v and s advance in the same nested order that initializeCounts used, so they land on
            // the table for (v1,v2) and on cell (s1,s2).
            int v = 0;
            for (int v1 = 0; v1 < this.size; v1++) {
                for (int v2 = v1 + 1; v2 < this.size; v2++) {
                    int s = 0;
                    for (int s1 = 0; s1 < this.cardinalities[v1]; s1++) {
                        for (int s2 = 0; s2 < this.cardinalities[v2]; s2++) {
                            // The joint is taken as the product of the two posteriors. For
                            // example, posteriors (0.2,0.8) and (0.5,0.5) with weight 2 add 0.2,
                            // 0.2, 0.8 and 0.8 to the four cells.
                            double update = this.counts.get(v).get(s)
                                            + marginals[v1].getCells()[s1] * marginals[v2].getCells()[s2] * weight;
                            this.counts.get(v).set(s, update);
                            s++;
                        }
                    }
                    v++;
                }
            }
        }

        // Each instance adds its weight times one across a table, so dividing by the total weight
        // makes every table sum to one.
        for (List<Double> list : this.counts) {
            for (int s = 0; s < list.size(); s++) {
                list.set(s, list.get(s) / total);
            }
        }
    }

    private void computeMi() {
        int v = 0;
        for (int v1 = 0; v1 < this.size; v1++) {

            for (int v2 = v1 + 1; v2 < this.size; v2++) {
                List<DiscreteVariable> list = Arrays.asList(this.variables[v1], this.variables[v2]);
                Function joint = Function.createFunction(list);
                // The flat counts are assigned with the variable list giving their order, first
                // variable outermost as built in count.
                joint.setCells(list, this.counts.get(v));
                double m = Utils.computeMutualInformation(joint);
                mi[v1][v2] = mi[v2][v1] = m;
                v++;
            }
        }
    }

    private Function computeMarginal(NaturalCliqueTreePropagation propagation, Evidences evidence) {
        // Evidence is set before propagating, and the root marginal is then read from the
        // propagated model.
        propagation.use(evidence);
        propagation.propagate();
        Variable root = propagation.model().getRoot().getVariable();

        return propagation.getMarginal((DiscreteVariable) root);
    }

    /**
     * Call compute first, since mi is only filled there. Each row and column is labelled with the
     * name of the first child of that model's root.
     */
    public void printMi(PrintStream s) {
        String[] names = new String[this.gmms.size()];
        for (int i = 0; i < names.length; i++) {
            BeliefNode rootNode = this.gmms.get(i).getRoot();
            BeliefNode leafNode = (BeliefNode) rootNode.getChildren().iterator().next();
            names[i] = leafNode.getName();
        }
        for (int col = 0; col < names.length; col++) {
            s.print("\t");
            s.print(names[col]);
        }
        s.println();
        for (int row = 0; row < names.length; row++) {
            s.print(names[row]);
            for (int col = 0; col < names.length; col++) {
                s.print("\t");
                s.print(this.mi[row][col]);
            }
            s.println();
        }
    }
}

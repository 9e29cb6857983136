package telvolin.learner.ltm3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import telvolin.analysis.miCurve.EmpiricalDistributionComputer;
import telvolin.data.Instance;
import telvolin.data.MixedDataSet;
import telvolin.learner.geast.Focus;
import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.context.Context;
import telvolin.model.BeliefNode;
import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.model.ModelManipulator;
import telvolin.util.DiscreteVariable;
import telvolin.util.Utils;
import telvolin.util.Variable;

/**
 * The base of the three-level learners: it splits the observed (non-class) variables into sibling
 * clusters, each with a latent class submodel, and links submodels and leaves under a new root.
 */
public abstract class Ltm3Semi_public {
    protected final Context context;

    /** The model the learner has chosen so far. */
    protected IModelWithScore current = null;

    protected final LearnerFactory lcmLearnerFactory;

    protected final LearnerFactory ltm2LearnerFactory;

    /** How much better (in BIC) a two-latent model must be for variables not to cluster. */
    protected final double bayesFactorThreshold;

    /** The least number of direct leaves of the root that is tried. */
    protected final int minK;

    /**
     * @param unitImprovement
     *            whether the submodel learners rank expansions by BIC gain per added parameter
     */
    protected Ltm3Semi_public(Context context, double threshold, int minK, boolean unitImprovement) {
        this.context = context;
        this.bayesFactorThreshold = threshold;
        this.minK = minK;
        this.lcmLearnerFactory = new LearnerFactory(context, 1, unitImprovement);
        this.ltm2LearnerFactory = new LearnerFactory(context, 2, unitImprovement);
    }

    public abstract IModelWithScore learn();

    public String name() {
        return getClass().getSimpleName();
    }

    public IModelWithScore current() {
        return current;
    }

    /**
     * Splits the observed variables into islands, grown by pairwise mutual information while the
     * unidimensionality test holds.
     */
    protected List<SiblingCluster> findSiblingClusters() {
        return findSiblingClusters(context.data().getNonClassVariables());
    }

    /**
     * Splits the given observed variables into islands in the same way.
     */
    protected List<SiblingCluster> findSiblingClusters(List<Variable> observed) {
        MixedDataSet data = context.data();
        UnidimensionalityTestUsingBayesFactor tester = new UnidimensionalityTestUsingBayesFactor(
                data, lcmLearnerFactory, ltm2LearnerFactory, bayesFactorThreshold, context.log());
        SingleIslandFinder finder = new SingleIslandFinder(context, observed,
                computeMutualInformation(data, observed), tester, lcmLearnerFactory);
        List<SiblingCluster> clusters = new ArrayList<SiblingCluster>();
        while (finder.hasNext()) {
            clusters.add(new SiblingCluster(finder.next()));
        }
        return clusters;
    }

    private static double[][] computeMutualInformation(MixedDataSet data, List<Variable> variables) {
        EmpiricalDistributionComputer computer = new EmpiricalDistributionComputer(data);
        double[][] mi = new double[variables.size()][variables.size()];
        for (int i = 0; i < variables.size(); i++) {
            for (int j = i + 1; j < variables.size(); j++) {
                mi[i][j] = mi[j][i] = Utils.computeMutualInformation(
                        computer.computeEmpiricalDistribution(Arrays.asList(variables.get(i), variables.get(j))));
            }
        }
        return mi;
    }

    /**
     * The observed variables by their mutual information with the root of a latent class model
     * learned on them, highest first.
     */
    protected List<Variable> sortVariablesByMIfromLCM() {
        MixedDataSet data = context.data();
        List<Variable> variables = new ArrayList<Variable>(data.getNonClassVariables());
        Gltm lcm = lcmLearnerFactory.create(data.project(variables))
                .learn(new HashSet<Variable>(variables)).model();
        double[] prior = ((DiscreteBeliefNode) lcm.getRoot()).potential().getCells();
        final Map<Variable, Double> mi = new HashMap<Variable, Double>();
        for (Variable variable : variables) {
            mi.put(variable, informationWithRoot(lcm.getNode(variable), prior, data, data.indexOf(variable)));
        }
        Collections.sort(variables, new Comparator<Variable>() {
            @Override
            public int compare(Variable a, Variable b) {
                return Double.compare(mi.get(b), mi.get(a));
            }
        });
        return variables;
    }

    /**
     * I(X; R) for a leaf X under the root R, estimated over the data as the weighted mean of
     * sum_r P(r|x) log(p(x|r) / p(x)).
     */
    private static double informationWithRoot(BeliefNode node, double[] prior, MixedDataSet data, int column) {
        int states = prior.length;
        double[] logs = new double[states];
        double sum = 0;
        double weight = 0;
        for (int i = 0; i < data.size(); i++) {
            Instance instance = data.get(i);
            double x = instance.value(column);
            if (Double.isNaN(x)) {
                continue;
            }
            double max = Double.NEGATIVE_INFINITY;
            for (int r = 0; r < states; r++) {
                if (node instanceof DiscreteBeliefNode) {
                    double[] cells = ((DiscreteBeliefNode) node).potential().getCells();
                    logs[r] = Math.log(cells[r * (cells.length / states) + (int) x]);
                } else {
                    logs[r] = ((ContinuousBeliefNode) node).computeLogDensity(r, x);
                }
                max = Math.max(max, logs[r]);
            }
            double marginal = 0;
            for (int r = 0; r < states; r++) {
                marginal += prior[r] * Math.exp(logs[r] - max);
            }
            double logMarginal = max + Math.log(marginal);
            double information = 0;
            for (int r = 0; r < states; r++) {
                double posterior = prior[r] * Math.exp(logs[r] - max) / marginal;
                if (posterior > 0) {
                    information += posterior * (logs[r] - logMarginal);
                }
            }
            sum += instance.weight() * information;
            weight += instance.weight();
        }
        return weight > 0 ? sum / weight : 0;
    }

    /**
     * The estimated model with the first k sorted variables directly under the root and the rest
     * in their clusters' submodels.
     */
    protected IModelWithScore buildWithDirectLeaves(int k, List<SiblingCluster> clusters, List<Variable> sorted) {
        Prototype prototype = new Prototype(sorted.subList(0, Math.min(k, sorted.size())), clusters);
        IModelWithScore model = estimate(link(prototype), true);
        context.log().writeElementWithEstimationToFile("directLeaves", String.format("k='%d'", k), model,
                String.format("direct%04d", k), false);
        return model;
    }

    /**
     * Estimates the model over the context's data. With localFirst, the root and its links to its
     * children are first estimated alone, keeping the parameters the submodels bring; EM over all
     * parameters then starts from there (and from its own restarts).
     */
    protected IModelWithScore estimate(Gltm model, boolean localFirst) {
        Gltm start = model;
        if (localFirst) {
            BeliefNode root = model.getRoot();
            Focus focus = new Focus(root.getChildVariables());
            focus.add(root.getVariable());
            IModelWithScore local = context.screeningEm().estimate(model, focus);
            start = context.evaluationEm().estimate(local.model(), focus).model();
        }
        return context.estimationEm().estimate(start);
    }

    protected Gltm link(Prototype prototype) {
        return link(prototype, false, 0);
    }

    /**
     * Builds the model the prototype plans under a new root, with the parameters of the
     * submodels. The root has the given cardinality if it is fixed, else that of the largest
     * cluster root.
     */
    protected Gltm link(Prototype prototype, boolean fixedRootCardinality, int rootCardinality) {
        int cardinality = 2;
        if (fixedRootCardinality) {
            cardinality = rootCardinality;
        } else {
            for (SiblingCluster cluster : prototype.clusters) {
                cardinality = Math.max(cardinality, ((DiscreteVariable) cluster.latentroot).getCardinality());
            }
        }
        Gltm model = new Gltm();
        DiscreteBeliefNode root = model.addNode(new DiscreteVariable(cardinality));
        Set<Variable> direct = new HashSet<Variable>(prototype.directLeaves);
        for (Variable leaf : prototype.directLeaves) {
            model.addEdge(model.addNode(leaf), root);
        }
        for (SiblingCluster cluster : prototype.clusters) {
            Gltm submodel = cluster.submodel;
            List<Variable> taken = new ArrayList<Variable>(cluster.leaves);
            taken.retainAll(direct);
            if (taken.size() == cluster.leaves.size()) {
                continue;
            }
            if (!taken.isEmpty()) {
                submodel = submodel.clone();
                for (Variable leaf : taken) {
                    submodel.removeNode(submodel.getNode(leaf));
                }
            }
            root = addSubModel(model, root, submodel);
        }
        return model;
    }

    /**
     * Copies the submodel (with its parameters) into the skeleton, its root becoming a child of
     * the given root.
     *
     * @return the node to which the next submodel is attached
     */
    protected DiscreteBeliefNode addSubModel(Gltm skeleton, DiscreteBeliefNode root, Gltm submodel) {
        BeliefNode subroot = ModelManipulator.addToTarget(submodel, skeleton);
        skeleton.addEdge(subroot, root);
        return root;
    }

    /**
     * Adds states to the root while the BIC score improves.
     */
    protected IModelWithScore adjustRootCardinality(IModelWithScore estimated) {
        return new RootStateIntroductionProcedure(context, true).run(estimated).estimation();
    }
}

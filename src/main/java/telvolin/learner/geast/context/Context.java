package telvolin.learner.geast.context;

import java.io.PrintWriter;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import telvolin.data.MixedDataSet;
import telvolin.learner.bi.MixedNodeIntroducer;
import telvolin.learner.geast.EmFramework;
import telvolin.learner.geast.EmParameters;
import telvolin.learner.geast.FullEm;
import telvolin.learner.geast.LocalEm;
import telvolin.learner.geast.Log;
import telvolin.learner.geast.ParameterGenerator;

/**
 * The data, log, threads and settings that a search shares with its procedures and operators.
 * Every EM it hands out draws its starting parameters from its own random generator, seeded from
 * the context's, so a run with a fixed seed gives the same models.
 */
public class Context implements IProcedureAndOperatorContext {
    /**
     * Settings of the search and of its EM runs.
     */
    public static class Settings {
        /** EM over all parameters: restarts, steps of each restart, total steps, threshold. */
        public int restarts = 16;
        public int initialIterations = 10;
        public int maxSteps = 200;
        public double threshold = 0.01;

        /** Local EM of the screening: restarts and steps for every candidate. */
        public int screeningRestarts = 4;
        public int screeningSteps = 10;

        /** How many candidates of an operator pass the screening, and their further EM steps. */
        public int screeningSize = 4;
        public int evaluationSteps = 30;

        /** Whether expansion compares candidates by BIC gain per added parameter. */
        public boolean unitImprovement = true;

        public MixedNodeIntroducer.Type nodeIntroductionType = MixedNodeIntroducer.Type.defaultValue();

        public long seed = System.nanoTime();

        public Settings copy() {
            Settings copy = new Settings();
            copy.restarts = restarts;
            copy.initialIterations = initialIterations;
            copy.maxSteps = maxSteps;
            copy.threshold = threshold;
            copy.screeningRestarts = screeningRestarts;
            copy.screeningSteps = screeningSteps;
            copy.screeningSize = screeningSize;
            copy.evaluationSteps = evaluationSteps;
            copy.unitImprovement = unitImprovement;
            copy.nodeIntroductionType = nodeIntroductionType;
            copy.seed = seed;
            return copy;
        }
    }

    private final MixedDataSet data;
    private final Log log;
    private final ExecutorService executor;
    private final int threads;
    private final Settings settings;
    private final Random random;

    /**
     * @param threads
     *            the number of threads that estimate candidates; one or fewer for none
     */
    public Context(int threads, MixedDataSet data, Log log, Settings settings) {
        this(data, log, threads > 1 ? createExecutor(threads) : null, Math.max(1, threads), settings);
    }

    private Context(MixedDataSet data, Log log, ExecutorService executor, int threads, Settings settings) {
        this.data = data;
        this.log = log;
        this.executor = executor;
        this.threads = threads;
        this.settings = settings;
        this.random = new Random(settings.seed);
    }

    private static ExecutorService createExecutor(int threads) {
        // Daemon threads, so that a forgotten shutdown does not keep the program alive.
        return Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "geast-worker");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * A context on other data (such as a projection of this context's data) that shares the log,
     * the threads and the settings, but for the kind of expansion evaluation.
     */
    public Context convert(MixedDataSet data, boolean unitImprovement) {
        Settings converted = settings.copy();
        converted.unitImprovement = unitImprovement;
        converted.seed = nextSeed();
        return new Context(data, log, executor, threads, converted);
    }

    public MixedDataSet data() {
        return data;
    }

    @Override
    public Log log() {
        return log;
    }

    @Override
    public ExecutorService executor() {
        return executor;
    }

    @Override
    public MixedNodeIntroducer.Type nodeIntroductionType() {
        return settings.nodeIntroductionType;
    }

    @Override
    public boolean unitImprovement() {
        return settings.unitImprovement;
    }

    @Override
    public int screeningSize() {
        return settings.screeningSize;
    }

    @Override
    public EmFramework estimationEm() {
        return new FullEm(data,
                new EmParameters(true, settings.restarts, 0, settings.maxSteps,
                        settings.initialIterations, settings.threshold),
                generator(), EmFramework.createDefaultCovarianceConstrainer(data));
    }

    @Override
    public EmFramework screeningEm() {
        // Every restart runs the screening steps and no more.
        return localEm(settings.screeningRestarts, settings.screeningSteps, settings.screeningSteps);
    }

    @Override
    public EmFramework evaluationEm() {
        // One run that goes on from the parameters the candidate has.
        return localEm(1, settings.evaluationSteps, 0);
    }

    private EmFramework localEm(int restarts, int maxSteps, int initialIterations) {
        return new LocalEm(data,
                new EmParameters(true, restarts, 0, maxSteps, initialIterations, settings.threshold),
                generator(), EmFramework.createDefaultCovarianceConstrainer(data));
    }

    private ParameterGenerator generator() {
        return new ParameterGenerator(data, new Random(nextSeed()));
    }

    private long nextSeed() {
        synchronized (random) {
            return random.nextLong();
        }
    }

    /**
     * Writes the settings as one XML element.
     */
    public void writeSettingsXml(PrintWriter writer) {
        writer.format("<settings threads='%d' restarts='%d' initialIterations='%d' maxSteps='%d' "
                + "threshold='%s' screeningRestarts='%d' screeningSteps='%d' screeningSize='%d' "
                + "evaluationSteps='%d' unitImprovement='%b' nodeIntroduction='%s' seed='%d'/>%n",
                threads, settings.restarts, settings.initialIterations, settings.maxSteps,
                settings.threshold, settings.screeningRestarts, settings.screeningSteps,
                settings.screeningSize, settings.evaluationSteps, settings.unitImprovement,
                settings.nodeIntroductionType.getName(), settings.seed);
        writer.flush();
    }
}

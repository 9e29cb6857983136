package telvolin.learner.geast;

import telvolin.data.MixedDataSet;
import telvolin.learner.geast.context.Context;
import telvolin.learner.geast.procedures.Procedure;

/**
 * The GEAST structure search: its procedures (such as expand, adjust and simplify) run in turn,
 * round after round, until the first procedure of a round can no longer improve the model.
 */
public class Geast {
    private final Context context;

    private final Procedure[] procedures;

    public Geast(Context context, Procedure[] procedures) {
        this.context = context;
        this.procedures = procedures;
    }

    /**
     * A context with the default settings.
     *
     * @param threads
     *            the number of threads that estimate candidates
     */
    public static Context createContext(int threads, MixedDataSet data, Log log) {
        return new Context(threads, data, log, new Context.Settings());
    }

    public Context context() {
        return context;
    }

    /**
     * Searches from a model that already carries an estimate.
     */
    public IModelWithScore learnSubRoutine(IModelWithScore estimated) {
        Log log = context.log();
        log.writeStartTag("geast", String.format("bic='%s'", estimated.BicScore()));
        IModelWithScore current = estimated;
        try {
            for (int round = 1; procedures.length > 0; round++) {
                log.writeStartTag("round", String.format("number='%d'", round));
                boolean firstImproved = false;
                for (int i = 0; i < procedures.length; i++) {
                    Procedure.Result result = procedures[i].run(current);
                    current = result.estimation();
                    if (i == 0) {
                        firstImproved = result.improved();
                        if (!firstImproved) {
                            break;
                        }
                    }
                }
                log.writeEndTag("round");
                // A single procedure already runs until it cannot improve.
                if (!firstImproved || procedures.length == 1) {
                    break;
                }
            }
            return current;
        } finally {
            log.writeEndTag("geast");
            log.writeElementWithEstimationToFile("geastResult", current, "geast", false);
        }
    }
}

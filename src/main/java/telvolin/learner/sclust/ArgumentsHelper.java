/*
 * Reads a learner's command line and data into a Context, then drives one learning run around that
 * context. create parses the options with Commons CLI, checks for exactly one data file and, if
 * required, for "-o", loads the data and returns null after printing the reason on any failure.
 * The Context gets the available processor count, the data and a Log whose directory is derived
 * from the output path. run, called on a created helper, opens the log, records the data and
 * settings, learns, and writes the final model to the log and, with "-o", to a BIF file.
 */
package telvolin.learner.sclust;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.latlab.util.TrialVersionLimitException;

import telvolin.data.MixedDataSet;
import telvolin.data.io.arff.ArffLoader;
import telvolin.data.io.hlcm.HlcmParser;
import telvolin.io.bif.BifWriter;
import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.Log;
import telvolin.learner.geast.context.Context;
import telvolin.learner.ltm3.Ltm3Semi_public;

/**
 * The command line of a learner: "-o model.bif", a data file (ARFF if it ends in .arff, else HLCM
 * text) and options. It makes the context, runs the learner and writes the model, with the log in
 * a directory beside the model (model-log/log.xml).
 */
public class ArgumentsHelper {
    public final CommandLine commandLine;

    public final Context context;

    private final String output;

    private ArgumentsHelper(CommandLine commandLine, Context context, String output) {
        this.commandLine = commandLine;
        this.context = context;
        this.output = output;
    }

    /**
     * Reads the arguments and the data.
     *
     * @param otherOptions
     *            the learner's own options
     * @param outputRequired
     *            whether "-o" must be given
     * @return null (after printing why) if the arguments are wrong or the data cannot be read
     */
    public static ArgumentsHelper create(String[] args, List<Option> otherOptions, boolean outputRequired) {
        CommandLine line;
        try {
            // Options come from the same builder that printUsage uses, so the parser and the help
            // text always agree; an unknown or malformed option ends here.
            line = new GnuParser().parse(createOptions(otherOptions), args);
        } catch (ParseException e) {
            System.err.println(e.getMessage());
            return null;
        }
        // getArgs holds what remains after the options, so it has only the positional data file
        // names.
        if (line.getArgs().length != 1) {
            System.err.println(line.getArgs().length == 0 ? "No data file given." : "Only one data file may be given.");
            return null;
        }
        String output = line.getOptionValue('o');
        if (outputRequired && output == null) {
            System.err.println("No output model given (-o).");
            return null;
        }

        String dataFile = line.getArgs()[0];
        MixedDataSet data;
        try {
            data = load(dataFile);
        } catch (IOException e) {
            System.err.println("The data file " + dataFile + " cannot be read: " + e.getMessage());
            return null;
        } catch (telvolin.data.io.arff.ParseException e) {
            System.err.println("The data file " + dataFile + " is not valid: " + e.getMessage());
            return null;
        } catch (TrialVersionLimitException e) {
            System.err.println(e.getMessage());
            return null;
        }

        // The extension is dropped only when the last dot comes after the last separator:
        // "out/model.bif" gives "out/model-log", while "my.dir/model" keeps its dot and gives
        // "my.dir/model-log".
        String logDirectory = null;
        if (output != null) {
            String path = new File(output).getPath();
            int dot = path.lastIndexOf('.');
            logDirectory = (dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path) + "-log";
        }
        Context context = new Context(Runtime.getRuntime().availableProcessors(), data,
                new Log(logDirectory, null), new Context.Settings());
        return new ArgumentsHelper(line, context, output);
    }

    /**
     * Reads the data (identical rows merged into one weighted row).
     */
    private static MixedDataSet load(String file) throws IOException, telvolin.data.io.arff.ParseException {
        InputStream input = new FileInputStream(file);
        try {
            MixedDataSet data = file.toLowerCase().endsWith(".arff")
                    ? ArffLoader.load(input) : new HlcmParser(input).parse();
            // The projection is over every variable of the data, in its own order, so no column is
            // lost.
            return data.project(new ArrayList<>(data.variables()));
        } finally {
            // The stream is closed on every path, including a failed parse.
            input.close();
        }
    }

    private static Options createOptions(List<Option> otherOptions) {
        Options options = new Options();
        // "-o" takes one argument; the learner's own options are added after it.
        Option output = new Option("o", "output", true, "the output model (BIF)");
        output.setArgName("file");
        options.addOption(output);
        for (Option option : otherOptions) {
            options.addOption(option);
        }
        return options;
    }

    /**
     * Prints how to call the program.
     */
    public static void printUsage(String program, List<Option> otherOptions) {
        new HelpFormatter().printHelp(program + " [options] -o <output model> <data file>",
                createOptions(otherOptions));
    }

    /**
     * Runs the learner, writes its model to the output file and closes the log.
     */
    public void run(Ltm3Semi_public learner) throws IOException {
        Log log = context.log();
        try {
            log.start();
            // The start tag carries the time the log began; the matching end tag is written in the
            // finally block.
            log.writeStartTag(learner.name(),
                    String.format("startTime='%s'", Log.LOG_DATE_FORMAT.format(log.startTime())));
            log.writeDataElement(context.data());
            context.writeSettingsXml(log.writer());

            IModelWithScore model = learner.learn();
            if (model == null) {
                System.err.println("The learner gave no model.");
                // Returning here still runs the finally block, so the log is closed with its end
                // tag even without a model.
                return;
            }
            log.writeElementWithEstimationToFile("final", model, "final", false);
            if (output != null) {
                // The absolute form gives a bare name such as "model.bif" a parent directory, so
                // mkdirs has a non-null target.
                File file = new File(output).getAbsoluteFile();
                file.getParentFile().mkdirs();
                BifWriter.write(new FileOutputStream(file), model);
                System.out.println("Model written to " + file);
            }
        } finally {
            // The executor is shut down whether learning succeeds, gives no model or throws.
            if (context.executor() != null) {
                context.executor().shutdown();
            }
            log.writeEndTag(learner.name());
            log.close();
        }
    }
}

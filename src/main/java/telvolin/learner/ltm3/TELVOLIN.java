/*
 * Learns a latent tree model from a DataSet and writes the results as BIF files in one output
 * directory. The data is first turned into text, then read back as a MixedDataSet. A Geast context
 * is built over that data, and an LtmsUniDimCluster learner is run in it. Each winner model, plus
 * the final model, is saved as M.<name>.bif. The threshold and score come from setParameters, so
 * it must be called before learn; if it is not, the threshold stays 0.0 and the score stays null.
 */
package telvolin.learner.ltm3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

import org.latlab.util.DataSet;

import telvolin.data.MixedDataSet;
import telvolin.data.io.arff.ParseException;
import telvolin.data.io.hlcm.HlcmParser;
import telvolin.io.bif.BifWriter;
import telvolin.learner.geast.Geast;
import telvolin.learner.geast.IModelWithScore;
import telvolin.learner.geast.Log;
import telvolin.learner.geast.context.Context;

public class TELVOLIN {

    private final String outputDir;

    public static enum SelectionScore {
        AIC, BIC
    };

    private final String FINAL_MODEL = "Final";
    private double _threshold;
    private SelectionScore _scoreAICorBIC;

    public TELVOLIN(String outputDir) {
        this.outputDir = outputDir;
    }

    public String learn(DataSet data) throws IOException, ParseException {

        // The context uses one worker per available processor and logs into the same output
        // directory that the models go to.
        Context context = Geast.createContext(Runtime.getRuntime().availableProcessors(),
                convertData(data),
                new Log(outputDir, null));

        // learn
        LtmsUniDimCluster learner = new LtmsUniDimCluster(context, _threshold, false, 4, false);
        // Stays null if setParameters was never called, or was given a string other than AIC or
        // BIC.
        learner.score = this._scoreAICorBIC;

        IModelWithScore result = null;

        try {
            context.log().start();

            String time = Log.LOG_DATE_FORMAT.format(context.log().startTime());
            context.log().writeStartTag(learner.name(), String.format("startTime='%s'", time));

            context.log().writeDataElement(context.data());
            context.writeSettingsXml(context.log().writer());

            System.out.println("output directory: " + outputDir);
            // learn
            result = learner.learn();
            for (LtmsUniDimCluster.Winner w : learner.Winners) {
                writeModel(w.name, w.model);
            }
            writeModel(FINAL_MODEL, result);

            // This is the path that writeModel(FINAL_MODEL, ...) just wrote, for example
            // outputDir/M.Final.bif.
            return getFinalModelFile();
        } finally {
            // Runs on success and on failure, so the executor is shut down and the log's end tag
            // is written and closed either way.
            if (context.executor() != null)
                context.executor().shutdown();

            // The learner's current model is logged even when learn threw, as long as the learner
            // has one.
            if (learner.current() != null) {
                context.log().writeElementWithEstimationToFile(
                        "final", learner.current(), "final", false);
            }

            context.log().writeEndTag(learner.name());
            context.log().close();
        }
    }

    private static MixedDataSet convertData(DataSet data)
            throws IOException, ParseException {

        // convert data
        byte[] buffer = null;

        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));
            data.save(writer);
            // The PrintWriter buffers its output, so without the flush the byte array could miss
            // the tail of the data.
            writer.flush();

            buffer = output.toByteArray();
        }

        return new HlcmParser(new ByteArrayInputStream(buffer)).parse();
    }

    // write model into a .bif file
    private void writeModel(String name, IModelWithScore model) throws IOException {
        BifWriter.write(new FileOutputStream(getPath(name)), model);
    }

    private String getPath(String name) {
        // One leading hyphen is dropped, so the name "-3" becomes M.3.bif.
        if (name.startsWith("-")) {
            name = name.substring(1, name.length());
        }

        return outputDir + File.separator + String.format("M.%s.bif", name);
    }

    public String getFinalModelFile() {
        return getPath(FINAL_MODEL);
    }

    public void setParameters(double threshold, String AicORBic) {
        this._threshold = threshold;
        // The match is exact and case-sensitive; any other string shows a dialog and leaves the
        // earlier score in place.
        if (AicORBic.equals("AIC")) {
            _scoreAICorBIC = SelectionScore.AIC;
        } else if (AicORBic.equals("BIC")) {
            _scoreAICorBIC = SelectionScore.BIC;
        } else {
            JOptionPane.showMessageDialog(null, "in TELVOLIN AICorBIC is error");
        }
    }

}

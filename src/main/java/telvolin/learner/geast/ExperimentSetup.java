/*
 * Builds an experiment from ARFF data and a BIF model. It makes the last variable the class
 * variable, drops instances with missing values, then parses the model and synchronizes the data
 * with it.
 */
package telvolin.learner.geast;

import java.io.InputStream;

import telvolin.data.MixedDataSet;
import telvolin.data.io.arff.ArffLoader;
import telvolin.io.bif.BifParser;
import telvolin.model.Gltm;

public class ExperimentSetup {
    public final MixedDataSet data;
    public final Gltm model;

    public ExperimentSetup(InputStream dataStream, InputStream modelStream) throws Exception {
        data = ArffLoader.load(dataStream);

        // Use the last variable as the class variable.
        int classIndex = data.variables().size() - 1;
        data.setClassVariable(data.variables().get(classIndex));

        // Drop instances with missing values.
        data.removeMissingInstances();

        BifParser parser = new BifParser(modelStream);
        model = parser.parse(new Gltm());
        // This runs only after both the data and the model are loaded, since it needs both.
        data.synchronize(model);
    }
}

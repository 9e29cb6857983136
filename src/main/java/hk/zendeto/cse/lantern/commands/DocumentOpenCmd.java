/*
 * Opens either a data file or a Bayes interchange format model chosen by the user. getInput stores
 * the chosen path in filename, and done acts on it. A .csv or .arff path is only attached to the
 * current graph model as its data file. Any other path is parsed by read into a new graph panel,
 * with node and edge properties applied. Undo is locked while loading and its history is emptied
 * afterwards, and failures are reported in error dialogs.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.ui.EdgePropertiesHelper;
import hk.zendeto.cse.lantern.ui.NodePropertiesHelper;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;
import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import telvolin.graph.TreeChecker;
import org.latlab.io.ParseException;
import org.latlab.io.Parser;
import org.latlab.io.bif.BifParser;
import org.latlab.model.BayesNet;
import org.latlab.util.TrialVersionLimitException;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.undo.UndoManager;
import org.tigris.gef.util.Localizer;

/**
 * Command for opening a document
 * 
 */
public class DocumentOpenCmd extends Cmd<Void, Void> {

    private static final long serialVersionUID = 5829079842977141360L;

    /**
     * Set by getInput or setFilename and read by done and read; reset to an empty string after a
     * data file is attached.
     */
    private String filename;
    /**
     * Starting folder passed to the file chooser; null when built with the no-argument
     * constructor.
     */
    private final String directory;

    /**
     * Initialize with no default directory.
     */
    public DocumentOpenCmd() {
        this(null);
    }

    protected DocumentOpenCmd(String directory) {
        super("FileOpen", IconCatalog.FILE_OPEN_ICON);
        this.directory = directory;
    }

    @Override
    protected void done(Void result) {
        try {
            // endsWith is case-sensitive, so a name ending in .CSV takes the model-parsing route
            // below.
            if (filename.endsWith(".csv") || filename.endsWith(".arff")) {
                // set data file path to graph model
                ((Editor) Globals.curEditor()).getGraphModel().setDataFilePath(
                        filename);

                // Pop out the East panel if data is loaded
                ParallelEastCmd eastCmd = new ParallelEastCmd(null);
                eastCmd.doIt();

                filename = "";
                return;
            }

            // The lock covers only the read, and the history is emptied after a successful load so
            // the load itself cannot be undone.
            UndoManager.getInstance().addMementoLock(this);
            try {
                read(new FileInputStream(filename));
            } finally {
                UndoManager.getInstance().removeMementoLock(this);
            }
            UndoManager.getInstance().empty();
        } catch (TrialVersionLimitException e) {
            // The localized limit message is formatted with the number 50, and the editor is then
            // replaced by a new empty document.
            showException(
                    Localizer.localize("GefBase", "Error"),
                    new TrialVersionLimitException(
                            String.format(Localizer.localize("GefBase",
                                    "TrialLimitReached"),
                                    Integer.valueOf(50))));

            new DocumentNewCmd().doIt();
        } catch (Exception e) {
            // Any other failure is wrapped in an IllegalArgumentException that carries a localized
            // message and the original cause.
            showException(
                    Localizer.localize("GefBase", "Error"),
                    new IllegalArgumentException(Localizer.localize(
                            "GefBase", "OpenDocumentError"), e));
        }
    }

    @Override
    protected boolean getInput() {
        // A null result means the chooser was cancelled, and getInput then returns false.
        filename =
                FileChooserHelper.askForFile(
                        getParentFrame(),
                        directory,
                        false,
                        null);

        if (filename != null) {
            return true;
        }

        return false;
    }

    /**
     * Reads the model and its GUI properties from the Bayes interchange format
     * file from the specified input stream.
     * 
     * @param input
     *            an input stream containing data in the Bayes interchange format
     */
    protected void read(InputStream input) throws ParseException {
        // The file is fully parsed before a new panel is shown, so a ParseException leaves the
        // current panel untouched.
        Parser parser = new BifParser(input, "UTF-8");
        BayesNet network = new BayesNet();
        parser.parse(network);

        getParentFrame().showNewGraphPanel(filename);

        // Fetched only after showNewGraphPanel, and the parsed network is loaded into this
        // editor's graph model.
        Editor editor = getEditor();
        BayesNetGraphModel model = editor.getGraphModel();

        model.load(network);

        NodePropertiesHelper.updateNodeProperties(
                editor,
                parser.getProperties().getBeliefNodeProperties());
        EdgePropertiesHelper.updateEdgeProperties(
                editor,
                parser.getProperties().getDependencyEdgeProperties());

        // put all edges to back because the default size of a node is larger
        // than the default size of an edge
        Layer layer = editor.getLayerManager().getActiveLayer();
        // Iterates over a copy, because sendToBack reorders the layer's contents during the loop.
        List<?> figs = new ArrayList<Object>(layer.getContents());

        for (Object o : figs) {
            if (o instanceof FigEdge) {
                layer.sendToBack((Fig) o);
            }
        }

        // check if information of edge should be displayed
        boolean isTree = TreeChecker.isTree(model.getNetwork());
        // Edge directions are shown only for networks that are not trees, and MI labels always
        // start hidden after a load.
        ShowDirectionsOfEdgesCmd.updateDirectionOnEdges(!isTree);
        getEditor().setShowingEdgeDirections(!isTree);
        getEditor().setShowingMiOnEdges(false);

        getEditor().setFileName(filename);

        // Grows the drawing area to fit the loaded layer.
        getParentFrame().getGraphPane().updateDrawingSizeToIncludeLayer(layer);
    }

    /**
     * Lets subclasses supply the path that done and read use, in place of the chooser.
     */
    protected void setFilename(String filename) {
        this.filename = filename;
    }
}

/*
 * Sorts the selected belief nodes into leaves (query nodes) and the rest (conditional nodes), asks
 * for the diagram settings in the options dialog, then builds the text on the worker thread and
 * writes it to the output file. The settings live in fields between runs, so the dialog opens with
 * the last values. getInput must run before doInBackground, because it fills both node lists and
 * configures the generator through updateDialog.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;
import hk.zendeto.cse.lantern.tools.BarDiagramGenerator;
import hk.zendeto.cse.lantern.ui.GenerateBarDiagramsOptionDialog;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;
import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.latlab.model.BeliefNode;
import org.tigris.gef.util.Localizer;

/**
 * Writes LaTeX bar diagrams of the current model to a file: for each selected latent node
 * (conditional node) and each of its states, the beliefs of the selected leaf nodes (query
 * nodes), or of its children when no leaf node is selected, given that state.
 */
public class GenerateBarDiagramsCmd extends
		CmdWithDialog<GenerateBarDiagramsOptionDialog, Boolean, Void> {

	private static final long serialVersionUID = 8406134432315186025L;

	private final BarDiagramGenerator generator = new BarDiagramGenerator();
	private String barWidth = "10";
	private String barSeparation = "15";
	private String bottomHeight = "1cm";
	private String xUnit = "0.035cm";
	private String yUnit = "0.02cm";
	private String outputFile = "";
	private final ArrayList<BeliefNode> conditionalNodes = new ArrayList<BeliefNode>();
	private final ArrayList<BeliefNode> queryNodes = new ArrayList<BeliefNode>();

	public GenerateBarDiagramsCmd() {
		super("Generate Bar Diagrams...", new GenerateBarDiagramsOptionDialog(
				"Generate Bar Diagrams"));
		putValue(SMALL_ICON, IconCatalog.GENERATE_BAR_DIAGRAMS_ICON);
	}

	@Override
	protected boolean getInput() {
		// The command object is reused, so the lists are emptied first; otherwise nodes from an
		// earlier selection would stay in them.
		conditionalNodes.clear();
		queryNodes.clear();
		for (Object fig : getEditor().getSelectionManager().getFigs()) {
			if (fig instanceof BeliefNodeFig) {
				BeliefNode node = ((BeliefNodeFig) fig).getOwner();
				(node.isLeaf() ? queryNodes : conditionalNodes).add(node);
			}
		}
		// A selection with no latent belief node, such as only leaves, is refused before the
		// dialog appears.
		if (conditionalNodes.isEmpty()) {
			throw new IllegalArgumentException(Localizer.localize("GefBase",
					"PleaseSelectOneLatentNode"));
		}
		if (!promptDialog()) {
			return false;
		}
		// An empty file name from the dialog falls back to the file chooser, and a null answer
		// from it stops the command.
		if (outputFile.length() == 0) {
			outputFile = FileChooserHelper.askForFile(getParentFrame(), null, true, null);
		}
		return outputFile != null;
	}

	@Override
	protected void updateDialog(boolean toDialog) {
		if (toDialog) {
			getDialog().setBarWidth(barWidth);
			getDialog().setBarSeparation(barSeparation);
			getDialog().setBottomHeight(bottomHeight);
			getDialog().setXUnit(xUnit);
			getDialog().setYUnit(yUnit);
			getDialog().setOutputFileName(outputFile);
		} else {
			barWidth = getDialog().getBarWidth().trim();
			barSeparation = getDialog().getBarSeparation().trim();
			bottomHeight = getDialog().getBottomHeight().trim();
			xUnit = getDialog().getXUnit().trim();
			yUnit = getDialog().getYUnit().trim();
			outputFile = getDialog().getOutputFileName();
			// Only bar width and separation are parsed as integers. Text such as "10px" is refused
			// with the WrongIntputFormat message, while the other three values, for example "1cm",
			// pass through as typed.
			try {
				generator.setBarWidth(Integer.parseInt(barWidth));
				generator.setBarSeparation(Integer.parseInt(barSeparation));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(Localizer.localize("GefBase",
						"WrongIntputFormat"), e);
			}
			generator.setBottomHeight(bottomHeight);
			generator.setXUnit(xUnit);
			generator.setYUnit(yUnit);
		}
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		// With no leaf selected, the overload without query nodes is used.
		String text = queryNodes.isEmpty() ? generator.generate(getEditor()
				.getGraphModel().getNetwork(), conditionalNodes) : generator.generate(
				getEditor().getGraphModel().getNetwork(), conditionalNodes, queryNodes);
		Writer writer = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8");
		// Closing in finally releases the file even when the write fails.
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
		return true;
	}
}

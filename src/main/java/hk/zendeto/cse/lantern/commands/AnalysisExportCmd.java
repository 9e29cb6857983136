/*
 * Writes the analysis results of the current editor's model to files. The user picks a folder and
 * image size in a dialog. Under that folder, information-curve charts go into one subfolder and
 * per-state conditional probability charts into another. Text, PDF and PNG output are each written
 * only if chosen. doIt sets the shared fields path, infoCurvePath, ccpdPath, width and height
 * before any export method runs, and the export methods build all file names from them. Each
 * export method loops over every analyzed latent set of the model's AnalysisEngine.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.ui.AnalysisExportDialog;
import hk.zendeto.cse.lantern.ui.AnalysisFrame;
import hk.zendeto.cse.lantern.ui.CcpdChartFactory;
import hk.zendeto.cse.lantern.ui.ExportUtils;
import hk.zendeto.cse.lantern.ui.InfoCurveChartFactory;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;
import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;

import org.jfree.chart.JFreeChart;
import org.latlab.analysis.AnalysisEngine;
import org.latlab.analysis.AnalysisResult;
import org.latlab.util.Function;
import org.latlab.util.Variable;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

/**
 * Export all ccpds and mi information for the analyzed latent variables to
 * text, pdf and png files.
 * 
 */
@SuppressWarnings("serial")
public class AnalysisExportCmd extends Cmd<Void, Void> {

	private AnalysisFrame _parent;

	/**
	 * Chart size for the PDF and PNG exports, taken from the dialog in doIt.
	 */
	private int width, height;

	private String path;
	/**
	 * Both folder paths end with a separator, so file names are appended to them directly.
	 */
	private String infoCurvePath, ccpdPath;
	
	public AnalysisExportCmd(AnalysisFrame parent) {
		super("ExportGraphics", IconCatalog.FILE_EXPORT_ICON);
		_parent = parent;
		// Starts disabled; the command is unusable until setEnabled(true) is called on it.
		setEnabled(false);
	}

	public void doIt() {
		AnalysisExportDialog dialog = new AnalysisExportDialog();
		// Presets the dialog's image size to height 400 and width 600 (the setter takes height
		// first); the user may change them.
		dialog.setImageSize(400, 600);
		int returnVal = dialog.showSaveDialog(_parent);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;
		
		// Remembers the chosen location so later file choosers open there.
		FileChooserHelper.setLastDirectory(dialog.getSelectedFile().getAbsolutePath());
		
		// create folders
		path = dialog.getSelectedFile() + File.separator;
		infoCurvePath = path +
			Localizer.localize("GefBase", "InfoCurve") + File.separator;
		// mkdirs also creates a chosen folder that does not exist yet; its result is not checked,
		// so an existing folder is simply reused.
		new File(infoCurvePath).mkdirs();
		
		ccpdPath = path +
			Localizer.localize("GefBase", "Ccpd") + File.separator;
		new File(ccpdPath).mkdirs();

		width = dialog.getImageWidth();
		height = dialog.getImageHeight();

		if(dialog.exportTxt()) exportTxt();
		if(dialog.exportPdf()) exportPdf();
		if(dialog.exportPng()) exportPng();
	}
	
	private void exportPdf()
	{
		Editor editor = Globals.curEditor();
		BayesNetGraphModel model = (BayesNetGraphModel) editor.getGraphModel();
		AnalysisEngine analysis = model.getAnalysisEngine();
		
		JFreeChart chart;
		
		// For each analyzed latent set this writes one info-curve file named after the latent,
		// then one CCPD file per latent state, named after the state.
		for (Set<Variable> latents : analysis.getAnalyzedLatents()) {
			AnalysisResult result = analysis.getAnalysisResult(latents);
			chart = InfoCurveChartFactory.createChart(
					result.getSelectedManifests(), result.getSelectedPmiSeq(),
					result.getSelectedCmiSeq(), result.getTmi());
			ExportUtils.exportAsPdf(chart, infoCurvePath
					+ result.getLatentName() + ".pdf", width, height);

			// The state index runs from 0 to cardinality minus 1; a latent with 3 states yields
			// three CCPD files.
			for (int i = 0; i < result.getLatentCardinality(); i++) {
				chart = CcpdChartFactory.createChart(result.getSelectedCcpds(i));
				ExportUtils.exportAsPdf(chart, ccpdPath + result.getStateName(i)
						+ ".pdf", width, height);				
			}			
		}
	}
	
	private void exportPng()
	{
		Editor editor = Globals.curEditor();
		BayesNetGraphModel model = (BayesNetGraphModel) editor.getGraphModel();
		AnalysisEngine analysis = model.getAnalysisEngine();
		
		JFreeChart chart;
		
		for (Set<Variable> latents : analysis.getAnalyzedLatents()) {
			AnalysisResult result = analysis.getAnalysisResult(latents);
			chart = InfoCurveChartFactory.createChart(
					result.getSelectedManifests(), result.getSelectedPmiSeq(),
					result.getSelectedCmiSeq(), result.getTmi());
			ExportUtils.exportAsPng(chart, infoCurvePath
					+ result.getLatentName() + ".png", width, height);

			for (int i = 0; i < result.getLatentCardinality(); i++) {
				chart = CcpdChartFactory
						.createChart(result.getSelectedCcpds(i));
				ExportUtils.exportAsPng(chart, ccpdPath + result.getStateName(i)
						+ ".png", width, height);				
			}		
		}
	}

	private void exportTxt() {
		Editor editor = Globals.curEditor();
		BayesNetGraphModel model = (BayesNetGraphModel) editor.getGraphModel();
		AnalysisEngine analysis = model.getAnalysisEngine();

		// nf shows at most two decimals and pf is a whole percent. For pmi 0.5 and tmi 2, a row
		// shows "0.5" then "25%".
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		NumberFormat pf = NumberFormat.getPercentInstance();
		pf.setMaximumFractionDigits(0);
		
		PrintWriter descWriter = null;
		try {
			// The description file sits directly in the chosen folder and gathers every latent's
			// result text; it is closed only after the loop, or on a failure.
			descWriter = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(path
							+ Localizer.localize("GefBase", "TextDescription")
							+ ".txt"), "UTF8")));
			
			PrintWriter writer;
			
			for (Set<Variable> latents : analysis.getAnalyzedLatents()) {
				AnalysisResult result = analysis.getAnalysisResult(latents);
				
				// write mi values
				writer = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(
								infoCurvePath + result.getLatentName() + ".txt"), "UTF8")));
				String delimiter = ",";
				// The header lists five comma-separated columns: manifest, PMI, its share of the
				// total MI, CMI, and its share of the total MI.
				writer.println(Localizer.localize("GefBase", "Manifest") + delimiter
								+ Localizer.localize("GefBase", "Pmi")
								+ delimiter
								+ Localizer.localize("GefBase", "MiPercent")
								+ delimiter
								+ Localizer.localize("GefBase", "Cmi")
								+ delimiter
								+ Localizer.localize("GefBase", "MiPercent"));

				List<Variable> manifests = result.getSelectedManifests();
				List<Double> pmiSeq = result.getSelectedPmiSeq();
				List<Double> cmiSeq = result.getSelectedCmiSeq();
				double tmi = result.getTmi();
				
				// The three lists are read by the same index, so row i pairs manifest i with its
				// own PMI and CMI values.
				for (int i = 0; i < manifests.size(); ++i) {
					Variable manifest = manifests.get(i);
					double pmi = pmiSeq.get(i);
					double cmi = cmiSeq.get(i);

					writer.println(manifest.getName() + delimiter
									+ nf.format(pmi) + delimiter
									+ pf.format(pmi / tmi) + delimiter
									+ nf.format(cmi) + delimiter
									+ pf.format(cmi / tmi));
				}
				// A line holding only a comma separates the rows from the total line.
				writer.println(delimiter);
				writer.println(Localizer.localize("GefBase", "Total")
						+ delimiter + nf.format(tmi));
				writer.close();
				
				// write ccpd values
				for (int i = 0; i < result.getLatentCardinality(); ++i) {					
					writer = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(ccpdPath
									+ result.getStateName(i) + ".txt"), "UTF8")));
					
					// The header gets one column s0, s1 and so on per state of the manifest with
					// the most states; with manifests of 2 and 4 states it reads s0 to s3. Rows
					// for manifests with fewer states are shorter.
					int maxCard = 0;
					for (Variable manifest : manifests) {
						maxCard = Math.max(maxCard, manifest.getCardinality());
					}
					writer.print(Localizer.localize("GefBase", "Manifest"));
					for (int j = 0; j < maxCard; ++j) {
						writer.print(delimiter + "s" + j);
					}
					writer.println();
					
					List<Function> ccpds = result.getSelectedCcpds(i);
					for (int j = 0; j < manifests.size(); ++j) {
						writer.print(manifests.get(j).getName());
						// Prints every cell of the manifest's CCPD function in stored order, each
						// with two decimals.
						for (double prob : ccpds.get(j).getCells()) {
							writer.print(delimiter + nf.format(prob));
						}						
						
						writer.println();
					}
					
					writer.close();
				}
				
				// Appends this latent's result text and a blank line to the description file.
				descWriter.println(result.toString());
				descWriter.println();
			}
			
		} catch (FileNotFoundException e) {
			showException(Localizer.localize("GefBase", "Error"), e);
		} catch (UnsupportedEncodingException e) {
			showException(Localizer.localize("GefBase", "Error"), e);
		} finally {
			if (descWriter != null) {
				descWriter.close();
			}
		}
	}
}

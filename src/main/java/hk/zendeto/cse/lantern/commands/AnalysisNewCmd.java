/*
 * Starts a new analysis of the current model: asks for the analysis type, the threshold and the
 * sample size (preset with the engine's present ones), prepares the model's analysis engine with
 * them, dropping the results found with the earlier settings, and then enables the analysis
 * window, which analyzes its first latent.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.AnalysisFrame;
import hk.zendeto.cse.lantern.ui.AnalysisSettingDialog;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;

import java.text.ParseException;

import org.latlab.analysis.AnalysisEngine;
import org.tigris.gef.util.Localizer;

@SuppressWarnings("serial")
public class AnalysisNewCmd extends Cmd<Void, Void> {

	private AnalysisFrame _parent;

	private AnalysisEngine _engine;

	public AnalysisNewCmd(AnalysisFrame parent) {
		super("FileNew", IconCatalog.FILE_NEW_ICON);
		_parent = parent;
	}

	/**
	 * A threshold or sample size that is not a number is refused with the WrongIntputFormat
	 * message.
	 */
	@Override
	protected boolean getInput() {
		AnalysisEngine engine = getEditor().getGraphModel().getAnalysisEngine();

		AnalysisSettingDialog dialog = new AnalysisSettingDialog(_parent);
		dialog.create();
		dialog.setMaxCmiPercent(engine.getMaxCmiPercent());
		dialog.setSampleSize(engine.getSampleSize());
		if (!dialog.show()) {
			return false;
		}

		double maxCmiPercent;
		int sampleSize;
		try {
			maxCmiPercent = dialog.getMaxCmiPer();
			sampleSize = dialog.getSampleSize();
		} catch (ParseException | NumberFormatException e) {
			throw new IllegalArgumentException(Localizer.localize("GefBase",
					"WrongIntputFormat"), e);
		}

		engine.setAnalysisType(dialog.getAnalysisType());
		engine.setMaxCmiPercent(maxCmiPercent);
		engine.setSampleSize(sampleSize);
		_engine = engine;
		return true;
	}

	@Override
	protected Void doInBackground() {
		_engine.initialize(true);
		return null;
	}

	@Override
	protected void done(Void result) {
		_parent.enableAll();
	}
}

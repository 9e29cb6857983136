/*
 * Saves the analysis settings and all results of the current model to a text file chosen by the
 * user. It starts disabled; the analysis window enables it once an analysis exists.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.AnalysisFrame;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;
import hk.zendeto.cse.lantern.util.FileChooserHelper;

@SuppressWarnings("serial")
public class AnalysisSaveCmd extends Cmd<Void, Void> {

	private AnalysisFrame _parent;

	private String _fileName;

	public AnalysisSaveCmd(AnalysisFrame parent) {
		super("FileSave", IconCatalog.FILE_SAVE_ICON);
		_parent = parent;
		setEnabled(false);
	}

	/**
	 * The extension of analysis files is added when the name lacks it.
	 */
	@Override
	protected boolean getInput() {
		_fileName = FileChooserHelper.askForFile(_parent, null, true,
				AnalysisOpenCmd.createFilters());
		if (_fileName == null) {
			return false;
		}

		if (!_fileName.toLowerCase().endsWith("." + AnalysisOpenCmd.EXTENSION)) {
			_fileName += "." + AnalysisOpenCmd.EXTENSION;
		}
		return true;
	}

	@Override
	protected Void doInBackground() throws Exception {
		getEditor().getGraphModel().getAnalysisEngine().save(_fileName);
		return null;
	}
}

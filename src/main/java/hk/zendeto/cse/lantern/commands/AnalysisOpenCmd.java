/*
 * Opens an analysis file saved for the current model: its settings and results replace the
 * engine's, and the analysis window is enabled to show them.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.AnalysisFrame;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;
import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.util.Collection;
import java.util.Collections;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.tigris.gef.util.Localizer;

@SuppressWarnings("serial")
public class AnalysisOpenCmd extends Cmd<Void, Void> {

	/**
	 * Analysis files are plain text.
	 */
	static final String EXTENSION = "txt";

	private AnalysisFrame _parent;

	private String _fileName;

	public AnalysisOpenCmd(AnalysisFrame parent) {
		super("FileOpen", IconCatalog.FILE_OPEN_ICON);
		_parent = parent;
	}

	static Collection<FileFilter> createFilters() {
		return Collections.<FileFilter> singletonList(new FileNameExtensionFilter(
				Localizer.localize("GefBase", "Interpretation") + " (*." + EXTENSION + ")",
				EXTENSION));
	}

	@Override
	protected boolean getInput() {
		_fileName = FileChooserHelper.askForFile(_parent, null, false, createFilters());
		return _fileName != null;
	}

	@Override
	protected Void doInBackground() throws Exception {
		getEditor().getGraphModel().getAnalysisEngine().load(_fileName);
		return null;
	}

	@Override
	protected void done(Void result) {
		_parent.enableAll();
	}
}

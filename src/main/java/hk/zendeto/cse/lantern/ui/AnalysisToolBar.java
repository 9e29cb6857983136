/*
 * Builds the analysis frame's toolbar from command objects bound to that frame: new and open, then
 * save and, after a separator, export. Save and export are kept in fields so enableAll can switch
 * them on later.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.commands.AnalysisExportCmd;
import hk.zendeto.cse.lantern.commands.AnalysisNewCmd;
import hk.zendeto.cse.lantern.commands.AnalysisOpenCmd;
import hk.zendeto.cse.lantern.commands.AnalysisSaveCmd;
import hk.zendeto.cse.lantern.commands.Cmd;

import org.tigris.gef.ui.ToolBar;

public class AnalysisToolBar extends ToolBar {
	private static final long serialVersionUID = -3905935183088230357L;
	private AnalysisFrame _parent;
	private Cmd _saveCmd;
	private Cmd _exportCmd;

	public AnalysisToolBar(AnalysisFrame parent) {
		_parent=parent;
		putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		
		add(new AnalysisNewCmd(parent));
		add(new AnalysisOpenCmd(parent));
		_saveCmd = new AnalysisSaveCmd(parent);
		add(_saveCmd);
		addSeparator();
		_exportCmd = new AnalysisExportCmd(_parent);
		add(_exportCmd);
	}
	
	/**
	 * Only save and export are switched on; new and open are left as they are.
	 */
	public void enableAll() {
		_saveCmd.setEnabled(true);
		_exportCmd.setEnabled(true);
	}
}

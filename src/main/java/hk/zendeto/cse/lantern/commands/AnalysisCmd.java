/*
 * Opens the analysis window from a menu or toolbar, with a localized "Interpretation..." label and
 * the bar-diagram icon.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.AnalysisFrame;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;

import org.tigris.gef.util.Localizer;

@SuppressWarnings("serial")
public class AnalysisCmd extends Cmd<Void, Void> {

	public AnalysisCmd() {
		super(Localizer.localize("GefBase", "Interpretation") + "...",
				IconCatalog.GENERATE_BAR_DIAGRAMS_ICON);
	}

	public void doIt() {
		// The analysis window is a single shared instance, so repeated commands show the same
		// window.
		AnalysisFrame.getInstance().setVisible(true);
	}
}

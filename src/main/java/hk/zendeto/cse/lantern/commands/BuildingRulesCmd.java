/*
 * Opens the building rules dialog for the one selected latent (non-leaf) belief node. Any other
 * selection is refused with a localized message.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;
import hk.zendeto.cse.lantern.ui.BuildingRulesDialog;

import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.util.Localizer;

public class BuildingRulesCmd extends Cmd<Void, Void> {

	private static final long serialVersionUID = -3169925083526312840L;

	public BuildingRulesCmd() {
		super(Localizer.localize("GefBase", "BuildingRules") + "...");
	}

	/**
	 * Shows the dialog itself; Cmd reports a wrong selection.
	 */
	@Override
	protected boolean getInput() {
		SelectionManager sm = getEditor().getSelectionManager();
		if (sm.size() != 1 || !(sm.getFigs().get(0) instanceof BeliefNodeFig)
				|| ((BeliefNodeFig) sm.getFigs().get(0)).getOwner().isLeaf()) {
			throw new UnsupportedOperationException(Localizer.localize("GefBase",
					"PleaseSelectOneLatentNode"));
		}

		// The node must be set before show creates the panels from it.
		BuildingRulesDialog dialog = new BuildingRulesDialog();
		dialog.setNode(((BeliefNodeFig) sm.getFigs().get(0)).getOwner());
		dialog.show();
		return false;
	}
}

/*
 * Opens the building rules dialog for the one selected latent (non-leaf) belief node. Any other
 * selection is refused with a localized message.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.presentation.BeliefNodeFig;
import hk.zendeto.cse.lantern.ui.BuildingRulesDialog;

import org.latlab.model.BeliefNode;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.util.Localizer;

public class BuildingRulesCmd extends Cmd<Void, Void> {

	private static final long serialVersionUID = -3169925083526312840L;

	public BuildingRulesCmd() {
		super(Localizer.localize("GefBase", "BuildingRules") + "...");
	}

	@Override
	public void doIt() {
		try {
			BeliefNode node = getSelectedLatentNode();
			// The node must be set before create, which builds the panels from it.
			BuildingRulesDialog dialog = new BuildingRulesDialog();
			dialog.setNode(node);
			dialog.create();
			dialog.show();
		} catch (Exception e) {
			showException(Localizer.localize("GefBase", "Error"), e);
		}
	}

	private BeliefNode getSelectedLatentNode() {
		SelectionManager sm = getEditor().getSelectionManager();

		if (sm.size() == 1 && sm.getFigs().get(0) instanceof BeliefNodeFig) {
			BeliefNode node = ((BeliefNodeFig) sm.getFigs().get(0)).getOwner();
			if (!node.isLeaf()) {
				return node;
			}
		}

		throw new UnsupportedOperationException(Localizer.localize("GefBase",
				"PleaseSelectOneLatentNode"));
	}
}

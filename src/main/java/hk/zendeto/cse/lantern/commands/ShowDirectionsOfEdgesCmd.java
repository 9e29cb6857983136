/*
 * Toggles the arrowheads that show the direction of the dependency edges in the active layer.
 * doIt flips the editor's flag and applies it; updateDirectionOnEdges applies a given state
 * without touching the flag.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.presentation.DependencyEdgeFig;

import javax.swing.Action;

import org.tigris.gef.base.Globals;
import org.tigris.gef.presentation.Fig;

public class ShowDirectionsOfEdgesCmd extends Cmd<Void, Void> {

	private static final long serialVersionUID = 1867294361840752215L;

	public ShowDirectionsOfEdgesCmd() {
		super("ShowDirectionsOfTheEdges");
	}

	@Override
	public void doIt() {
		Editor editor = getEditor();
		boolean showing = !editor.isShowingEdgeDirections();
		updateDirectionOnEdges(showing);
		editor.setShowingEdgeDirections(showing);
		putValue(Action.SELECTED_KEY, showing);
	}

	public static void updateDirectionOnEdges(boolean showing) {
		Editor editor = (Editor) Globals.curEditor();
		for (Fig fig : editor.getLayerManager().getActiveLayer().getContents()) {
			if (fig instanceof DependencyEdgeFig) {
				((DependencyEdgeFig) fig).setShowingDirection(showing);
			}
		}
		editor.damageAll();
	}

	@Override
	public void refreshStatus() {
		putValue(Action.SELECTED_KEY, getEditor().isShowingEdgeDirections());
	}
}

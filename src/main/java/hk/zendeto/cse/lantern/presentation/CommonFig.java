package hk.zendeto.cse.lantern.presentation;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.commands.DeleteCommonFigCmd;
import hk.zendeto.cse.lantern.commands.ExportGraphicsCmd;

import java.awt.event.MouseEvent;
import java.util.Vector;

import org.tigris.gef.base.Globals;
import org.tigris.gef.presentation.Fig;

/**
 * Stands for a selection of several figs of different kinds.
 */
public class CommonFig extends Fig {

	private static final long serialVersionUID = 2208493170446012473L;

	/**
	 * Deletes or exports the selected figs.
	 */
	@Override
	public Vector<Object> getPopUpActions(MouseEvent me) {
		Vector<Object> actions = super.getPopUpActions(me);
		actions.add(new DeleteCommonFigCmd());
		actions.add(new ExportGraphicsCmd(true));
		return actions;
	}

	/**
	 * The popup actions for the current selection when it holds figs of different kinds, else
	 * null.
	 */
	public static Vector<Object> getSelectionPopUpActions(MouseEvent me) {
		Object first = ((Editor) Globals.curEditor()).getSelectionManager()
				.findFirstSelectionOfType(CommonFig.class);
		return first instanceof CommonFig ? ((CommonFig) first).getPopUpActions(me) : null;
	}
}

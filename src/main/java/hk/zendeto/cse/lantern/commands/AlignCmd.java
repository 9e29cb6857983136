/*
 * Aligns the selected non-edge figures to the rectangle that bounds them all, in one chosen
 * direction. The constructor sets the action's localized name and icon from that direction. The
 * alignment groups its moves into one undo chain and does nothing when the selection is locked or
 * holds only edges.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.icons.IconCatalog;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;

import telvolin.util.Algorithm;
import telvolin.util.InstanceOfPredicate;
import telvolin.util.NotPredicate;
import org.tigris.gef.base.AlignAction;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.undo.UndoManager;
import org.tigris.gef.util.Localizer;

@SuppressWarnings("serial")
public class AlignCmd extends AlignAction {

	/**
	 * One of the AlignAction direction constants; it is passed to every Fig.align call.
	 */
	private int direction;
	
	/**
	 * Maps a direction to its toolbar icon. ALIGN_CENTERS, ALIGN_TO_GRID and unknown values fall
	 * through to null, so those actions have no icon.
	 */
	private static ImageIcon getIcon(int d)
	{
		switch(d)
		{
		case ALIGN_TOPS: return IconCatalog.ALIGN_UP_ICON;
		case ALIGN_BOTTOMS: return IconCatalog.ALIGN_DOWN_ICON;
		case ALIGN_LEFTS: return IconCatalog.ALIGN_LEFT_ICON;
		case ALIGN_RIGHTS: return IconCatalog.ALIGN_RIGHT_ICON;
		case ALIGN_H_CENTERS : return IconCatalog.ALIGN_CENTER_ICON;
		case ALIGN_V_CENTERS : return IconCatalog.ALIGN_MIDDLE_ICON;		
		case ALIGN_TO_GRID: {};
		}
		return null;
	}
	
    /**
     * Returns the resource key for the action's localized name, or an empty key for an unknown
     * direction.
     */
    private static String getName(int direction) {
        switch (direction) {
            case ALIGN_LEFTS:
                return "AlignLefts";
            case ALIGN_RIGHTS:
                return "AlignRights";
            case ALIGN_BOTTOMS:
                return "AlignBottoms";
            case ALIGN_TOPS:
                return "AlignTops";
            case ALIGN_V_CENTERS:
                return "AlignVerticalCenters";
            case ALIGN_H_CENTERS:
                return "AlignHorizontalCenters";
            case ALIGN_CENTERS:
                return "AlignCenters";
            case ALIGN_TO_GRID:
                return "AlignToGrid";
            default:
                return "";
        }
    }
	
	public AlignCmd(int direction) {
		super(direction);
		this.direction = direction;
		this.putValue(Action.NAME, Localizer.localize("GefBase", getName(direction)));
        this.putValue(Action.SMALL_ICON, getIcon(direction));
	}
	
	/**
	 * Aligns the selected figures, leaving out edges, to their common bounds.
	 */
	public void actionPerformed(ActionEvent e) {
		// The undo chain is started before the lock check, so every move below is undone as a
		// single step.
		UndoManager.getInstance().startChain();
		Editor ce = Globals.curEditor();
		SelectionManager sm = ce.getSelectionManager();
		if (sm.getLocked()) {
			Globals.showStatus("Cannot Modify Locked Objects");
			return;
		}

		// Edges are left out because they follow their end nodes rather than being aligned on
		// their own.
		List<Fig> figs = Algorithm.filter(sm.getFigs(), new NotPredicate<Fig>(new InstanceOfPredicate<FigEdge>(FigEdge.class)));
		int size = figs.size();
		if (size == 0) {
			return;
		}
		// Starts from a copy of the first figure's bounds and grows it by each other figure. For
		// example, bounds (0,0,10,10) and (20,5,10,10) give (0,0,30,15); with ALIGN_LEFTS both
		// figures then move to x = 0.
		Rectangle bounds = figs.get(0).getBounds();
		for (int i = 1; i < size; i++) {
			bounds.add(figs.get(i).getBounds());
		}
		for (int i = 0; i < size; i++) {
			Fig f = figs.get(i);
			f.align(bounds, direction, ce);
			// Ends each figure's move transaction so the new position is committed and redrawn.
			f.endTrans();
		}
	}	
}

/*
 * Spaces the selected figs evenly along one axis, either with equal gaps between their edges or
 * with equal steps between their centers. The request code picks the localized name at
 * construction and the method to run later; only 0, 1, 4 and 5 are handled. Each method sorts the
 * figs along its axis, keeps the outermost extent fixed, and places the figs in order, ending each
 * fig's change as it goes.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.presentation.FigComparators;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import org.tigris.gef.base.DistributeAction;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.undo.UndoManager;
import org.tigris.gef.util.Localizer;

public class DistributeCmd extends DistributeAction {

    /**
     * Kept here because actionPerformed dispatches on it.
     */
    private final int request;

    private static final long serialVersionUID = 6938007499135756762L;

    /**
     * Unions every fig's bounds, starting from the first fig. The list must be non-empty, which
     * actionPerformed checks before calling any distribute method.
     */
    private static Rectangle findBounds(List<Fig> figs) {
        Rectangle bounds = figs.get(0).getBounds();
        for (Fig f : figs) {
            bounds.add(f.getBounds());
        }
        return bounds;
    }

    /**
     * The summed heights are subtracted from the bounds height to get the space left for gaps.
     */
    private static int findTotalHeight(List<Fig> figs) {
        int total = 0;
        for (Fig fig : figs) {
            total += fig.getHeight();
        }
        return total;
    }

    /**
     * The summed widths are subtracted from the bounds width to get the space left for gaps.
     */
    private static int findTotalWidth(List<Fig> figs) {
        int total = 0;
        for (Fig fig : figs) {
            total += fig.getWidth();
        }
        return total;
    }

    /**
     * Maps a request code to its localization key; any other code yields an empty key.
     */
    private static String getName(int request) {
        switch (request) {
            case 0:
                return "DistributeHorizontalSpacing";
            case 1:
                return "DistributeHorizontalCenters";
            case 4:
                return "DistributeVerticalSpacing";
            case 5:
                return "DistributeVerticalCenters";
            default:
                return "";
        }
    }

    public DistributeCmd(int request) {
        super(request);
        this.request = request;
        putValue(NAME, Localizer.localize("GefBase", getName(request)));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The chain is started before the lock and selection checks, so the moves below belong to
        // one undo chain.
        UndoManager.getInstance().startChain();
        Editor ce = Globals.curEditor();
        SelectionManager sm = ce.getSelectionManager();
        // A locked selection only shows a status message and nothing moves.
        if (sm.getLocked()) {
            Globals.showStatus("Cannot Modify Locked Objects");
            return;
        }

        List<Fig> figs = sm.getFigs();
        // nothing to distribute without a selection
        if (figs.size() <= 0) {
            Globals.showStatus(Localizer.localize("GefBase",
                    "CannotDistributeWithoutSelectedObjects"));
            return;
        }

        switch (request) {
            case 0:
                distributeHorizontalSpacing(figs);
                break;
            case 1:
                distributeHorizontalCenters(figs);
                break;
            case 4:
                distributeVerticalSpacing(figs);
                break;
            case 5:
                distributeVerticalCenters(figs);
                break;
            default:
                // Codes without a distribute method are refused here, even though the constructor
                // accepted them.
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Example: sorted centers at x 10, 40 and 100 give a step of (100 - 10) / 2 = 45, so the
     * centers become 10, 55 and 100.
     */
    private void distributeHorizontalCenters(List<Fig> figs) {
        Collections.sort(figs, FigComparators.HORIZONTAL_CENTER);
        int leftMostCenter = figs.get(0).getCenter().x;
        int rightMostCenter = figs.get(figs.size() - 1).getCenter().x;

        float totalDistance = rightMostCenter - leftMostCenter;
        float distance = totalDistance / (figs.size() - 1);

        // Positions accumulate as floats and are truncated to int only when set, so rounding does
        // not build up from one fig to the next.
        float x = leftMostCenter;
        for (Fig fig : figs) {
            Point center = fig.getCenter();
            center.x = (int) x;
            fig.setCenter(center);

            x += distance;

            fig.endTrans();
        }
    }

    /**
     * Example: bounds at x 0 with width 300 and widths 50, 60 and 70 leave 120 for two gaps of 60.
     * The figs land at x 0, 110 and 230, and the last one still ends at 300.
     */
    private void distributeHorizontalSpacing(List<Fig> figs) {
        Collections.sort(figs, FigComparators.LEFT);
        Rectangle bounds = findBounds(figs);
        float totalWidth = findTotalWidth(figs);
        float gap = (bounds.width - totalWidth) / (figs.size() - 1);

        float x = bounds.x;
        for (Fig fig : figs) {
            fig.setLocation((int) x, fig.getY());

            x += (fig.getWidth() + gap);

            fig.endTrans();
        }
    }

    /**
     * Works like the horizontal centers version, using y and keeping each x.
     */
    private void distributeVerticalCenters(List<Fig> figs) {
        Collections.sort(figs, FigComparators.VERTICAL_CENTER);
        int topMostCenter = figs.get(0).getCenter().y;
        int bottomMostCenter = figs.get(figs.size() - 1).getCenter().y;

        float totalDistance = bottomMostCenter - topMostCenter;
        float distance = totalDistance / (figs.size() - 1);

        float y = topMostCenter;
        for (Fig fig : figs) {
            Point center = fig.getCenter();
            center.y = (int) y;
            fig.setCenter(center);

            y += distance;

            fig.endTrans();
        }
    }

    /**
     * Works like the horizontal spacing version, using heights and keeping each x.
     */
    private void distributeVerticalSpacing(List<Fig> figs) {
        Collections.sort(figs, FigComparators.TOP);
        Rectangle bounds = findBounds(figs);
        float totalHeight = findTotalHeight(figs);
        float gap = (bounds.height - totalHeight) / (figs.size() - 1);

        float y = bounds.y;
        for (Fig fig : figs) {
            fig.setLocation(fig.getX(), (int) y);

            y += (fig.getHeight() + gap);

            fig.endTrans();
        }
    }
}

/*
 * Reads a layout text file chosen by the user and places the network's node figures to match. Each
 * line whose first token is "node" gives a name, a centre x and y, a width and a height. The name
 * is looked up in the network and the values are scaled to figure pixels, then all node figures
 * are shifted vertically so the smallest top edge sits at y zero. done grows the drawing area to
 * fit the layer and repaints it; a cancelled file chooser yields a null layer, and nothing
 * happens.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Scanner;

import telvolin.graph.AbstractNode;
import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigNode;

/**
 * Loads the dot layout file. If no file is provided by user then it does
 * nothing
 */
public class LoadDotLayoutCmd extends Cmd<Layer, Void> {

	private static final long serialVersionUID = 753541558077592928L;
	// The last file loaded, offered to the file chooser next time.
	private static String lastFileName = null;
	// a conversion constant.
	private final static double LOCATION_SCALE = 45;
	private final static double SIZE_SCALE = 40;
	/**
	 * layer and model are filled in by doInBackground before any setBounds call, and
	 * normalizeVerticalPositions reuses them.
	 */
	private Layer layer = null;
	private BayesNetGraphModel model = null;

	public LoadDotLayoutCmd() {
		super("LoadDotLayout");
	}

	@Override
	protected Layer doInBackground() throws CmdException {
		String filename = FileChooserHelper.askForFile(getParentFrame(),
				lastFileName, false, null);
		if (filename != null) {
			try (InputStreamReader in = new InputStreamReader(
					new FileInputStream(filename), "UTF-8")) {
				// Any failure while opening or parsing is wrapped into a CmdException, including a
				// blank line or a non-numeric field on a node line. Nodes placed before the
				// failure keep their new bounds. The file is closed either way.
				BufferedReader reader = new BufferedReader(in);
				model = getEditor().getGraphModel();
				layer = getEditor().getLayerManager().getActiveLayer();
				String line;

				// only the "node" lines are used
				while ((line = reader.readLine()) != null) {
					Scanner s = new Scanner(line);
					String lineType = s.next();
					if (lineType.equals("node")) {
						String name = s.next();
						double x = s.nextDouble();
						double y = s.nextDouble();
						double w = s.nextDouble();
						double h = s.nextDouble();
						setBounds(name, x, y, w, h);
					}
				}

				// fit node into the visible portion of the graph
				normalizeVerticalPositions();

				// Recorded only after the whole file was read and positions were normalized.
				lastFileName = filename;
				return layer;
			} catch (Exception e) {
				throw new CmdException("Error Loading Dot Layout", e);
			}
		} else {
			return null;
		}
	}

	@Override
	protected void done(Layer layer) {
		if (layer == null) {
			return;
		}
		getEditor().findFrame().getGraphPane()
				.updateDrawingSizeToIncludeLayer(layer);
		layer.damageAll();
	}

	/**
	 * The tree frequently has some nodes at the negative coordinates. So we
	 * translate all the nodes so that they become visible.
	 */
	private void normalizeVerticalPositions() {
		int minY = Integer.MAX_VALUE;
		for (Object o : layer.getContents()) {
			if (o instanceof FigNode) {
				FigNode n = (FigNode) o;
				minY = Math.min(minY, n.getY());
			}
		}
		// Example: tops at -90 and 30 become 0 and 120. With no FigNode, minY stays
		// Integer.MAX_VALUE, but the second loop has nothing to move.
		int diff = -minY;
		for (Object o : layer.getContents()) {
			if (o instanceof FigNode) {
				FigNode n = (FigNode) o;
				n.setY(diff + n.getY());
			}
		}
	}

	private void setBounds(String varName, double x, double y, double w,
			double h) {

		// Names not found in the network are skipped silently.
		AbstractNode node = model.getNetwork().getNode(varName);
		if (node == null) {
			return;
		}
		Fig fig = layer.presentationFor(node);
		// Positions scale by LOCATION_SCALE and sizes by SIZE_SCALE, and y is negated, so a larger
		// file y places the node higher. Example: x 2, y 1, w 1.5 gives centre (90, -45) and width
		// 60.
		fig.setSize((int) (w * SIZE_SCALE), (int) (h * SIZE_SCALE));
		fig.setCenter(new Point((int) (x * LOCATION_SCALE),
				(int) (-y * LOCATION_SCALE)));

	}

}

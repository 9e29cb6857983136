package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.ExportGraphicsDialog;
import hk.zendeto.cse.lantern.ui.ExportGraphicsOptionDialog;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;
import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.sf.epsgraphics.ColorMode;
import net.sf.epsgraphics.EpsGraphics;

import org.tigris.gef.base.Layer;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.util.Localizer;

/**
 * Writes the diagram, all of its figures or only the selected ones, as a PNG image or an EPS
 * file of the chosen size. The file and options are asked with the export file chooser, or, for
 * the selection's popup menu, with the export option dialog (there the extension of the file
 * name picks the format, PNG unless it is .eps). The sizes offered are those of the figures
 * offered for export (the selected ones when there are any and they were exported last, or in
 * the popup menu); a size in pixels is the size written, a size in percent scales the figures
 * exported. The last choices are offered again.
 */
public class ExportGraphicsCmd extends Cmd<Void, Void> {

	private static final long serialVersionUID = -7770716221616758414L;

	/**
	 * Room left around the figures, so that thick lines are not cut.
	 */
	private static final int MARGIN = 8;

	private static String lastFileName = null;
	private static String lastExtension = ExportGraphicsDialog.PNG_EXTENSION;
	private static float lastHorizontalScale = 1;
	private static float lastVerticalScale = 1;
	private static boolean lastUsePercentage = false;
	private static boolean lastSelectedOnly = false;

	private final boolean useOptionDialog;

	// what getInput decides, for doInBackground
	private List<Fig> figs;
	private Rectangle bounds;
	private int width;
	private int height;
	private String extension;
	private String fileName;

	/**
	 * The command of the File menu, with the export file chooser.
	 */
	public ExportGraphicsCmd() {
		this(false);
	}

	/**
	 * @param useOptionDialog
	 *            true to ask with the export option dialog, the selected figures only being
	 *            ticked
	 */
	public ExportGraphicsCmd(boolean useOptionDialog) {
		super("ExportGraphics", IconCatalog.FILE_EXPORT_ICON);
		this.useOptionDialog = useOptionDialog;
	}

	@Override
	protected boolean getInput() {
		Layer layer = getActiveLayer();
		List<Fig> all = new ArrayList<Fig>();
		List<Fig> selected = new ArrayList<Fig>();
		SelectionManager sm = getEditor().getSelectionManager();
		for (Fig fig : layer.getContents()) {
			if (fig.isVisible()) {
				all.add(fig);
				if (sm.containsFig(fig)) {
					selected.add(fig);
				}
			}
		}
		if (all.isEmpty()) {
			throw new UnsupportedOperationException(Localizer.localize(
					"GefBase", "NoModel"));
		}
		// the sizes offered are those of what is offered for export
		boolean offerSelected = !selected.isEmpty()
				&& (useOptionDialog || lastSelectedOnly);
		Rectangle offered = findBounds(offerSelected ? selected : all);

		float horizontalScale;
		float verticalScale;
		boolean usePercentage;
		boolean selectedOnly;
		try {
			if (useOptionDialog) {
				ExportGraphicsOptionDialog dialog = new ExportGraphicsOptionDialog(
						Localizer.localize("GefBase", "ExportGraphics"));
				dialog.create();
				dialog.setScaleInformation(offered, lastHorizontalScale,
						lastVerticalScale, lastUsePercentage);
				dialog.setExportSelectedOnly(offerSelected);
				dialog.setFileName(lastFileName);
				if (!dialog.show() || dialog.getFileName().length() == 0) {
					return false;
				}
				fileName = dialog.getFileName();
				extension = fileName.toLowerCase().endsWith(
						"." + ExportGraphicsDialog.EPS_EXTENSION) ? ExportGraphicsDialog.EPS_EXTENSION
						: ExportGraphicsDialog.PNG_EXTENSION;
				horizontalScale = dialog.getHorizontalScale();
				verticalScale = dialog.getVerticalScale();
				usePercentage = dialog.usePercentage();
				selectedOnly = dialog.exportSelectedOnly();
			} else {
				ExportGraphicsDialog dialog = new ExportGraphicsDialog();
				dialog.setScaleInformation(offered, lastHorizontalScale,
						lastVerticalScale, lastUsePercentage);
				dialog.setExportSelectedOnly(offerSelected);
				dialog.setExtension(lastExtension);
				dialog.setFileName(lastFileName);
				if (dialog.showSaveDialog(getParentFrame()) != JFileChooser.APPROVE_OPTION) {
					return false;
				}
				fileName = dialog.getFileName();
				extension = dialog.getExtension();
				horizontalScale = dialog.getHorizontalScale();
				verticalScale = dialog.getVerticalScale();
				usePercentage = dialog.usePercentage();
				selectedOnly = dialog.exportSelectedOnly();
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(Localizer.localize("GefBase",
					"WrongIntputFormat"), e);
		}

		if (!fileName.toLowerCase().endsWith("." + extension)) {
			fileName = fileName + "." + extension;
		}
		File file = new File(fileName);
		if (file.exists()
				&& JOptionPane.showConfirmDialog(getParentFrame(), Localizer
						.localize("GefBase", "overwrite"), Localizer.localize(
						"GefBase", "ExportGraphics"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return false;
		}

		figs = selectedOnly ? selected : all;
		bounds = findBounds(figs);
		if (bounds == null) {
			throw new UnsupportedOperationException(Localizer.localize(
					"GefBase", "PleaseSelectSomeNodes"));
		}
		Rectangle typed = usePercentage ? bounds : offered;
		width = Math.max(1, Math.round(horizontalScale * typed.width));
		height = Math.max(1, Math.round(verticalScale * typed.height));

		lastFileName = fileName;
		lastExtension = extension;
		lastHorizontalScale = horizontalScale;
		lastVerticalScale = verticalScale;
		lastUsePercentage = usePercentage;
		if (!useOptionDialog) {
			lastSelectedOnly = selectedOnly;
		}
		if (file.getAbsoluteFile().getParent() != null) {
			FileChooserHelper.setLastDirectory(file.getAbsoluteFile().getParent());
		}
		return true;
	}

	@Override
	protected Void doInBackground() throws IOException {
		write(figs, bounds, width, height, extension, fileName);
		return null;
	}

	/**
	 * The bounds of the figures with a margin, or null when there are none.
	 */
	static Rectangle findBounds(List<Fig> figs) {
		Rectangle bounds = null;
		for (Fig fig : figs) {
			if (bounds == null) {
				bounds = fig.getBounds();
			} else {
				bounds.add(fig.getBounds());
			}
		}
		if (bounds != null) {
			bounds.grow(MARGIN, MARGIN);
		}
		return bounds;
	}

	/**
	 * Draws the figures, in the given order, from the bounds onto an image of the given size, and
	 * writes it as PNG or (for the "eps" extension) EPS.
	 */
	static void write(List<Fig> figs, Rectangle bounds, int width, int height,
			String extension, String fileName) throws IOException {
		if (ExportGraphicsDialog.EPS_EXTENSION.equals(extension)) {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(
					fileName));
			try {
				EpsGraphics g = new EpsGraphics(new File(fileName).getName(),
						out, 0, 0, width, height, ColorMode.COLOR_RGB);
				paint(g, figs, bounds, width, height);
				g.close();
			} finally {
				out.close();
			}
		} else {
			BufferedImage image = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			paint(g, figs, bounds, width, height);
			g.dispose();
			ImageIO.write(image, ExportGraphicsDialog.PNG_EXTENSION, new File(
					fileName));
		}
	}

	private static void paint(Graphics2D g, List<Fig> figs, Rectangle bounds,
			int width, int height) {
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.scale((double) width / bounds.width, (double) height / bounds.height);
		g.translate(-bounds.x, -bounds.y);
		for (Fig fig : figs) {
			fig.paint(g);
		}
	}
}

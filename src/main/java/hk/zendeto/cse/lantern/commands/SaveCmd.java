/*
 * Saves the current model, with the diagram properties of its figs, as a Bayes interchange format
 * file. A document without a file name is saved under a name asked for first, as Save As does.
 * The options chosen in the save dialog are kept in the editor for the next save.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.ui.EdgePropertiesHelper;
import hk.zendeto.cse.lantern.ui.NodePropertiesHelper;
import hk.zendeto.cse.lantern.ui.SaveModelDialog;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;
import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.latlab.io.DiagramProperties;
import org.latlab.io.bif.BifWriter;
import org.tigris.gef.util.Localizer;

/**
 * Command to save the current model to its file.
 */
public class SaveCmd extends Cmd<Void, Void> {

	private static final long serialVersionUID = -6960624413914930217L;

	/**
	 * How a model is written: the form of its probability tables, the decimal places of the
	 * probabilities (-1 for no restriction), and whether the diagram properties go with it.
	 */
	public static class SaveOptions {
		private boolean useTableFormat = true;
		private int precision = -1;
		private boolean saveProprietaryProperties = true;

		public boolean useTableFormat() {
			return useTableFormat;
		}

		public void setUseTableFormat(boolean use) {
			useTableFormat = use;
		}

		public int getPrecision() {
			return precision;
		}

		public void setPrecision(int precision) {
			this.precision = precision;
		}

		public boolean saveProprietaryProperties() {
			return saveProprietaryProperties;
		}

		public void setSaveProprietaryProperties(boolean save) {
			saveProprietaryProperties = save;
		}
	}

	public SaveCmd() {
		this("FileSave", IconCatalog.FILE_SAVE_ICON);
	}

	protected SaveCmd(String name, ImageIcon icon) {
		super(name, icon);
	}

	@Override
	public void doIt() {
		String name = getEditor().getFileName();
		if (name == null) {
			name = askFileName();
		}

		if (name != null) {
			save(name);
		}
	}

	/**
	 * Asks for the file to save to, with the save options, which are kept when a file is chosen.
	 * A name without an extension gets ".bif".
	 * 
	 * @return the file name, or null if the user cancelled
	 */
	protected String askFileName() {
		SaveOptions options = getEditor().saveOptions();
		SaveModelDialog dialog = new SaveModelDialog();
		dialog.setUseTableFormat(options.useTableFormat());
		dialog.setPrecision(options.getPrecision());
		dialog.setSaveProprietaryProperties(options.saveProprietaryProperties());

		String name = FileChooserHelper.askForFile(getParentFrame(), dialog,
				getEditor().getFileName(), true);
		if (name == null) {
			return null;
		}

		options.setUseTableFormat(dialog.useTableFormat());
		options.setPrecision(dialog.getPrecision());
		options.setSaveProprietaryProperties(dialog.saveProprietaryProperties());

		if (new File(name).getName().indexOf('.') < 0) {
			name += ".bif";
		}

		if (new File(name).exists()
				&& JOptionPane.showConfirmDialog(getParentFrame(), Localizer
						.localize("GefBase", "overwrite"), Localizer.localize(
						"GefBase", "saveAs"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return null;
		}

		return name;
	}

	/**
	 * Writes the model to the file and makes it the document's file name.
	 */
	protected void save(String name) {
		Editor editor = getEditor();
		SaveOptions options = editor.saveOptions();

		DiagramProperties properties = null;
		if (options.saveProprietaryProperties()) {
			properties = new DiagramProperties();
			NodePropertiesHelper.collectNodeProperties(editor, properties);
			EdgePropertiesHelper.collectEdgeProperties(editor, properties);
		}

		try {
			BifWriter writer = new BifWriter(new FileOutputStream(name),
					options.useTableFormat(), options.getPrecision());
			writer.write(editor.getGraphModel().getNetwork(), properties);
		} catch (IOException e) {
			showException(Localizer.localize("GefBase", "Error"), e);
			return;
		}

		editor.setFileName(name);
		getParentFrame().updateTitle();
	}
}

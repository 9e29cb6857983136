package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.data.io.FormatCatalog;
import hk.zendeto.cse.lantern.ui.DataConversionDialog;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;

/**
 * Converts a data file to another format: the data read from the input file are written to the
 * output file, each file in the format of its extension.
 */
public class ConvertDataCmd extends
		CmdWithDialog<DataConversionDialog, Boolean, Void> {

	private static final long serialVersionUID = -5081874152367129606L;

	private String inputFile = "";
	private String outputFile = "";

	public ConvertDataCmd() {
		super("ConvertData", new DataConversionDialog());
		putValue(SMALL_ICON, IconCatalog.CONVERT_DATA_ICON);
	}

	@Override
	protected void updateDialog(boolean toDialog) {
		if (toDialog) {
			getDialog().setInputFile(inputFile);
			getDialog().setOutputFile(outputFile);
		} else {
			inputFile = getDialog().getInputFile();
			outputFile = getDialog().getOutputFile();
		}
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		FormatCatalog.convert(inputFile, outputFile);
		return true;
	}
}

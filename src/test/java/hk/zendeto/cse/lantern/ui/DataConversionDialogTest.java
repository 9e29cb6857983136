package hk.zendeto.cse.lantern.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;

import org.junit.Test;

public class DataConversionDialogTest {
	/**
	 * With the default-name box unchecked, the output file chosen stays when another input file
	 * is chosen.
	 */
	@Test
	public void keepsTheChosenOutputFileWhenTheBoxIsUnchecked() {
		DataConversionDialog dialog = new DataConversionDialog();
		for (Component component : ((Container) dialog.createContent()).getComponents()) {
			if (component instanceof JCheckBox) {
				((JCheckBox) component).doClick();
			}
		}
		dialog.setInputFile("/data/a.csv");
		dialog.setOutputFile("/data/chosen.txt");
		dialog.setInputFile("/data/b.csv");
		assertEquals("/data/chosen.txt", dialog.getOutputFile());
	}
}

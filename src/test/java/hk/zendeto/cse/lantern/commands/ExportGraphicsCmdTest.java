/*
 * Exports the figures of Diagram.tree() to PNG and to EPS at 300 by 120 and checks the size each
 * file records.
 */
package hk.zendeto.cse.lantern.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import hk.zendeto.cse.lantern.Diagram;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tigris.gef.presentation.Fig;

public class ExportGraphicsCmdTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesPngAndEpsOfTheFigures() throws Exception {
		List<Fig> figs = new Diagram(Diagram.tree()).layer().getContents();
		// One set of bounds covering all figures, used for both writes.
		Rectangle bounds = ExportGraphicsCmd.findBounds(figs);

		File png = new File(folder.getRoot(), "tree.png");
		ExportGraphicsCmd.write(figs, bounds, 300, 120, "png", png.getPath());
		BufferedImage image = ImageIO.read(png);
		assertEquals(300, image.getWidth());
		assertEquals(120, image.getHeight());

		File eps = new File(folder.getRoot(), "tree.eps");
		ExportGraphicsCmd.write(figs, bounds, 300, 120, "eps", eps.getPath());
		// ISO-8859-1 maps each byte to one char, so the PostScript header reads as text whatever
		// bytes follow.
		String text = new String(Files.readAllBytes(eps.toPath()), "ISO-8859-1");
		assertTrue(text.startsWith("%!PS-Adobe"));
		// The bounding box carries the requested width and height.
		assertTrue(text.contains("%%BoundingBox: 0 0 300 120"));
	}
}

package hk.zendeto.cse.lantern.ui;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes a chart to a file as an image of the given size. As for the other export files, a
 * failure to write is only printed.
 */
public class ExportUtils
{
	public static void exportAsPng(JFreeChart chart, String file, int width,
			int height)
	{
		try {
			ChartUtilities.saveChartAsPNG(new File(file), chart, width, height);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One page of exactly the chart's size, with the chart drawn as vector graphics. Text is drawn
	 * as outlines, so labels in any language keep their glyphs.
	 */
	public static void exportAsPdf(JFreeChart chart, String file, int width,
			int height)
	{
		Document document = new Document(new Rectangle(width, height), 0, 0, 0, 0);
		try {
			PdfWriter writer =
					PdfWriter.getInstance(document, new FileOutputStream(file));
			document.open();

			PdfContentByte content = writer.getDirectContent();
			PdfTemplate template = content.createTemplate(width, height);
			Graphics2D g2 = template.createGraphicsShapes(width, height);
			chart.draw(g2, new Rectangle2D.Double(0, 0, width, height));
			g2.dispose();
			content.addTemplate(template, 0, 0);
		}
		catch (DocumentException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (document.isOpen()) {
				document.close();
			}
		}
	}
}

package hk.zendeto.cse.lantern.ui;

import java.text.NumberFormat;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.latlab.util.Variable;
import org.tigris.gef.util.Localizer;

/**
 * Builds the information curves of an analysis: along the manifests in the given order, the
 * pairwise MI of each manifest and the cumulative MI of it and all manifests before it, both as a
 * share of the total MI.
 */
public class InfoCurveChartFactory
{
	public static JFreeChart createChart(List<Variable> manifests,
			List<Double> pmiSeq, List<Double> cmiSeq, double tmi)
	{
		String pmi = Localizer.localize("GefBase", "Pmi");
		String cmi = Localizer.localize("GefBase", "Cmi");

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		double max = 1.0;
		for (int i = 0; i < manifests.size(); ++i) {
			String name = manifests.get(i).getName();
			// A total MI of zero (no manifest to consider) draws the curves at zero.
			double pmiShare = tmi > 0 ? pmiSeq.get(i) / tmi : 0;
			double cmiShare = tmi > 0 ? cmiSeq.get(i) / tmi : 0;
			dataset.addValue(pmiShare, pmi, name);
			dataset.addValue(cmiShare, cmi, name);
			max = Math.max(max, Math.max(pmiShare, cmiShare));
		}

		JFreeChart chart = ChartFactory.createLineChart(null,
				Localizer.localize("GefBase", "Manifest"),
				Localizer.localize("GefBase", "MiPercent"), dataset,
				PlotOrientation.VERTICAL, true, false, false);

		CategoryPlot plot = chart.getCategoryPlot();
		((LineAndShapeRenderer) plot.getRenderer()).setBaseShapesVisible(true);
		plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);

		NumberAxis axis = (NumberAxis) plot.getRangeAxis();
		axis.setNumberFormatOverride(NumberFormat.getPercentInstance());
		axis.setRange(0.0, max * 1.05);

		return chart;
	}
}

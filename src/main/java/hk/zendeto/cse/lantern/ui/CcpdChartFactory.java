package hk.zendeto.cse.lantern.ui;

import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.latlab.util.Function;
import org.latlab.util.Variable;
import org.tigris.gef.util.Localizer;

/**
 * Builds the chart of the class-conditional distributions of one latent state: one bar per
 * manifest, split into that manifest's states in proportion to their probabilities.
 */
public class CcpdChartFactory
{
	/**
	 * Each function is P(X | latent state) over the single manifest X.
	 */
	public static JFreeChart createChart(List<Function> ccpds)
	{
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (Function ccpd : ccpds) {
			Variable manifest = ccpd.getVariables().get(0);
			double[] cells = ccpd.getCells();
			// The series are the state names, so manifests with the same states share colours.
			for (int i = 0; i < cells.length; ++i) {
				dataset.addValue(cells[i], manifest.getStates().get(i),
						manifest.getName());
			}
		}

		JFreeChart chart = ChartFactory.createStackedBarChart(null,
				Localizer.localize("GefBase", "Manifest"),
				Localizer.localize("GefBase", "Probability"), dataset,
				PlotOrientation.HORIZONTAL, true, false, false);
		chart.getCategoryPlot().getRangeAxis().setRange(0.0, 1.0);

		return chart;
	}
}

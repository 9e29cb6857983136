/*
 * Checks the LaTeX that BarDiagramGenerator writes for the Y -> X network when Y is the
 * conditional node. The output is one figure holding a two-column tabular, with one stacked bar
 * diagram of X for each state of Y, and the diagrams are separated by &. The expected text fills
 * one template per state.
 */
package hk.zendeto.cse.lantern.tools;

import static org.junit.Assert.assertEquals;
import hk.zendeto.cse.lantern.Diagram;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;

public class BarDiagramGeneratorTest {
	/**
	 * On {@link Diagram#yx()}: one figure for Y, one stacked bar of X for each state of Y, in
	 * percent.
	 */
	@Test
	public void writesOneDiagramPerConditionalState() {
		BayesNet net = Diagram.yx();
		BarDiagramGenerator generator = new BarDiagramGenerator();
		generator.setGenerateStub(false);
		generator.setBarWidth(8);
		generator.setXUnit("1mm");
		ArrayList<BeliefNode> conditional = new ArrayList<BeliefNode>(Arrays.asList(net
				.getNodeByName("Y")));
		// The first two %s slots take X's two percentages and the third takes Y's state; the bar
		// width 8 and unit 1mm set above appear in \bardiagrambegin.
		String diagram = "\\renewcommand{\\betweenticks}{25}\n"
				+ "\\renewcommand{\\shownumbers}{0}\n"
				+ "\\bardiagrambegin{15}{100}{1cm}{8}{15}{1mm}{0.02cm}\n"
				+ "\\definecolorseries{barcolor}{gray}{last}[gray]{0.0}[gray]{1.0}\n"
				+ "\\drawlevellines\n"
				+ "\\resetcolorseries[2]{barcolor}\n"
				+ "\\baritem{\\tiny X}{%s}{barcolor!!+}\n"
				+ "\\subtopbaritem{}{%s}{barcolor!!+}\n"
				+ "\\bardiagramend{Y=%s}{}\n\n";
		// For Y = s0, X's states get 10% and 90%; for Y = s1 they get 80% and 20%.
		String expected = "\\begin{figure}\n\\begin{tabular}{cc}\n"
				+ String.format(diagram, "10.000000", "90.000000", "s0") + "&\n"
				+ String.format(diagram, "80.000000", "20.000000", "s1")
				+ "\\end{tabular}\n\\end{figure}\n";
		String text = generator.generate(net, conditional);
		// Platform line separators are mapped to \n so the comparison holds on any OS.
		assertEquals(expected, text.replace(System.getProperty("line.separator"), "\n"));
		// Naming X explicitly in a third list gives the same text as leaving it out.
		assertEquals(text, generator.generate(net, conditional,
				new ArrayList<BeliefNode>(Arrays.asList(net.getNodeByName("X")))));
	}
}

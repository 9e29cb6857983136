package hk.zendeto.cse.lantern.tools;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.util.Function;
import org.latlab.util.Variable;

public class BarDiagramGeneratorTest {
	/**
	 * A -> B with P(B = b0 | A) = (0.9, 0.2): one figure for A, one stacked bar of B for each
	 * state of A, in percent.
	 */
	@Test
	public void writesOneDiagramPerConditionalState() {
		Variable a = new Variable("A", Arrays.asList("a0", "a1"));
		Variable b = new Variable("B", Arrays.asList("b0", "b1"));
		BayesNet net = new BayesNet();
		BeliefNode aNode = net.addNode(a);
		BeliefNode bNode = net.addNode(b);
		net.addEdge(bNode, aNode);
		Function cpt = Function.createFunction(Arrays.asList(a, b));
		System.arraycopy(new double[] { 0.9, 0.1, 0.2, 0.8 }, 0, cpt.getCells(), 0, 4);
		bNode.setCpt(cpt);

		BarDiagramGenerator generator = new BarDiagramGenerator();
		generator.setGenerateStub(false);
		generator.setBarWidth(8);
		generator.setXUnit("1mm");
		ArrayList<BeliefNode> conditional = new ArrayList<BeliefNode>(Arrays.asList(aNode));
		String diagram = "\\renewcommand{\\betweenticks}{25}\n"
				+ "\\renewcommand{\\shownumbers}{0}\n"
				+ "\\bardiagrambegin{15}{100}{1cm}{8}{15}{1mm}{0.02cm}\n"
				+ "\\definecolorseries{barcolor}{gray}{last}[gray]{0.0}[gray]{1.0}\n"
				+ "\\drawlevellines\n"
				+ "\\resetcolorseries[2]{barcolor}\n"
				+ "\\baritem{\\tiny B}{%s}{barcolor!!+}\n"
				+ "\\subtopbaritem{}{%s}{barcolor!!+}\n"
				+ "\\bardiagramend{A=%s}{}\n\n";
		String expected = "\\begin{figure}\n\\begin{tabular}{cc}\n"
				+ String.format(diagram, "90.000000", "10.000000", "a0") + "&\n"
				+ String.format(diagram, "20.000000", "80.000000", "a1")
				+ "\\end{tabular}\n\\end{figure}\n";
		String text = generator.generate(net, conditional);
		assertEquals(expected, text.replace(System.getProperty("line.separator"), "\n"));
		assertEquals(text, generator.generate(net, conditional,
				new ArrayList<BeliefNode>(Arrays.asList(bNode))));
	}
}

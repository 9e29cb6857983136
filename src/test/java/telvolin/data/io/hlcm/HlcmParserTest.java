package telvolin.data.io.hlcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;

import org.junit.Test;
import org.latlab.util.DataSet;
import org.latlab.util.Variable;

import telvolin.data.MixedDataSet;
import telvolin.util.DiscreteVariable;

public class HlcmParserTest {
	/**
	 * The text that the diagram's data set saves (as the TELVOLIN learner converts it) parses
	 * into the same variables, cases and weights, -1 becoming a missing value.
	 */
	@Test
	public void readsWhatDataSetSaves() throws Exception {
		Variable cold = new Variable("v01四肢怕冷", Arrays.asList("无", "有"));
		Variable level = new Variable("v02level", Arrays.asList("low", "mid", "high"));
		DataSet data = new DataSet(new Variable[] { cold, level });
		data.addDataCase(new int[] { 1, 2 }, 7);
		data.addDataCase(new int[] { 0, -1 }, 2.5);

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		data.save(new PrintWriter(new OutputStreamWriter(output, "UTF-8")));
		MixedDataSet parsed = new HlcmParser(new ByteArrayInputStream(output.toByteArray())).parse();

		assertEquals(2, parsed.variables().size());
		for (int i = 0; i < 2; i++) {
			DiscreteVariable variable = (DiscreteVariable) parsed.variables().get(i);
			assertEquals(data.getVariables()[i].getName(), variable.getName());
			assertEquals(data.getVariables()[i].getStates(), variable.getStates());
		}
		assertEquals(data.getData().size(), parsed.size());
		for (int i = 0; i < parsed.size(); i++) {
			DataSet.DataCase expected = data.getData().get(i);
			assertArrayEquals(expected.getStates(), parsed.get(i).intValues());
			assertEquals(expected.getWeight(), parsed.get(i).weight(), 0);
		}
		assertEquals(9.5, parsed.totalWeight(), 0);
	}
}

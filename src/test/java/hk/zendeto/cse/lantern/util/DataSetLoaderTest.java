/*
 * Checks that DataSetLoader reads the same sample data from a CSV file, a text file and a
 * GB2312-encoded CSV. Each must give a total weight of 4574 and the same first two variable names.
 * The paths are relative to the working directory.
 */
package hk.zendeto.cse.lantern.util;

import java.nio.charset.Charset;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.latlab.util.DataSet;

public class DataSetLoaderTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void loadCold40Csv() throws Exception {
		DataSet data = DataSetLoader.load("examples/data/cold40.csv");
		Assert.assertNotNull(data);
		// A delta of 0 requires the weight to match exactly.
		Assert.assertEquals(4574.0, data.getTotalWeight(), 0);
		Assert.assertEquals("v01四肢怕冷", data.getVariables()[0].getName());
		Assert.assertEquals("v02身冷畏寒", data.getVariables()[1].getName());
	}

	@Test
	public void loadCold40Hlcm() throws Exception {
		DataSet data = DataSetLoader.load("examples/data/cold40.txt");
		Assert.assertNotNull(data);
		Assert.assertEquals(4574.0, data.getTotalWeight(), 0);
		Assert.assertEquals("v01四肢怕冷", data.getVariables()[0].getName());
		Assert.assertEquals("v02身冷畏寒", data.getVariables()[1].getName());
	}

  @Test
  public void loadCold40CsvGb2312() throws Exception {
    // Same expectations as the CSV test, so the Chinese names must come out identical even though
    // the file encoding differs.
    DataSet data = DataSetLoader.load("examples/data/cold40-gb2312.csv");
    Assert.assertNotNull(data);
    Assert.assertEquals(4574.0, data.getTotalWeight(), 0);
    Assert.assertEquals("v01四肢怕冷", data.getVariables()[0].getName());
    Assert.assertEquals("v02身冷畏寒", data.getVariables()[1].getName());
  }
  
	@Test
	public void testCharset() {
		// Charset.forName throws if the runtime lacks Big5, which fails the test before the
		// assertion runs.
		Charset big5 = Charset.forName("Big5");
		Assert.assertNotNull(big5);
	}
}

package hk.zendeto.cse.lantern.data.io;

import hk.zendeto.cse.lantern.util.DataSetLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.latlab.util.DataSet;
import org.latlab.util.Variable;

import com.csvreader.CsvWriter;

/**
 * The data file formats that can be read (by {@link DataSetLoader}) and written: CSV, ARFF and
 * the HLCM text format. A file is taken to be in the format of its extension; a file with any
 * other extension is read and written in the HLCM text format, as {@link DataSetLoader} does.
 */
public class FormatCatalog {

	/**
	 * A data file format. Formats are compared by identity.
	 */
	public static abstract class Format {
		/**
		 * The extension of its files, with the dot, such as ".csv".
		 */
		public final String extension;

		/**
		 * What is appended to the name of a file whose extension is not known, to name a file of
		 * this format.
		 */
		public final String suffix;

		/**
		 * Accepts the files of this format, and directories.
		 */
		public final FileFilter filter;

		private final String description;

		private Format(String description, String extension) {
			this.description = description;
			this.extension = extension;
			this.suffix = extension;
			this.filter = new FileNameExtensionFilter(description + " (*" + extension + ")",
					extension.substring(1));
		}

		/**
		 * Writes the data to the file, in UTF-8.
		 */
		public void write(DataSet data, String file) throws IOException {
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(
					file), "UTF-8"));
			try {
				write(data, file, writer);
			} finally {
				writer.close();
			}
			if (writer.checkError()) {
				throw new IOException("Cannot write " + file);
			}
		}

		protected abstract void write(DataSet data, String file, PrintWriter writer)
				throws IOException;

		@Override
		public String toString() {
			return description;
		}
	}

	/**
	 * Comma separated values: a header row of the variable names, then one row of state names per
	 * case (a case of weight w is written round(w) times), ? for a missing value.
	 */
	public static final Format CSV = new Format("CSV", ".csv") {
		protected void write(DataSet data, String file, PrintWriter writer) throws IOException {
			CsvWriter csv = new CsvWriter(writer, ',');
			Variable[] variables = data.getVariables();
			for (Variable variable : variables) {
				csv.write(variable.getName());
			}
			csv.endRecord();
			for (DataSet.DataCase datum : data.getData()) {
				for (long n = Math.round(datum.getWeight()); n > 0; n--) {
					for (int i = 0; i < variables.length; i++) {
						int state = datum.getStates()[i];
						csv.write(state < 0 ? "?" : variables[i].getStates().get(state));
					}
					csv.endRecord();
				}
			}
			csv.flush();
		}
	};

	/**
	 * Weka's attribute-relation file format: every variable a nominal attribute with its states,
	 * then one row per case (a case of weight w is written round(w) times), ? for a missing value.
	 */
	public static final Format ARFF = new Format("ARFF", ".arff") {
		protected void write(DataSet data, String file, PrintWriter writer) {
			String name = new File(file).getName();
			writer.println("@relation "
					+ quote(name.substring(0, name.length() - extension.length())));
			writer.println();
			Variable[] variables = data.getVariables();
			for (Variable variable : variables) {
				StringBuilder line = new StringBuilder("@attribute ").append(
						quote(variable.getName())).append(" {");
				for (int i = 0; i < variable.getCardinality(); i++) {
					line.append(i == 0 ? "" : ",").append(quote(variable.getStates().get(i)));
				}
				writer.println(line.append('}'));
			}
			writer.println();
			writer.println("@data");
			for (DataSet.DataCase datum : data.getData()) {
				StringBuilder line = new StringBuilder();
				for (int i = 0; i < variables.length; i++) {
					int state = datum.getStates()[i];
					line.append(i == 0 ? "" : ",").append(
							state < 0 ? "?" : quote(variables[i].getStates().get(state)));
				}
				for (long n = Math.round(datum.getWeight()); n > 0; n--) {
					writer.println(line);
				}
			}
		}

		private String quote(String text) {
			return text.matches("[^\\s,'\"{}%?]+") ? text : "'" + text + "'";
		}
	};

	/**
	 * The HLCM text format of {@link DataSet#save(PrintWriter)}: the distinct cases with their
	 * weights.
	 */
	public static final Format HLCM = new Format("HLCM", ".txt") {
		protected void write(DataSet data, String file, PrintWriter writer) {
			data.save(writer);
		}
	};

	public static final List<Format> INPUT_FORMATS = Collections.unmodifiableList(Arrays
			.asList(CSV, ARFF, HLCM));

	/**
	 * The HLCM text format comes first: it is the default output.
	 */
	public static final List<Format> OUTPUT_FORMATS = Collections.unmodifiableList(Arrays
			.asList(HLCM, CSV, ARFF));

	/**
	 * The input format of the file's extension, or null if it has none of them.
	 */
	public static Format getInputFormat(String fileName) {
		return find(INPUT_FORMATS, fileName);
	}

	/**
	 * The output format of the file's extension, or null if it has none of them.
	 */
	public static Format getOutputFormat(String fileName) {
		return find(OUTPUT_FORMATS, fileName);
	}

	/**
	 * The file filters of the formats, in their order.
	 */
	public static List<FileFilter> getFilters(List<Format> formats) {
		List<FileFilter> filters = new ArrayList<FileFilter>(formats.size());
		for (Format format : formats) {
			filters.add(format.filter);
		}
		return filters;
	}

	private static Format find(List<Format> formats, String fileName) {
		for (Format format : formats) {
			if (fileName != null && fileName.toLowerCase(Locale.ROOT).endsWith(format.extension)) {
				return format;
			}
		}
		return null;
	}

	/**
	 * Writes the data in the format of the file's extension, in the HLCM text format if it has
	 * none of them.
	 */
	public static void save(DataSet data, String file) throws IOException {
		Format format = getOutputFormat(file);
		(format == null ? HLCM : format).write(data, file);
	}

	/**
	 * Reads a data file and writes its data to another, each in the format of its extension.
	 */
	public static void convert(String input, String output) throws IOException {
		save(DataSetLoader.load(input), output);
	}
}

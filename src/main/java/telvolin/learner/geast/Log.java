package telvolin.learner.geast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import telvolin.data.MixedDataSet;
import telvolin.io.bif.BifWriter;
import telvolin.util.Variable;

/**
 * The XML log of a learning run, written to a file in the output directory; the models it records
 * are written beside it as BIF files. A log without a directory writes nothing. The methods may be
 * called from several threads.
 */
public class Log {
    public static final DateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String DEFAULT_NAME = "log.xml";

    private final File directory;
    private final String name;
    private final Set<String> usedFiles = new HashSet<String>();

    private PrintWriter writer;
    private Date startTime;
    private int depth = 0;

    /**
     * @param outputDirectory
     *            the directory of the log and of its model files (made if missing); null for a log
     *            that writes nothing
     * @param name
     *            the name of the log file; null for "log.xml"
     */
    public Log(String outputDirectory, String name) {
        this.directory = outputDirectory == null ? null : new File(outputDirectory);
        this.name = name == null ? DEFAULT_NAME : name;
    }

    /**
     * Notes the start time and opens the log file. Writing before this starts the log too.
     */
    public synchronized void start() {
        if (writer != null) {
            return;
        }
        startTime = new Date();
        if (directory == null) {
            writer = new PrintWriter(new Writer() {
                @Override
                public void write(char[] buffer, int offset, int length) {
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
            return;
        }
        try {
            directory.mkdirs();
            writer = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(new File(directory, name)), "UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException("The log could not be opened in " + directory, e);
        }
        writer.println("<?xml version='1.0' encoding='UTF-8'?>");
    }

    public synchronized Date startTime() {
        return startTime;
    }

    /**
     * The writer of the log file, for elements written by others.
     */
    public synchronized PrintWriter writer() {
        start();
        return writer;
    }

    public synchronized void writeStartTag(String element, String attributes) {
        writeTag(element, attributes, false);
        depth++;
    }

    public synchronized void writeEndTag(String element) {
        start();
        depth = Math.max(0, depth - 1);
        indent();
        writer.println("</" + element + ">");
        writer.flush();
    }

    /**
     * Writes a tag with the attributes (may be null), closed as an empty element or left open.
     */
    public synchronized void writeTag(String element, String attributes, boolean close) {
        start();
        indent();
        writer.print("<" + element);
        if (attributes != null && attributes.length() > 0) {
            writer.print(" " + attributes);
        }
        writer.println(close ? "/>" : ">");
        writer.flush();
    }

    /**
     * Describes the data: its variables, instances and total weight.
     */
    public synchronized void writeDataElement(MixedDataSet data) {
        writeTag("data", String.format("variables='%s' instances='%d' weight='%s'",
                escape(Variable.getName(data.variables(), ",")), data.size(), data.totalWeight()), true);
    }

    public void writeElementWithEstimationToFile(String element, IModelWithScore estimation,
            String fileName, boolean writeFile) {
        writeElementWithEstimationToFile(element, null, estimation, fileName, writeFile);
    }

    /**
     * Writes an element with the scores of the estimation and, if asked, its model as a BIF file
     * of that name (with a number added when the name was used before in this log).
     */
    public void writeElementWithEstimationToFile(String element, String attributes,
            IModelWithScore estimation, String fileName, boolean writeFile) {
        String file = null;
        if (writeFile && directory != null) {
            file = reserve(fileName);
            try {
                directory.mkdirs();
                BifWriter.write(new FileOutputStream(new File(directory, file)), estimation);
            } catch (IOException e) {
                throw new UncheckedIOException("The model " + file + " could not be written", e);
            }
        }
        StringBuilder text = new StringBuilder();
        if (attributes != null && attributes.length() > 0) {
            text.append(attributes).append(' ');
        }
        text.append(String.format("loglikelihood='%s' bic='%s' aic='%s' dimension='%d' latents='%d'",
                estimation.loglikelihood(), estimation.BicScore(), estimation.AicScore(),
                estimation.model().computeDimension(), estimation.model().getInternalNodes().size()));
        if (file != null) {
            text.append(String.format(" file='%s'", escape(file)));
        }
        writeTag(element, text.toString(), true);
    }

    private synchronized String reserve(String fileName) {
        String file = fileName + ".bif";
        for (int i = 1; !usedFiles.add(file); i++) {
            file = String.format("%s-%d.bif", fileName, i);
        }
        return file;
    }

    public synchronized void close() {
        if (writer != null) {
            writer.close();
        }
    }

    private void indent() {
        for (int i = 0; i < depth; i++) {
            writer.print("  ");
        }
    }

    /**
     * Escapes text for an attribute value in single quotes.
     */
    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
    }
}

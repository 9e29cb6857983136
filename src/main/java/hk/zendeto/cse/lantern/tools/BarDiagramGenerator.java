/*
 * Writes LaTeX source that draws bar diagrams of a Bayesian network's beliefs. For each
 * conditional node it opens a figure with one table column per state. For each state it sets that
 * state as evidence, propagates, and writes one stacked bar per query node showing that node's
 * marginal probabilities in percent. Layout values are set through the setters and read while
 * writing. The generated text can be wrapped in a minimal article document.
 */
package hk.zendeto.cse.lantern.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.reasoner.CliqueTreePropagation;
import telvolin.util.Caster;
import telvolin.util.CollectionConverter;
import org.latlab.util.Function;
import org.latlab.util.Variable;

public class BarDiagramGenerator {

    private final static int HEIGHT = 100;
    private final static String colorName = "barcolor";

    private int barSeparation = 15;
    private int barWidth = 10;
    private int betweenTicks = 25;
    private String bottomHeight = "1cm";
    private boolean generateStub = true;
    private String xUnit = "0.035cm";
    private String yUnit = "0.02cm";

    public String generate(
        BayesNet model,
        ArrayList<BeliefNode> conditionalNodes)
    {
        // Output is gathered in memory and returned as a string after the writer is closed, which
        // flushes it.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(stream);

        if (generateStub) {
            generateStubStart(writer);
        }

        // One propagation object serves every conditional node; each diagram sets its own evidence
        // and propagates again before any beliefs are read.
        CliqueTreePropagation ctp = new CliqueTreePropagation(model);

        for (BeliefNode node : conditionalNodes) {
            // In this overload, each conditional node's own children supply the bars.
            ArrayList<BeliefNode> children =
                CollectionConverter.toArrayList(
                    node.getChildren(),
                    new Caster<BeliefNode>());
            generate(writer, ctp, node, children);
        }

        if (generateStub) {
            generateStubEnd(writer);
        }

        writer.close();

        return stream.toString();
    }

    public String generate(
        BayesNet model,
        ArrayList<BeliefNode> conditionalNodes,
        ArrayList<BeliefNode> queryNodes)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(stream);

        if (generateStub) {
            generateStubStart(writer);
        }

        CliqueTreePropagation ctp = new CliqueTreePropagation(model);

        for (BeliefNode node : conditionalNodes) {
            generate(writer, ctp, node, queryNodes);
        }

        if (generateStub) {
            generateStubEnd(writer);
        }

        writer.close();

        return stream.toString();
    }

    private void generate(
        PrintWriter writer,
        CliqueTreePropagation ctp,
        BeliefNode conditionalNode,
        ArrayList<BeliefNode> queryNodes)
    {
        Variable conditionalVariable = conditionalNode.getVariable();
        int numberOfStates = conditionalVariable.getCardinality();

        generateFigureStart(writer, numberOfStates);

        for (int state = 0; state < numberOfStates; ++state) {
            generateDiagram(
                writer,
                ctp,
                conditionalVariable,
                state,
                queryNodes);

            // Diagrams are separated by "&" only, so 3 states give three cells that match the
            // "ccc" column spec written by generateFigureStart.
            if (state != numberOfStates - 1) {
                writer.println("&");
            }
        }

        generateFigureEnd(writer);
    }

    private void generateBar(
        PrintWriter writer,
        CliqueTreePropagation ctp,
        BeliefNode queryNode)
    {
        Variable queryVariable = queryNode.getVariable();

        // The colour series is reset for each bar with one step per state, and each "!!+" item
        // advances it, so stacked states get different grays.
        writer.format("\\resetcolorseries[%d]{%s}\n", queryVariable
            .getCardinality(), colorName);

        Function prob = ctp.computeBelief(queryNode.getVariable());
        ArrayList<Variable> variableList = new ArrayList<Variable>(1);
        variableList.add(queryVariable);
        // The list holds only the query variable, so cells come out one per state of that
        // variable.
        double[] cells = prob.getCells(variableList);

        for (int i = 0; i < cells.length; ++i) {
            // The first state starts the bar and carries the variable name as its label, and later
            // states are stacked on top. For example, beliefs 0.2 and 0.8 are written as 20.000000
            // and 80.000000.
            if (i == 0) {
                writer.format("\\baritem{\\tiny %s}{%f}{%s!!+}\n", queryVariable
                    .getName(), cells[i] * 100.0, colorName);
            }
            else {
                writer.format("\\subtopbaritem{}{%f}{%s!!+}\n", cells[i] * 100.0, colorName);
            }
        }

    }

    private void generateDiagram(
        PrintWriter writer,
        CliqueTreePropagation ctp,
        Variable conditionalVariable,
        int state,
        ArrayList<BeliefNode> queryNodes)
    {
        // The conditional variable is fixed to this state index, so every bar in this diagram
        // shows beliefs given that state.
        ctp.setEvidence(new Variable[] {conditionalVariable}, new int[] {state});
        ctp.propagate();

        generateDiagramBegin(writer, queryNodes);

        for (BeliefNode queryNode : queryNodes) {
            generateBar(writer, ctp, queryNode);
        }

        generateDiagramEnd(writer, conditionalVariable, state);
    }

    private void generateDiagramEnd(
        PrintWriter writer,
        Variable conditionalVariable,
        int state)
    {
        // The caption is the variable's name, then "=", then the label of the given state.
        String name =
            conditionalVariable.getName()
                + "="
                + conditionalVariable.getStates().get(state);

        writer.format("\\bardiagramend{%s}{}\n\n", name);
    }

    private void generateDiagramBegin(
        PrintWriter writer,
        ArrayList<BeliefNode> queryNodes)
    {
        writer.format("\\renewcommand{\\betweenticks}{%d}\n", betweenTicks);
        writer.println("\\renewcommand{\\shownumbers}{0}");
        // The diagram width comes from the number of bars, while the height is the fixed HEIGHT.
        writer.format("\\bardiagrambegin{%d}{%d}{%s}{%d}{%d}{%s}{%s}\n", getWidth(queryNodes
            .size()), HEIGHT, bottomHeight, barWidth, barSeparation, xUnit, yUnit);
        // The gray series runs from 0.0 to 1.0 and is stepped by the bar items.
        writer.format("\\definecolorseries{%s}{gray}{last}[gray]{0.0}[gray]{1.0}\n", colorName);
        writer.println("\\drawlevellines");
    }

    private void generateFigureEnd(PrintWriter writer)
    {
        writer.println("\\end{tabular}");
        writer.println("\\end{figure}");
    }

    private void generateFigureStart(PrintWriter writer, int numberOfStates)
    {
        StringBuilder columns = new StringBuilder();

        // One centred column is added per state, matching the number of diagrams in the row.
        for (int i = 0; i < numberOfStates; ++i) {
            columns.append("c");
        }

        writer.println("\\begin{figure}");
        writer.format("\\begin{tabular}{%s}\n", columns.toString());
    }

    private void generateStubEnd(PrintWriter writer)
    {
        writer.println("\\end{document}");
    }

    private void generateStubStart(PrintWriter writer)
    {
        writer.println("\\documentclass[a4paper,10pt]{article}");
        writer.println("\\usepackage{bardiag}");
        writer.println("\\begin{document}");
    }

    private int getWidth(int numberOfQueryVariables)
    {
        // The width grows with the bar count; for example, the default separation of 15 with 4
        // query nodes gives 60.
        return barSeparation * numberOfQueryVariables;
    }

    public void setBarSeparation(int barSeparation)
    {
        this.barSeparation = barSeparation;
    }

    public void setBarWidth(int value)
    {
        barWidth = value;
    }

    public void setBottomHeight(String bottomHeight)
    {
        this.bottomHeight = bottomHeight;
    }

    public void setGenerateStub(boolean generateStub)
    {
        this.generateStub = generateStub;
    }

    public void setXUnit(String unit)
    {
        xUnit = unit;
    }

    public void setYUnit(String unit)
    {
        yUnit = unit;
    }
}

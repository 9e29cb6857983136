/*
 * Parses a BIF text stream into a Gltm in two phases. A hand-written tokenizer (next, read, peek)
 * keeps exactly one current token in token and quoted. The helpers accept, expect, word and name
 * consume that token and load the next one, so every read method starts with its first token
 * already loaded. The parse loop only collects declared variables and raw probability blocks, then
 * closes the reader. After that, build checks the names, counts leaves, and adds nodes, edges and
 * parameters to the target. Each failure is an IOException tagged with the number held in line.
 */
package telvolin.io.bif;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.latlab.util.TrialVersionLimitException;

import telvolin.model.BeliefNode;
import telvolin.model.ContinuousBeliefNode;
import telvolin.model.DiscreteBeliefNode;
import telvolin.model.Gltm;
import telvolin.util.DiscreteVariable;
import telvolin.util.Variable;

/**
 * Reads a model in the BIF form that {@link BifWriter} writes (UTF-8). Tables may also be given as
 * rows <code>( "p1" ) 0.2 0.8;</code>, one per parent state; property statements, other unknown
 * statements and comments are skipped. Each variable has at most one parent, which is discrete.
 */
public class BifParser {
    /**
     * Single-character tokens: each of these, when unquoted, is a token by itself and also ends
     * any unquoted word.
     */
    private static final String PUNCTUATION = "{}()[];,|";

    private final BufferedReader reader;
    /**
     * Line of the last consumed character, counted from 1; build overwrites it with a block's
     * recorded line so its errors point at that block.
     */
    private int line = 1;
    /**
     * One character of lookahead, where -2 means nothing is buffered, because -1 already means end
     * of stream.
     */
    private int peeked = -2;
    private String token;
    /**
     * Whether token came from quotes; a quoted token is never taken as punctuation or as a
     * keyword, so a quoted "{" is an ordinary name.
     */
    private boolean quoted;

    public BifParser(InputStream input) throws IOException {
        reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
    }

    /**
     * Adds the variables, edges and parameters of the model read to the target, and closes the
     * stream.
     *
     * @return the target
     * @throws IOException
     *             if the stream can't be read or is not in the format
     * @throws TrialVersionLimitException
     *             if the model has more leaves than the free version handles
     */
    public Gltm parse(Gltm target) throws IOException {
        Map<String, Variable> variables = new LinkedHashMap<String, Variable>();
        List<Probability> probabilities = new ArrayList<Probability>();
        VariableConstructor constructor = VariableConstructor.instance(false);
        try {
            // Loads the first token; every helper below assumes the current token is already read.
            next();
            while (token != null) {
                String keyword = word();
                if (keyword.equals("network")) {
                    next();
                    // The network keyword and its name are consumed by now, so only the brace
                    // block is left to discard.
                    skipBlock();
                } else if (keyword.equals("variable")) {
                    Variable variable = readVariable(constructor);
                    // put returns the earlier entry of the same name, so a second declaration
                    // fails instead of replacing the first; the LinkedHashMap keeps declaration
                    // order for adding nodes later.
                    if (variables.put(variable.getName(), variable) != null) {
                        throw error("the variable " + variable.getName() + " is declared twice");
                    }
                } else if (keyword.equals("probability")) {
                    probabilities.add(readProbability());
                } else {
                    throw error("unexpected " + keyword);
                }
            }
        } finally {
            // The stream is closed even when parsing fails; the target is changed only later, by
            // build, so a syntax error leaves it untouched.
            reader.close();
        }
        build(target, variables, probabilities);
        return target;
    }

    /**
     * Raw content of one probability block, kept until all declarations are read, so a block may
     * name a variable declared after it. rowKeys and rows are parallel lists, and repeated table,
     * mean or variance statements are appended.
     */
    private static class Probability {
        int line;
        String child;
        String parent;
        List<Double> table = new ArrayList<Double>();
        List<String> rowKeys = new ArrayList<String>();
        List<List<Double>> rows = new ArrayList<List<Double>>();
        List<Double> means = new ArrayList<Double>();
        List<Double> variances = new ArrayList<Double>();
    }

    private Variable readVariable(VariableConstructor constructor) throws IOException {
        String name = name();
        expect("{");
        Variable variable = null;
        while (!accept("}")) {
            String keyword = word();
            if (keyword.equals("type")) {
                String kind = word();
                if (kind.equals("discrete")) {
                    expect("[");
                    int cardinality = integer(word());
                    expect("]");
                    expect("{");
                    List<String> states = names("}");
                    // Declared and listed counts must agree, e.g. [3] followed by { "a" "b" }
                    // fails.
                    if (states.size() != cardinality) {
                        throw error(name + " declares " + cardinality + " states but lists " + states.size());
                    }
                    // A later type statement in the same block replaces this variable.
                    variable = constructor.constructDiscrete(name, states);
                } else if (kind.equals("continuous")) {
                    variable = constructor.constructContinuous(name);
                } else {
                    throw error("unknown type " + kind);
                }
                expect(";");
            } else {
                // Statements other than type, such as properties, are discarded.
                skipStatement();
            }
        }
        if (variable == null) {
            throw error("the variable " + name + " has no type");
        }
        return variable;
    }

    private Probability readProbability() throws IOException {
        Probability probability = new Probability();
        // Records the line now, so errors found in build after the whole file is read still point
        // at this block.
        probability.line = line;
        expect("(");
        // Bars and commas are skipped by names, so ( c | p ) yields [c, p]: the variable first,
        // then its single parent.
        List<String> names = names(")");
        if (names.isEmpty() || names.size() > 2) {
            throw error("a probability block must name the variable and at most one parent");
        }
        probability.child = names.get(0);
        probability.parent = names.size() > 1 ? names.get(1) : null;
        expect("{");
        while (!accept("}")) {
            // Rows are checked before word(), which rejects punctuation; for ( "p1" ) 0.2 0.8; the
            // key p1 and the list [0.2, 0.8] are stored at the same index.
            if (accept("(")) {
                List<String> key = names(")");
                if (key.size() != 1) {
                    throw error("a row must name one parent state");
                }
                probability.rowKeys.add(key.get(0));
                probability.rows.add(numbers());
                continue;
            }
            String keyword = word();
            if (keyword.equals("table")) {
                probability.table.addAll(numbers());
            } else if (keyword.equals("mean")) {
                probability.means.addAll(numbers());
            } else if (keyword.equals("variance")) {
                probability.variances.addAll(numbers());
            } else {
                skipStatement();
            }
        }
        return probability;
    }

    private void build(Gltm target, Map<String, Variable> variables, List<Probability> probabilities)
            throws IOException {
        // Starts from all variables and subtracts each distinct parent once below; e.g. five
        // variables with blocks naming parents A, A and B give 3 leaves.
        int leaves = variables.size();
        // Checks every referenced name, and rejects continuous parents, before anything is added
        // to the target.
        for (Probability probability : probabilities) {
            line = probability.line;
            find(variables, probability.child);
            if (probability.parent != null && !(find(variables, probability.parent) instanceof DiscreteVariable)) {
                throw error("the parent " + probability.parent + " is not discrete");
            }
        }
        List<String> parents = new ArrayList<String>();
        for (Probability probability : probabilities) {
            if (probability.parent != null && !parents.contains(probability.parent)) {
                parents.add(probability.parent);
                leaves--;
            }
        }
        // Runs before the first node is added, so when this throws the target is left as it was.
        TrialVersionLimitException.check(leaves);

        for (Variable variable : variables.values()) {
            target.addNode(variable);
        }
        for (Probability probability : probabilities) {
            if (probability.parent != null) {
                line = probability.line;
                BeliefNode child = target.getNode(variables.get(probability.child));
                // A second block that names a parent for the same child fails here, which keeps
                // each node to one parent.
                if (child.getParent() != null) {
                    throw error(probability.child + " has a second parent");
                }
                target.addEdge(child, target.getNode(variables.get(probability.parent)));
            }
        }
        for (Probability probability : probabilities) {
            line = probability.line;
            BeliefNode node = target.getNode(variables.get(probability.child));
            DiscreteVariable parent = node.getParentVariable();
            // One configuration without a parent, else one per parent state; e.g. a binary parent
            // means a continuous child needs exactly two means and two variances.
            int configurations = parent == null ? 1 : parent.getCardinality();
            if (node instanceof DiscreteBeliefNode) {
                setTable((DiscreteBeliefNode) node, parent, configurations, probability);
            } else {
                if (probability.means.size() != configurations || probability.variances.size() != configurations) {
                    throw error(String.format("%s needs %d means and variances", probability.child, configurations));
                }
                for (int i = 0; i < configurations; i++) {
                    ((ContinuousBeliefNode) node).setParameters(i, probability.means.get(i), probability.variances.get(i));
                }
            }
        }
    }

    private void setTable(DiscreteBeliefNode node, DiscreteVariable parent, int configurations,
            Probability probability) throws IOException {
        int cardinality = node.getVariable().getCardinality();
        List<Double> cells = probability.table;
        // When any row is given, the rows alone define the table and numbers from table statements
        // are not used.
        if (!probability.rows.isEmpty()) {
            // Cells are laid out by parent state, child state fastest: with a parent of 2 states
            // and a child of 3, the row for parent state 1 fills indices 3, 4 and 5.
            Double[] filled = new Double[configurations * cardinality];
            for (int r = 0; r < probability.rows.size(); r++) {
                // Without a parent, state is -1, so rows are refused for a variable that has no
                // parent.
                int state = parent == null ? -1 : parent.indexOf(probability.rowKeys.get(r));
                if (state < 0 || probability.rows.get(r).size() != cardinality) {
                    throw error("a row of " + probability.child + " doesn't fit its parent and states");
                }
                for (int s = 0; s < cardinality; s++) {
                    filled[state * cardinality + s] = probability.rows.get(r).get(s);
                }
            }
            // A parent state without a row leaves nulls in the array, which fails here.
            if (Arrays.asList(filled).contains(null)) {
                throw error("the table of " + probability.child + " misses a parent state");
            }
            cells = Arrays.asList(filled);
        }
        // A plain table for a parent of 2 states and a child of 3 needs exactly 6 numbers.
        if (cells.size() != configurations * cardinality) {
            throw error(String.format("the table of %s has %d entries instead of %d",
                    probability.child, cells.size(), configurations * cardinality));
        }
        // The parent is listed before the child, the same order in which rows are laid out above.
        List<DiscreteVariable> order = parent == null
                ? Arrays.asList(node.getVariable()) : Arrays.asList(parent, node.getVariable());
        node.potential().setCells(order, cells);
    }

    private Variable find(Map<String, Variable> variables, String name) throws IOException {
        Variable variable = variables.get(name);
        if (variable == null) {
            throw error("no variable " + name + " is declared");
        }
        return variable;
    }

    private List<Double> numbers() throws IOException {
        List<Double> numbers = new ArrayList<Double>();
        // Reads up to and including the semicolon; commas are optional, so 0.2, 0.8; and 0.2 0.8;
        // give the same list, and a quoted number is refused by word().
        while (!accept(";")) {
            if (accept(",")) {
                continue;
            }
            String text = word();
            try {
                numbers.add(Double.parseDouble(text));
            } catch (NumberFormatException e) {
                throw error("not a number: " + text);
            }
        }
        return numbers;
    }

    /**
     * Names up to the closing punctuation, which is consumed; commas and bars are skipped.
     */
    private List<String> names(String close) throws IOException {
        List<String> names = new ArrayList<String>();
        // Reads names until the closing punctuation; e.g. for ( a, b ) with close ")" it returns
        // [a, b].
        while (!accept(close)) {
            if (accept(",") || accept("|")) {
                continue;
            }
            names.add(name());
        }
        return names;
    }

    private void skipStatement() throws IOException {
        // Discards tokens through the next unquoted semicolon.
        while (!accept(";")) {
            // next() leaves token null at end of input, so this check keeps an unterminated
            // statement from looping forever.
            if (token == null) {
                throw error("unexpected end of file");
            }
            if (!quoted && token.equals("{")) {
                next();
                skipBlock();
            } else {
                next();
            }
        }
    }

    /**
     * Skips a block whose opening brace is the current token.
     */
    private void skipBlock() throws IOException {
        expect("{");
        int depth = 1;
        // Quoted braces leave depth unchanged; for { a { b } } depth goes 1, 2, 1, 0, and the last
        // pass also consumes the closing brace.
        while (depth > 0) {
            if (token == null) {
                throw error("unexpected end of file");
            }
            if (!quoted && token.equals("{")) {
                depth++;
            } else if (!quoted && token.equals("}")) {
                depth--;
            }
            next();
        }
    }

    private int integer(String text) throws IOException {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw error("not a number: " + text);
        }
    }

    /**
     * Used for keywords and numbers: a bare token that is not punctuation; quoted text is refused.
     */
    private String word() throws IOException {
        if (token == null || quoted || PUNCTUATION.contains(token)) {
            throw error("a word was expected instead of " + token);
        }
        String word = token;
        next();
        return word;
    }

    /**
     * Accepts quoted text of any content or a bare word, but not bare punctuation.
     */
    private String name() throws IOException {
        if (token == null || !quoted && PUNCTUATION.contains(token)) {
            throw error("a name was expected instead of " + token);
        }
        String name = token;
        next();
        return name;
    }

    private boolean accept(String punctuation) throws IOException {
        // Consumes the token only when it is the given unquoted punctuation; otherwise nothing
        // moves, so callers can try alternatives in turn.
        if (token != null && !quoted && token.equals(punctuation)) {
            next();
            return true;
        }
        return false;
    }

    private void expect(String punctuation) throws IOException {
        if (!accept(punctuation)) {
            throw error("'" + punctuation + "' was expected instead of " + token);
        }
    }

    private IOException error(String message) {
        return new IOException(String.format("Line %d: %s", line, message));
    }

    private int read() throws IOException {
        // Uses the buffered lookahead first and clears it; lines are counted here, not in peek, so
        // a newline counts only once it is consumed.
        int c = peeked != -2 ? peeked : reader.read();
        peeked = -2;
        if (c == '\n') {
            line++;
        }
        return c;
    }

    private int peek() throws IOException {
        if (peeked == -2) {
            // Repeated peeks return the same character until read consumes it.
            peeked = reader.read();
        }
        return peeked;
    }

    /**
     * Reads the next token: a punctuation mark, a quoted text or a word; null at the end.
     */
    private void next() throws IOException {
        // Cleared first, so only the quoted branch below sets it again.
        quoted = false;
        int c = read();
        while (true) {
            // Skips whitespace and U+FEFF, the byte order mark that may start a UTF-8 file.
            while (c != -1 && (Character.isWhitespace(c) || c == '\uFEFF')) {
                c = read();
            }
            // Comments are skipped like whitespace and the outer loop repeats, so any run of
            // whitespace and comments of either kind is passed over.
            if (c == '/' && peek() == '/') {
                while (c != -1 && c != '\n') {
                    c = read();
                }
            } else if (c == '/' && peek() == '*') {
                // Consumes the '*', then reads until a '*' directly followed by '/'; an unclosed
                // comment runs to end of input and yields a null token.
                read();
                int previous = 0;
                c = read();
                while (c != -1 && !(previous == '*' && c == '/')) {
                    previous = c;
                    c = read();
                }
                // Reads the character after the closing slash, where scanning resumes.
                c = read();
            } else {
                break;
            }
        }
        if (c == -1) {
            token = null;
        } else if (PUNCTUATION.indexOf(c) >= 0) {
            token = String.valueOf((char) c);
        } else if (c == '"') {
            StringBuilder text = new StringBuilder();
            c = read();
            while (c != '"') {
                if (c == -1) {
                    throw error("unclosed quote");
                }
                // A backslash makes the next character literal, so "a\"b" yields a"b; no other
                // escape meaning is applied.
                if (c == '\\') {
                    c = read();
                    if (c == -1) {
                        throw error("unclosed quote");
                    }
                }
                text.append((char) c);
                c = read();
            }
            token = text.toString();
            quoted = true;
        } else {
            // Any other character starts a word, including a '/' that is not followed by '/' or
            // '*'.
            StringBuilder text = new StringBuilder();
            text.append((char) c);
            // Peeking leaves the terminator unread for the next call, e.g. 0.2; gives the word 0.2
            // and then the token ;.
            while (peek() != -1 && !Character.isWhitespace(peek()) && PUNCTUATION.indexOf(peek()) < 0
                    && peek() != '"') {
                text.append((char) read());
            }
            token = text.toString();
        }
    }
}

/*
 * Builds a Swing dialog that turns one latent node of the current editor's Bayesian network into
 * an additive scoring rule over the manifest variables of a loaded data file, shows the per-state
 * weights, threshold and accuracy, and writes the chosen rule to a CSV file. createContent builds
 * every panel first, then loads the data; checkData fits the data to the network's leaf variables
 * and calls setRuleTableModel. setRuleTableModel computes probabilities and hard assignments once
 * per data file (UpdateProbability), derives log2 ratio scores and a variable order
 * (getRatioScore, ComputeRatio, sortVariables), scores accuracy (evaluateRules) and installs a new
 * table model. The rule indices _index1/_index2, the excluded rows in _selectVariables, _varOrder
 * and the score arrays are shared by all these steps and by the slider, spinner, rule box and
 * table listeners. setNode must be called before create, because building the general panel reads
 * _node.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;
import hk.zendeto.cse.lantern.util.DataSetLoader;
import hk.zendeto.cse.lantern.util.FileChooserHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.latlab.model.BayesNet;
import org.latlab.model.BeliefNode;
import org.latlab.reasoner.CliqueTreePropagation;
import org.latlab.util.DataSet;
import org.latlab.util.DataSet.DataCase;
import org.latlab.util.Function;
import org.latlab.util.Utils;
import org.latlab.util.Variable;
import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

/**
 * Dialog for building rules.
 */
public class BuildingRulesDialog extends OptionDialog {

	/**
	 * control the format of score: decimal.
	 */
	private NumberFormat nf;

	/**
	 * Shows the path of the loaded data file; it is filled by createContent and by the browse
	 * listener, never typed into.
	 */
	private JTextField _dataTextField = null;
	/** Data set loaded from the data file. */
	private DataSet _data;
	/** Latent node chosen by user. */
	private BeliefNode _node;

	/** Compute scores for rule table. */
	private Object[][] _scoresInt;
	/**
	 * Same shape as _scoresInt but holds the scaled score rounded to nf's fraction digits; column
	 * 0 is the variable name, column j+1 the score of state j, rows follow _varOrder, and columns
	 * past a variable's cardinality stay null.
	 */
	private Object[][] _scoresDouble;
	/** Compute ratios with smooth for scores. */
	private HashMap<Variable, double[]> _ratios;
	/** computing hard assignment. */
	private HashMap<DataCase, Integer> _hardAssignment;
	/** compute thresholds. */
	private double _thresholds;

	/**
	 * Rows follow _varOrder, so a row index is also the key used in _selectVariables; the model is
	 * replaced on every call to setRuleTableModel.
	 */
	private JTable _ruleTable;
	/**
	 * The _int fields show results for integer-rounded scores and the _double fields for decimal
	 * scores; each shows "-" until a table has been computed.
	 */
	private JTextField _thresholdValueTextField_int, _thresholdValueTextField_double;
	private JTextField _accuracyTextField_int, _accuracyTextField_double;
	private JTextField _selectedVariableNameTextField;
	private JLabel _ruleLabel_int, _ruleLabel_double, _ruleLabel, _baseLabel;
	private JLabel _accuracyLabel_int, _accuracyLabel_double;
	private JLabel _thresholdLabel_int, _thresholdLabel_double;
	private JLabel _selectedVariableLabel;

	/** Default setting for parameters */
	private int _index1 = 1;
	/**
	 * An _index2 of -1 means state _index1 is compared with all other latent states taken
	 * together; the defaults compare state 1 with state 0, which matches the rule box's initial
	 * selection.
	 */
	private int _index2 = 0;
	/**
	 * Added to each joint probability and, times the variable's cardinality, to the denominator in
	 * ComputeRatio, so a zero probability never makes a ratio zero or infinite.
	 */
	private double _smooth = 1.0E-6;
	/**
	 * The spinner holds the scale directly; the slider holds it as whole steps, with step n
	 * meaning a scale of n * _precision + _baseMin.
	 */
	JSpinner _spin = null;
	JSlider _slider = null;
	/**
	 * Enabled only while a "vs. ~" rule is chosen; for a latent node with two states the rule box
	 * never offers one, so it stays disabled.
	 */
	JButton _infoButton = null;

	/** obtain data from parameters */
	double _precision = 0.1;
	/**
	 * Maximum fraction digits used by nf for decimal scores and thresholds.
	 */
	int _scorePrecision = 1;
	/**
	 * The spinner's minimum is _baseMin + _precision, and slider step 0 would correspond to
	 * _baseMin itself.
	 */
	double _baseMin = 0.0;

	/** pair-wise probability between manifest nodes and latent node. */
	private HashMap<Variable, double[][]> _pairwiseJointProbability = null;
	/** probability of latent node. */
	private double[] _latentProbability;

	/**
	 * Lists the names from getRulesAvailable; its listener matches the chosen name back to a pair
	 * of state indices.
	 */
	private JComboBox<?> _TypeBox;

	/**
	 * When true, data cases with any missing value (-1) get no hard assignment and so take no part
	 * in accuracy; the flag is read only when probabilities are recomputed, which happens on the
	 * next data load.
	 */
	private boolean _removeMissing = true;

	/**
	 * reference to this dialog, passed to the parameters dialog.
	 */
	BuildingRulesDialog _dialog = this;

	/**
	 * variables ordered by mutual information with the latent node.
	 */
	private Variable[] _varOrder = null;

	/**
	 * set attributes as selected.
	 */
	private HashSet<Integer> _selectVariables = new HashSet<>();;

	/** generate additional information. */
	private int _stateToKeep;
	/**
	 * One auxiliary dialog per kept latent state, so reopening the same state shows the existing
	 * dialog instead of building it again.
	 */
	private HashMap<Integer, AuxiliaryInfoDialog> _dialogAux = new HashMap<>();;

	/** set variables order for different filter rules. */
	private HashMap<String, Variable[]> _varOrderSet = new HashMap<>();;

	// output path related attributes
	private JTextField _outputPathTextField;
	/**
	 * Text used as the CSV file name (with ".csv" added) and as the first field of its first line.
	 */
	private JTextField _ruleNameTextField;
	/**
	 * Always ends with the file separator when set here, because outputRule appends the rule name
	 * directly to it.
	 */
	private String _outputPathDirectory;
	/** the pre-created model to store selected rule and score. */
	private RulesTableModel _modelForOutputRule;

	/**
	 * Creates a new building rules dialog.
	 */
	public BuildingRulesDialog() {
		// The dialog title is the localized "BuildingRules" text.
		super(Localizer.localize("GefBase", "BuildingRules"));

		// nf rounds decimal scores and thresholds; setScorePrecision later changes its digit count
		// and rebuilds the table.
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(_scorePrecision);
	}

	/**
	 * Shows the dialog as a plain message with the default option set.
	 */
	@Override
	public void create() {
		create(JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION);
	}

	@Override
	protected Component createContent() {
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());

		// initialize size of dialog
		Toolkit tk = Toolkit.getDefaultToolkit();
		// The content asks for 40% of the screen width and 60% of its height.
		int h = tk.getScreenSize().height;
		int w = tk.getScreenSize().width;
		content.setPreferredSize(new Dimension((int) (0.4 * w),
				(int) (0.6 * h)));

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		// All panels must exist before any data is loaded below, because checkData enables
		// _slider, _spin and _TypeBox and fills the table, and setDefaultOutputPath writes
		// _outputPathTextField.
		JPanel dataPanel = createDataPanel();
		topPanel.add(dataPanel, BorderLayout.NORTH);
		topPanel.add(getGeneralPanel(), BorderLayout.SOUTH);

		content.add(topPanel, BorderLayout.NORTH);
		content.add(createRulePanel(), BorderLayout.CENTER);
		content.add(createOutputRulePanel(), BorderLayout.SOUTH);

		// A data file path stored in the graph model by an earlier browse is loaded at once, so
		// reopening the dialog shows the last data without browsing.
		String path = ((Editor) Globals.curEditor()).getGraphModel()
				.getDataFilePath();
		if (path != null) {
			_dataTextField.setText(path);
			try {
				// DataSetLoader.convert turns the file into a form the DataSet constructor reads;
				// checkData then fits it to the network and builds the first table.
				_data = new DataSet(DataSetLoader.convert(path));
				checkData();
				setDefaultOutputPath(path);
			} catch (IOException e) {
				ErrorDialog.showException(null, Localizer.localize("GefBase",
						"Error"), new IllegalArgumentException(Localizer
						.localize("GefBase", "WrongDataFile"), e));
			} catch (Exception e) {
				// Other failures, such as checkData's UnsupportedOperationException for a manifest
				// variable missing from the data, are reported as a wrong data file as well.
				ErrorDialog.showException(null, Localizer.localize("GefBase",
						"Error"), new IllegalArgumentException(Localizer
						.localize("GefBase", "WrongDataFile"), e));
			}
		}

		return content;
	}

	/**
	 * Returns initial setting component.
	 */
	private JPanel getGeneralPanel() {
		// The threshold, variable and accuracy fields are display-only and borderless so they read
		// as labels.
		_thresholdValueTextField_int = new JTextField(10);
		_thresholdValueTextField_int.setEditable(false);
		_thresholdValueTextField_int.setBorder(new EmptyBorder(0, 0, 0, 0));
		_thresholdValueTextField_double = new JTextField(10);
		_thresholdValueTextField_double.setEditable(false);
		_thresholdValueTextField_double.setBorder(new EmptyBorder(0, 0, 0, 0));
		_selectedVariableNameTextField = new JTextField(10);
		_selectedVariableNameTextField.setEditable(false);
		_selectedVariableNameTextField.setBorder(new EmptyBorder(0, 0, 0, 0));
		// The rule names must be built before any selection, and they need _node, so setNode has
		// to come first.
		_TypeBox = new JComboBox<>(getRulesAvailable());
		// With three latent states the list is s0 vs. ~s0, s1 vs. ~s1, s1 vs. s0, s2 vs. ~s2, s2
		// vs. s0, s2 vs. s1, so index 2 is "state 1 vs. state 0"; with two states the single entry
		// at index 0 is the same rule, matching the default _index1 = 1, _index2 = 0.
		if (_node.getVariable().getCardinality() > 2) {
			_TypeBox.setSelectedIndex(2);
		} else {
			_TypeBox.setSelectedIndex(0);
		}
		// Enabled by checkData once data is present, since choosing a rule needs probabilities
		// from the data.
		_TypeBox.setEnabled(false);
		// The listener is added after the initial selection, so that selection does not trigger a
		// table rebuild before data exists.
		_TypeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox<?> comboBox = (JComboBox<?>) e.getSource();
				String type = (String) comboBox.getSelectedItem();
				// The current spinner value is kept as the scale; only the compared states change.
				double base = (double) _spin.getValue();
				int card = _node.getVariable().getCardinality();

				String str = null;
				String[] statStr = getLatentStates();
				// Rebuilds the same names as getRulesAvailable in the same order and compares them
				// case-insensitively, so a name is decoded into its indices without keeping a
				// separate lookup table.
				for (int i = card - 1; i > -1; i--) {
					for (int j = i - 1; j > -1; j--) {
						str = statStr[i] + " vs. " + statStr[j];
						if (type.equalsIgnoreCase(str)) {
							_index1 = i;
							_index2 = j;
							if (card > 2) {
								// A pair rule has no auxiliary information, so the button is
								// turned off; with two latent states it was never enabled.
								_infoButton.setEnabled(false);
							}
							// Passing false clears the excluded rows, because row positions depend
							// on the rule's variable order.
							setRuleTableModel(_index1, _index2, base, false);
							return;
						}
					}
					// The "vs. ~" form compares state i with all other states merged, so _index2
					// becomes -1 and state i becomes the one the auxiliary dialog keeps.
					str = statStr[i] + " vs. ~" + statStr[i];
					if (type.equalsIgnoreCase(str)) {
						_index1 = i;
						_index2 = -1;
						_stateToKeep = i;
						_infoButton.setEnabled(true);
						setRuleTableModel(_index1, _index2, base, false);
						return;
					}
				}
			}
		});
		_ruleLabel = new JLabel();
		_ruleLabel.setText(Localizer.localize("GefBase", "Rules") + ": ");
		_ruleLabel.setLabelFor(_TypeBox);
		_ruleLabel_int = new JLabel();
		_ruleLabel_int.setText(Localizer.localize("GefBase", "RulesInt") + ": ");
		_ruleLabel_double = new JLabel();
		_ruleLabel_double.setText(Localizer.localize("GefBase", "RulesDouble")
				+ ": ");
		_selectedVariableLabel = new JLabel();
		_selectedVariableLabel.setText(Localizer.localize("GefBase", "Variable")
				+ ": ");
		_selectedVariableLabel.setLabelFor(_selectedVariableNameTextField);
		_selectedVariableNameTextField.setText(_node.getVariable().getName());
		_thresholdLabel_int = new JLabel();
		_thresholdLabel_int.setText(Localizer.localize("GefBase", "Threshold")
				+ ": ");
		_thresholdLabel_int.setLabelFor(_thresholdValueTextField_int);
		// "-" stands for no computed value; setRuleTableModel replaces it.
		_thresholdValueTextField_int.setText("-");
		_thresholdLabel_double = new JLabel();
		_thresholdLabel_double.setText(Localizer.localize("GefBase", "Threshold")
				+ ": ");
		_thresholdLabel_double.setLabelFor(_thresholdValueTextField_double);
		_thresholdValueTextField_double.setText("-");
		_accuracyLabel_int = new JLabel();
		_accuracyLabel_int.setText(Localizer.localize("GefBase", "Accuracy")
				+ ": ");
		_accuracyLabel_double = new JLabel();
		_accuracyLabel_double.setText(Localizer.localize("GefBase", "Accuracy")
				+ ": ");
		_accuracyTextField_int = new JTextField(10);
		_accuracyTextField_int.setText("-");
		_accuracyTextField_int.setEditable(false);
		_accuracyTextField_int.setBorder(BorderFactory.createEmptyBorder());
		_accuracyTextField_double = new JTextField(10);
		_accuracyTextField_double.setText("-");
		_accuracyTextField_double.setEditable(false);
		_accuracyTextField_double.setBorder(BorderFactory.createEmptyBorder());

		// set up layout
		String borderName = Localizer.localize("GefBase", "GeneralInfo");
		// Row 0 holds the variable name, rule box and parameters button; the decimal results sit
		// in row 1 and the integer results in row 2, whatever order they are added in.
		JPanel generalPanel = new JPanel();
		generalPanel.setLayout(new GridBagLayout());
		generalPanel.setBorder(BorderFactory.createTitledBorder(borderName));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;

		JPanel content9 = new JPanel();
		content9.add(_selectedVariableLabel);
		content9.add(_selectedVariableNameTextField);
		generalPanel.add(content9, c);
		c.gridx = 1;
		JPanel content1 = new JPanel();
		content1.add(_ruleLabel);
		content1.add(_TypeBox);
		generalPanel.add(content1, c);

		JButton option = new JButton(Localizer.localize("GefBase", "Parameters"));
		// set up listener of the 'parameters' button
		option.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The parameters dialog is handed this dialog through _dialog.
				BuildingRulesParametersDialog parameter = new BuildingRulesParametersDialog(
						_dialog);
				parameter.create();
				parameter.show();
			}
		});
		JPanel content4 = new JPanel();
		content4.add(option);
		c.gridx = 2;
		generalPanel.add(content4, c);

		// The integer row is added first but placed at gridy 2, below the decimal row added at
		// gridy 1.
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		JPanel content7 = new JPanel();
		content7.add(_ruleLabel_int);
		generalPanel.add(content7, c);
		c.gridx += 1;
		JPanel content2 = new JPanel();
		content2.add(_thresholdLabel_int);
		content2.add(_thresholdValueTextField_int);
		generalPanel.add(content2, c);
		c.gridx = 2;
		JPanel content5 = new JPanel();
		content5.add(_accuracyLabel_int);
		content5.add(_accuracyTextField_int);
		generalPanel.add(content5, c);

		c.gridx = 0;
		c.gridy = 1;
		JPanel content8 = new JPanel();
		content8.add(_ruleLabel_double);
		generalPanel.add(content8, c);
		c.gridx += 1;
		JPanel content3 = new JPanel();
		content3.add(_thresholdLabel_double);
		content3.add(_thresholdValueTextField_double);
		generalPanel.add(content3, c);
		c.gridx += 1;
		JPanel content6 = new JPanel();
		content6.add(_accuracyLabel_double);
		content6.add(_accuracyTextField_double);
		generalPanel.add(content6, c);

		return generalPanel;
	}

	/**
	 * Return rule panel.
	 */
	private JPanel createRulePanel() {
		// Cell, row and column selection are all on, so a click or drag selects cells in any rows;
		// the selection listener treats each row with a selected cell as a toggle of its
		// exclusion.
		_ruleTable = new JTable();
		_ruleTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_ruleTable.setColumnSelectionAllowed(true);
		_ruleTable.setRowSelectionAllowed(true);
		_ruleTable.setCellSelectionEnabled(true);

		JPanel accuracyPanel = new JPanel();
		accuracyPanel.setLayout(new GridBagLayout());
		accuracyPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();

		_baseLabel = new JLabel();
		_baseLabel.setText(Localizer.localize("GefBase", "Scale") + ": ");
		c.gridx = 0;
		c.gridy = 0;
		accuracyPanel.add(_baseLabel, c);

		// Build spinner tuning knob
		double initial = (_baseMin + _precision) > 1.0 ? (_baseMin + _precision)
				: 1.0;
		double value = new Double(initial);
		double min = (_baseMin + _precision);
		// The spinner runs from _baseMin + _precision to 100 in steps of _precision.
		double max = new Double(100);
		double step = _precision;
		SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, step);
		_spin = new JSpinner(model);
		_spin.setPreferredSize(new Dimension(65, 25));
		// A number editor with left-aligned text; spinnerField is kept so the slider listener can
		// set the spinner's value through it.
		JComponent editor = new JSpinner.NumberEditor(_spin);
		final JFormattedTextField spinnerField = ((JSpinner.NumberEditor) editor)
				.getTextField();
		spinnerField.setHorizontalAlignment(JTextField.LEFT);
		_spin.setEditor(editor);
		_spin.setEnabled(false);

		// Tuning knob
		c.gridx += 1;
		// The slider covers steps 1 to 50; with the default precision 0.1 and minimum 0.0 that is
		// a scale from 0.1 to 5.0.
		_slider = new JSlider();
		_slider.setPaintTicks(true);
		_slider.setMaximum(50);
		_slider.setMinimum(1);
		_slider.setMajorTickSpacing(5);
		_slider.setMinorTickSpacing(1);
		_slider.setPreferredSize(new Dimension(261, 30));
		_slider.setFocusable(false);
		// The slider starts at the step matching the starting scale: (1.0 - 0.0) / 0.1 = 10.
		_slider.setValue((int) ((initial - _baseMin) / _precision));
		_slider.setEnabled(false);

		// add event listener to slider
		ChangeListener sliderListener = new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				JSlider source = (JSlider) event.getSource();
				double num = source.getValue();
				// For example, slider step 25 with precision 0.1 and minimum 0.0 gives a scale of
				// 2.5.
				double base = num * _precision + _baseMin;
				double currentBase = (double) _spin.getValue();
				// The two listeners update each other: setting the spinner here makes the spinner
				// listener compute the same slider step and skip its rebuild, so one move rebuilds
				// the table once; the 0.0001 tolerance absorbs floating-point differences.
				if (Math.abs(base - currentBase) > 0.0001) {
					spinnerField.setValue(base);
					// Indices of -1 keep the current rule and its ratios and only rescale them;
					// true keeps the excluded rows.
					setRuleTableModel(-1, -1, base, true);
				}
			}
		};
		_slider.addChangeListener(sliderListener);
		accuracyPanel.add(_slider, c);

		// add event listener to spinner
		ChangeListener spinListener = new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				JSpinner source = (JSpinner) event.getSource();
				double base = (double) source.getValue();
				// Rounds half up to the nearest slider step, so a scale of 2.55 with precision 0.1
				// maps to step 26.
				int value = DoubleToInt(0,
						(base - _baseMin) / _precision);
				int currentValue = _slider.getValue();
				// When the spinner was changed by the slider listener, the step already matches
				// and nothing is rebuilt a second time.
				if (currentValue != value) {
					_slider.setValue(value);
					setRuleTableModel(-1, -1, base, true);
				}
			}
		};
		_spin.addChangeListener(spinListener);

		c.gridx += 1;
		accuracyPanel.add(_spin, c);
		_infoButton = new JButton(
				Localizer.localize("GefBase", "AuxiliaryInfo"));
		_infoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Dialogs are created on first use for each kept state and then reused from the
				// cache.
				if (_dialogAux.containsKey(_stateToKeep)) {
					AuxiliaryInfoDialog aux = _dialogAux.get(_stateToKeep);
					aux.show();
				} else {
					// When the auxiliary analysis is cancelled nothing is cached, so the next
					// click starts it again.
					AuxiliaryInfoDialog aux = new AuxiliaryInfoDialog(null);
					aux.setNode(_node);
					aux.setStateToKeep(_stateToKeep);
					try {
						aux.create();
					} catch (CancellationException ex) {
						// the user cancelled the analysis: nothing to show or keep
						return;
					}
					_dialogAux.put(_stateToKeep, aux);
					aux.show();
				}
			}
		});
		_infoButton.setEnabled(false);
		c.gridx += 1;
		JPanel contentInfoButton = new JPanel();
		contentInfoButton.add(_infoButton);
		contentInfoButton.setPreferredSize(new Dimension(87, 33));
		accuracyPanel.add(contentInfoButton, c);

		String borderName = Localizer.localize("GefBase", "Weights");
		_ruleTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_ruleTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Only the final event of a selection gesture is handled.
				if (!e.getValueIsAdjusting()) {
					ListSelectionModel lm = (ListSelectionModel) e.getSource();
					if (lm.isSelectionEmpty()) {
						return;
					} else {
						// Each row in the changed range that is now selected flips between kept
						// and excluded, so selecting an excluded row again brings it back.
						for (int i = e.getFirstIndex(); i <= e
								.getLastIndex(); i++) {
							if (lm.isSelectedIndex(i)) {
								if (_selectVariables.contains(i)) {
									_selectVariables.remove(i);
								} else {
									_selectVariables.add(i);
								}
							}
						}
						// denote selected
						setRuleTableModel(-1, -1, (double) _spin.getValue(),
								true);
					}
				}
			}
		});

		JPanel rulePanel = new JPanel();
		rulePanel.setLayout(new BorderLayout());
		rulePanel.setBorder(BorderFactory.createTitledBorder(borderName));
		rulePanel.add(accuracyPanel, BorderLayout.NORTH);
		rulePanel.add(new JScrollPane(_ruleTable), BorderLayout.CENTER);

		return rulePanel;
	}

	/**
	 * Renew the rule table
	 * 
	 * @param considerSelectVar
	 *            : used to determine if the attributes have been selected
	 */
	private void setRuleTableModel(int index1, int index2, double base,
			boolean considerSelectVar) {
		// The -1 values are placeholders; every one is overwritten below before use.
		double threshold_int = -1.0;
		double threshold_double = -1.0;
		double accuracy_int = -1.0;
		double accuracy_double = -1.0;
		// Probabilities and hard assignments are computed once per data file (checkData clears
		// them) and then reused for every later rule and scale.
		if (_pairwiseJointProbability == null) {
			// renew probability
			UpdateProbability();
		}
		// A new rule (false) drops all exclusions, because row positions change with the rule's
		// variable order.
		if (!considerSelectVar) {
			_selectVariables.clear();
		}

		// Fills _scoresInt and _scoresDouble for the given rule, or rescales the stored ratios
		// when both indices are -1.
		getRatioScore(index1, index2, base);

		// The table shows each state's score minus the state-0 score, so the shown threshold must
		// be shifted by the state-0 scores of the kept rows: with state-0 integer scores -3 and 2
		// and a rule threshold of 5, the shown threshold is 5 - (-1) = 6, and a raw sum reaching 5
		// is the same as a sum of shown differences reaching 6.
		int totalIntZero = 0;
		double totalDoubleZero = 0.0;
		for (int i = 0; i < _scoresInt.length; i++) {
			if (!_selectVariables.contains(i)) {
				totalIntZero += (Integer) _scoresInt[i][1];
				totalDoubleZero += (double) _scoresDouble[i][1];
			}
		}

		// compute threshold for integer score, used rounding way
		threshold_int = DoubleToInt(0, _thresholds * base);
		threshold_double = Double.parseDouble(nf.format(_thresholds * base));
		// evaluate integer rules
		if (index1 == -1 && index2 == -1) {
			accuracy_int = evaluateRules(_scoresInt, threshold_int, _index1,
					_index2);
			accuracy_double = evaluateRules(_scoresDouble, threshold_double,
					_index1, _index2);
		} else {
			accuracy_int = evaluateRules(_scoresInt, threshold_int, index1,
					index2);
			accuracy_double = evaluateRules(_scoresDouble, threshold_double,
					index1, index2);
		}
		
		// judge if all variables have been selected
		if (considerSelectVar && _selectVariables.size() == _varOrder.length) {
			_accuracyTextField_int.setText("-");
			_accuracyTextField_double.setText("-");
		} else {
			NumberFormat accuracyFormat = NumberFormat.getInstance();
			accuracyFormat.setMaximumFractionDigits(3);
			_accuracyTextField_int.setText(accuracyFormat.format(accuracy_int));
			_accuracyTextField_double.setText(accuracyFormat.format(accuracy_double));
		}

		// The decimal threshold is shifted from the unrounded product, while the integer threshold
		// is shifted from its rounded value.
		_thresholdValueTextField_int.setText(nf.format(threshold_int - totalIntZero));
		_thresholdValueTextField_double.setText(nf.format(_thresholds * base - totalDoubleZero));
		Object[][] combineScore = removeColumnZero();
		// Built from the state-difference view, so the table never shows state 0's column.
		RulesTableModel model = new RulesTableModel(combineScore);
		// set selected variable
		model.setSelectedAttributes(_selectVariables);
		_ruleTable.setModel(model);
		_ruleTable.setDefaultRenderer(Object.class, new RowRenderer());
		_ruleTable.setDefaultRenderer(Boolean.class, new FirstColumnRenderer());
		// transfer selected model to global model.
		_modelForOutputRule = model;

		// turn off auto resizing so that the horizontal scroll bar appears
		if (combineScore[0].length > 6) {
			_ruleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		TableColumn column = null;
		for (int i = 0; i < model.getColumnCount(); i++) {
			column = _ruleTable.getColumn(model.getColumnName(i));
			// The first column shows only an icon, so it is fixed at 19 pixels; the other headers
			// are centred.
			if (i == 0) {
				column.setMaxWidth(19);
				column.setMinWidth(19);
			} else {
				DefaultTableCellRenderer headerRenderer = (DefaultTableCellRenderer) _ruleTable
						.getTableHeader().getDefaultRenderer();
				headerRenderer.setHorizontalAlignment(JLabel.CENTER);
				column.setHeaderRenderer(headerRenderer);
			}
		}
		_ruleTable.revalidate();
		_ruleTable.repaint();
	}

	/**
	 * Draws excluded rows in gray on light gray, selected cells in the table's selection colours
	 * and the rest black on white; column 1 is left-aligned and the others right-aligned.
	 */
	private class RowRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = -7533096513320724400L;

		public final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();

		@Override
		public Component getTableCellRendererComponent(JTable t, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			Component render = DEFAULT_RENDERER.getTableCellRendererComponent(t,
					value, isSelected, hasFocus, row, column);
			if (isSelected) {
				render.setForeground(t.getSelectionForeground());
				render.setBackground(t.getSelectionBackground());
			} else if (_selectVariables.contains(row)) {
				render.setForeground(new Color(181, 181, 181));
				render.setBackground(new Color(232, 232, 232));
			} else {
				render.setForeground(Color.black);
				render.setBackground(Color.white);
			}

			int alignment;
			if (column == 1) {
				alignment = DefaultTableCellRenderer.LEFT;
			} else {
				alignment = DefaultTableCellRenderer.RIGHT;
			}
			// The alignment is set on the same renderer that was returned above, so it applies to
			// this cell.
			DEFAULT_RENDERER.setHorizontalAlignment(alignment);
			return render;
		}
	}

	/**
	 * Shows a Boolean in column 0 as one of two catalog icons, DELETE_UP_ICON for true and
	 * CHECK_OFF_ICON for false.
	 */
	private class FirstColumnRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 5228982822236449287L;

		public final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();

		@Override
		public Component getTableCellRendererComponent(JTable t, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			Component render = DEFAULT_RENDERER.getTableCellRendererComponent(t,
					value, isSelected, hasFocus, row, column);
			if (value instanceof Boolean && column == 0) {
				if ((Boolean) value) {
					DEFAULT_RENDERER.setIcon(IconCatalog.DELETE_UP_ICON);
				} else {
					DEFAULT_RENDERER.setIcon(IconCatalog.CHECK_OFF_ICON);
				}
			}
			return render;
		}
	}

	/**
	 * Builds rows of full scores, state 0 included: decimal columns 1 to m and integer columns m+1
	 * to 2m for a largest cardinality m; for m = 3 the row has 7 cells, and cells for states a
	 * variable lacks stay null.
	 */
	private Object[][] combineScore() {
		int row = _scoresInt.length;
		int column = _scoresInt[0].length;
		Object[][] combine = new Object[row][column * 2 - 1];
		for (int i = 0; i < row; i++) {
			combine[i][0] = _scoresInt[i][0];
			for (int j = 1; j < _varOrder[i].getCardinality() + 1; j++) {
				int intValue = (int) _scoresInt[i][j];
				double douValue = (double) _scoresDouble[i][j];
				combine[i][j + column - 1] = String.valueOf(intValue);
				combine[i][j] = nf.format(douValue);
			}
		}
		return combine;
	}

	/**
	 * Builds the displayed rows. For each state k from 1 up, it takes the score of k minus the
	 * score of state 0, as formatted decimal text and as integer text. State 0 is dropped because
	 * its difference is always 0. The integer columns follow all decimal columns of the widest
	 * variable; cells of states a variable lacks are empty.
	 */
	private Object[][] removeColumnZero() {
		int row = _scoresInt.length;
		int column = _scoresInt[0].length;
		Object[][] combine = new Object[row][column * 2 - 3];
		for (int i = 0; i < row; i++) {
			combine[i][0] = _scoresInt[i][0];
			Arrays.fill(combine[i], 1, combine[i].length, "");
			for (int j = 1; j < _varOrder[i].getCardinality(); j++) {
				// With integer scores of -2, 3 and 1 for states 0 to 2, the shown differences are
				// 5 and 3; for a largest cardinality of 3 a row has 5 cells, decimal differences
				// in columns 1 to 2 and integer ones in 3 to 4.
				int intValue = (int) _scoresInt[i][j + 1]
						- (int) _scoresInt[i][1];
				double douValue = (double) _scoresDouble[i][j + 1]
						- (double) _scoresDouble[i][1];
				combine[i][j + column - 2] = String.valueOf(intValue);
				combine[i][j] = nf.format(douValue);
			}
		}
		return combine;
	}

	/**
	 * Rounds half up, away from zero on ties: 2.5 gives 3 and -2.5 gives -3; the BigDecimal takes
	 * the exact binary value of num.
	 */
	private int DoubleToInt(int scale, double num) {
		return (new BigDecimal(num)).setScale(scale, BigDecimal.ROUND_HALF_UP)
				.intValue();
	}

	/**
	 * accuracy of rules
	 */
	private double evaluateRules(Object[][] scores, double threshold,
			int index1, int index2) {
		double count = 0.0;
		double totalWeightWithoutMissing = 0.0;
		for (DataCase d : _hardAssignment.keySet()) {
			int[] states = d.getStates();
			int oriAssign = _hardAssignment.get(d);
			// A pair rule is judged only on cases whose hard assignment is one of its two states.
			if (index2 != -1 && oriAssign != index1 && oriAssign != index2) {
				continue;
			}
			// Uses the raw scores with state 0 included and the unshifted threshold, which gives
			// the same decision as the shown differences and shifted threshold.
			int preAssign = computeAssignment(scores, states, threshold, index1, index2);
			if (index2 != -1) {
				if (preAssign == oriAssign) {
					count += d.getWeight();
				}
			} else {
				// For a "vs. ~" rule, a prediction of -1 (the merged rest) is correct for any case
				// not assigned index1, and a prediction of index1 is correct only for cases
				// assigned it.
				if ((oriAssign != index1 && preAssign == -1)
						|| preAssign == oriAssign) {
					count += d.getWeight();
				}
			}
			totalWeightWithoutMissing += d.getWeight();
		}
		// When no case qualifies, this is 0.0 / 0.0 and gives NaN.
		return count / totalWeightWithoutMissing;
	}

	/**
	 * computing assignment through rules
	 */
	private int computeAssignment(Object[][] scores, int[] states, double threshold,
			int index1, int index2) {
		double total = 0.0;
		// Case states follow the data's variable order while score rows follow _varOrder, so this
		// map translates each row's variable to its position in states.
		Map<Variable, Integer> map = _data.createVariableToIndexMap();
		for (int i = 0; i < states.length; i++) {
			int index = map.get(_varOrder[i]);
			// selected variables and missing values (-1) add nothing
			if (!_selectVariables.contains(i) && states[index] != -1) {
				// Column states[index] + 1 holds the score of that state; toString then parse
				// reads Integer and Double cells alike.
				total += Double.parseDouble(scores[i][states[index] + 1].toString());
			}
		}
		if (total >= threshold) {
			return index1;
		} else {
			return index2;
		}
	}

	/**
	 * Must be called before create, because building the panels reads the node's states and name.
	 */
	public void setNode(BeliefNode node) {
		this._node = node;
	}

	/**
	 * Runs inference on the current network without evidence to get, for each leaf variable, its
	 * joint probability with the latent node and the latent node's own distribution; it then sets
	 * each data case as evidence and records the latent state with the highest posterior as that
	 * case's hard assignment.
	 */
	private void UpdateProbability() {
		BayesNet model = ((Editor) Globals.curEditor()).getGraphModel().getNetwork();
		_pairwiseJointProbability = new HashMap<Variable, double[][]>();
		_latentProbability = new double[_node.getVariable().getCardinality()];
		for (int i = 0; i < _latentProbability.length; i++) {
			_latentProbability[i] = 0.0;
		}
		_hardAssignment = new HashMap<DataCase, Integer>();

		// handle conditional probability.
		CliqueTreePropagation ctp = new CliqueTreePropagation(model);
		ctp.propagate();
		// probability between latent node and other leaf nodes
		for (Variable var : model.getLeafVars()) {
			ArrayList<Variable> pair = new ArrayList<Variable>();
			pair.add(var);
			pair.add(_node.getVariable());
			Function func = ctp.computeBelief(pair);
			// Stored as joint[leafState][latentState], which is how ComputeRatio indexes it.
			double[][] joint = FunctionToMatrix(func, var, _node.getVariable());
			_pairwiseJointProbability.put(var, joint);
		}

		// probability of latent node
		Function func = ctp.computeBelief(_node.getVariable());
		// Assumes the latent variable's belief cells are in state order, one cell per state.
		for (int i = 0; i < _latentProbability.length; i++) {
			_latentProbability[i] = func.getCells()[i];
		}

		// hard assignment
		for (DataCase d : _data.getData()) {
			int[] states = d.getStates();
			// missing value (-1)
			if (hasMissingValue(states) && _removeMissing) {
				continue;
			}

			ctp.setEvidence(_data.getVariables(), states);
			ctp.propagate();
			Function postDist = ctp.computeBelief(_node.getVariable());
			double cell = 0.0;
			int assign = 0;
			for (int j = 0; j < postDist.getDomainSize(); j++) {
				// Strict comparison keeps the lowest index on ties; if every cell is 0 the
				// assignment stays state 0.
				if (postDist.getCells()[j] > cell) {
					cell = postDist.getCells()[j];
					assign = j;
				}
			}
			_hardAssignment.put(d, assign);
		}
	}

	/**
	 * The cells are read as a row-major table over the function's two variables, the second listed
	 * one varying fastest; v1 is matched to a position by name, ignoring case, and the result is
	 * always joint[v1 state][v2 state].
	 */
	private double[][] FunctionToMatrix(Function func, Variable v1, Variable v2) {
		int card1 = v1.getCardinality();
		int card2 = v2.getCardinality();
		double[][] joint = new double[card1][card2];

		List<Variable> var = func.getVariables();
		int index1;
		if (var.get(0).getName().equalsIgnoreCase(v1.getName())) {
			index1 = 0;
		} else {
			index1 = 1;
		}

		int[] magnitudes = new int[2];
		magnitudes[1] = 1;
		// For a first variable of cardinality 3 and a second of cardinality 2, the state pair (2,
		// 1) lies at cell 2 * 2 + 1 = 5.
		magnitudes[0] = var.get(1).getCardinality();
		double[] cell = func.getCells();
		for (int i = 0; i < card1; i++) {
			for (int j = 0; j < card2; j++) {
				int index;
				int[] states = new int[2];
				if (index1 == 0) {
					states[0] = i;
					states[1] = j;
				} else {
					states[0] = j;
					states[1] = i;
				}
				index = computeIndex(2, magnitudes, states);
				joint[i][j] = cell[index];
			}
		}
		return joint;
	}

	/**
	 * Returns the sum of states[i] * magnitudes[i] over the first dimension entries.
	 */
	private final int computeIndex(final int dimension,
			final int[] magnitudes, final int[] states) {
		int index = 0;
		for (int i = 0; i < dimension; i++)
			index += states[i] * magnitudes[i];
		return index;
	}

	private boolean hasMissingValue(int[] states) {
		for (int i = 0; i < states.length; i++) {
			if (states[i] == -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For each data variable and state k it computes a smoothed P(x = k | index1) and P(x = k |
	 * index2), or P(x = k | any other state) when index2 is -1, and scores the state log2(a / b);
	 * the threshold is log2(P(index2) / P(index1)), also smoothed, so summing the scores and
	 * comparing them with it is the naive Bayes choice between the two states.
	 */
	private HashMap<Variable, double[]> ComputeRatio(int index1, int index2) {
		HashMap<Variable, double[]> ratios = new HashMap<Variable, double[]>();
		Variable[] var = _data.getVariables();

		// Recomputed with the same value for every state of every variable; the value left after
		// the loops serves the threshold for a "vs. ~" rule.
		double totalLatentCount = 0.0;// if latent number is more than 2
		for (int i = 0; i < var.length; i++) {
			double[][] count = _pairwiseJointProbability.get(var[i]);
			int row = var[i].getCardinality();
			double[] score = new double[row];
			for (int k = 0; k < row; k++) {
				double a = (count[k][index1] + _smooth)
						/ (_latentProbability[index1] + _smooth
								* var[i].getCardinality());
				double b;
				if (index2 == -1) {
					double totalCount = 0.0;
					totalLatentCount = 0.0;
					for (int j = 0; j < _node.getVariable().getCardinality(); j++) {
						if (j != index1) {
							totalCount += count[k][j];
							totalLatentCount += _latentProbability[j];
						}
					}
					b = (totalCount + _smooth)
							/ (totalLatentCount + _smooth
									* var[i].getCardinality());
				} else {
					b = (count[k][index2] + _smooth)
							/ (_latentProbability[index2] + _smooth
									* var[i].getCardinality());
				}
				// For example, P(x = k, index1) = 0.3 with P(index1) = 0.5 gives a of about 0.6,
				// and P(x = k, index2) = 0.1 with P(index2) = 0.5 gives b of about 0.2, so the
				// score is log2 3, about 1.585.
				score[k] = Math.log(a / b) / Math.log(2);
			}
			ratios.put(var[i], score);
		}
		if (index2 != -1) {
			// With equal latent probabilities the threshold is log2 1 = 0.
			_thresholds = Math.log((_latentProbability[index2] + _smooth)
					/ (_latentProbability[index1] + _smooth)) / Math.log(2);
		} else {
			_thresholds = Math.log((totalLatentCount + _smooth)
					/ (_latentProbability[index1] + _smooth)) / Math.log(2);
		}
		return ratios;
	}

	/**
	 * Chooses the variable order for the current rule, refreshes ratios when a rule is given, and
	 * writes the scaled scores into _scoresInt and _scoresDouble with one row per variable.
	 */
	private void getRatioScore(int index1, int index2, double base) {
		// different rules have different variable order.
		if (!_varOrderSet.containsKey(_index1 + "vs." + _index2)) {
			_varOrder = sortVariables();
			_varOrderSet.put(_index1 + "vs." + _index2, _varOrder);
		} else {
			_varOrder = _varOrderSet.get(_index1 + "vs." + _index2);
		}
		Variable[] var = _varOrder;
		// maximum cardinality of variables
		int maxCardinality = 0;
		for (int i = 0; i < var.length; i++) {
			if (var[i].getCardinality() > maxCardinality) {
				maxCardinality = var[i].getCardinality();
			}
		}

		// Both -1 means a rescale only, so the ratios from the last rule are reused; a changed
		// smooth value takes effect only on the next rule choice or data load.
		if (index1 != -1 || index2 != -1) {
			_ratios = ComputeRatio(index1, index2);
		}

		_scoresInt = new Object[var.length][maxCardinality + 1];
		_scoresDouble = new Object[var.length][maxCardinality + 1];

		for (int i = 0; i < var.length; i++) {
			_scoresInt[i][0] = var[i].getName();// attribute name
			_scoresDouble[i][0] = var[i].getName();// attribute name
			double[] sco = _ratios.get(var[i]);
			for (int j = 0; j < var[i].getCardinality(); j++) {
				// use integer, need to consider how to deal with the negative
				// values
				_scoresInt[i][j + 1] = DoubleToInt(0, sco[j] * base);
				// use double values
				_scoresDouble[i][j + 1] = Double.parseDouble(nf.format(sco[j]
						* base));
			}
		}
	}

	/**
	 * Ranks data variables by mutual information with the latent node, highest first; for a "vs.
	 * ~" rule on a node with more than two states the network first goes through
	 * AuxiliaryInfoDialog.mergeModel with the kept state, and for a pair rule on such a node each
	 * joint is reduced by OnlyKeepTwoStates to the two rule states over a new two-state variable.
	 */
	private Variable[] sortVariables() {
		Variable[] var = _data.getVariables();
		BayesNet model = ((Editor) Globals.curEditor()).getGraphModel().getNetwork();
		if (_index1 != -1 && _index2 == -1 && _node.getVariable().getCardinality() > 2) {
			model = AuxiliaryInfoDialog.mergeModel(model, _node, _stateToKeep);
		}

		CliqueTreePropagation ctp = new CliqueTreePropagation(model);
		ctp.propagate();
		Map<Variable, Double> pairs = new HashMap<>();
		List<Variable> varPair = new ArrayList<Variable>(2);
		varPair.add(null);
		varPair.add(null);

		// The latent variable is looked up by name so that it belongs to whichever network,
		// original or merged, is being propagated.
		varPair.set(0, model.getNodeByName(_node.getVariable().getName())
				.getVariable());
		for (Variable v : var) {
			varPair.set(1, v);
			Function joint = ctp.computeBelief(varPair);
			if (_index1 != -1 && _index2 != -1
					&& _node.getVariable().getCardinality() > 2) {
				Variable newVar = new Variable(2);
				joint = joint.OnlyKeepTwoStates(varPair.get(0), _index2, _index1, newVar);
			}
			double mi = Utils.computeMutualInformation(joint);
			pairs.put(v, mi);
		}

		// order variables by descending mutual information
		List<Map.Entry<Variable, Double>> mapData = new ArrayList<Map.Entry<Variable, Double>>(
				pairs.entrySet());
		Collections.sort(mapData,
				new Comparator<Map.Entry<Variable, Double>>() {
					public int compare(Map.Entry<Variable, Double> o1,
							Map.Entry<Variable, Double> o2) {
						double value1 = o1.getValue().doubleValue();
						double value2 = o2.getValue().doubleValue();
						if (value2 > value1) {
							return 1;
						} else if (value2 < value1) {
							return -1;
						} else {
							return 0;
						}
					}
				});
		// The array is sized by the data's variable count, which equals the number of map entries
		// since each data variable gets one; ties fall in the hash map's iteration order.
		Variable[] varOrder = new Variable[_data.getVariables().length];
		for (int i = 0; i < mapData.size(); i++) {
			varOrder[i] = mapData.get(i).getKey();
		}

		return varOrder;
	}

	private JPanel createDataPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.localize(
				"GefBase", "Data")));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();
		c.gridx = 0;
		c.gridy = 0;

		JLabel label = new JLabel(Localizer.localize("GefBase", "File") + ": ");
		panel.add(label, c);

		c.gridx = 1;
		// get screen resolution
		Toolkit tk = Toolkit.getDefaultToolkit();
		int w = tk.getScreenSize().width;

		// The field is about 4% of the screen width wide, measured in columns.
		_dataTextField = new JTextField((int) (0.04 * w));
		_dataTextField.setEditable(false);
		label.setLabelFor(_dataTextField);
		panel.add(_dataTextField, c);

		c.gridx = 2;
		JButton button = new JButton(Localizer.localize("GefBase", "Browse")
				+ "...");
		// Opens files for reading with no filters; the returned listener also loads and checks the
		// chosen data.
		button.addActionListener(createBrowseActionListener(_dataTextField,
				false, null));
		panel.add(button, c);

		return panel;
	}

	@Override
	protected ActionListener createBrowseActionListener(
			final JTextField textField, final boolean save,
			final Collection<FileFilter> filters) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// A cancelled chooser returns null and leaves the current data untouched.
				String file = askForFile(textField.getText(), save, filters);
				if (file != null) {
					textField.setText(file);
					try {
						_data = new DataSet(DataSetLoader.convert(file));
						checkData();
						// The path is stored in the graph model only after loading and checking
						// succeed, and createContent loads it again the next time the dialog
						// opens.
						setDefaultOutputPath(file);
						// store data path
						((Editor) Globals.curEditor()).getGraphModel()
								.setDataFilePath(file);
					} catch (IOException e) {
						ErrorDialog
								.showException(
										null,
										Localizer.localize("GefBase", "Error"),
										new IllegalArgumentException(
												Localizer
														.localize("GefBase",
																"WrongDataFile"),
												e));
					} catch (Exception e) {
						// Unlike createContent, this shows the exception's own message, such as
						// the missing-variable text from checkData.
						ErrorDialog.showException(null,
								Localizer.localize("GefBase", "Error"),
								new IllegalArgumentException(e.getMessage(), e));
					}
				}
			}
		};
	}

	/**
	 * Returns the output rule panel.
	 */
	private JPanel createOutputRulePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.localize(
				"GefBase", "OutputRule")));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();
		c.gridx = 0;
		c.gridy = 0;

		JLabel label = new JLabel(Localizer.localize("GefBase", "OutputPath")
				+ ": ");
		panel.add(label, c);

		c.gridx = 1;
		// get screen resolution
		Toolkit tk = Toolkit.getDefaultToolkit();
		int w = tk.getScreenSize().width;

		_outputPathTextField = new JTextField((int) (0.04 * w));
		_outputPathTextField.setEditable(false);
		label.setLabelFor(_outputPathTextField);
		panel.add(_outputPathTextField, c);

		c.gridx = 2;
		JButton button = new JButton(Localizer.localize("GefBase", "Browse")
				+ "...");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				// Only directories can be chosen; the separator is appended so outputRule can add
				// the file name directly.
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				String directory = FileChooserHelper.askForFile(getParentComponent(),
						chooser, _outputPathTextField.getText(), true);
				if (directory != null) {
					_outputPathDirectory = directory + File.separator;
					_outputPathTextField.setText(_outputPathDirectory);
				}
			}
		});
		panel.add(button, c);

		c.gridx = 0;
		c.gridy = 1;
		// set up output rule name
		JLabel labelRulename = new JLabel(
				Localizer.localize("GefBase", "SetRuleName") + " : ");
		panel.add(labelRulename, c);

		c.gridx = 1;
		_ruleNameTextField = new JTextField((int) (0.02 * w));
		_ruleNameTextField.setEditable(true);
		labelRulename.setLabelFor(_ruleNameTextField);
		panel.add(_ruleNameTextField, c);

		c.gridx = 2;
		JButton buttonOutput = new JButton(
				Localizer.localize("GefBase", "OutputRule") + "");
		buttonOutput.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				String rulename = _ruleNameTextField.getText();
				// Without a name there is no file to write, so the user is told and nothing is
				// written.
				if (rulename == null || rulename.length() == 0) {
					JOptionPane.showMessageDialog(null, "Please input a rule name !",
							"No rule name !", JOptionPane.ERROR_MESSAGE);
				} else {
					try {
						outputRule();
					} catch (IOException e) {
						ErrorDialog.showException(null,
								Localizer.localize("GefBase", "Error"), e);
					}
				}
			}
		});
		panel.add(buttonOutput, c);

		return panel;
	}

	/**
	 * write selected rule to file.
	 * 
	 * @throws IOException
	 *             if the file cannot be made or written
	 */
	public void outputRule() throws IOException {
		String rulename = _ruleNameTextField.getText();
		String thresholdValueDouble = _thresholdValueTextField_double.getText();
		String thresholdValueInt = _thresholdValueTextField_int.getText();
		// "-" (every row excluded) is no accuracy, so the tie below writes the integer values
		Double accuracyDouble = _accuracyTextField_double.getText().equals("-") ? 0.0
				: Double.parseDouble(_accuracyTextField_double.getText());
		Double accuracyInt = _accuracyTextField_int.getText().equals("-") ? 0.0
				: Double.parseDouble(_accuracyTextField_int.getText());

		// With the default output directory and a rule name "r", the file is "r.csv" in the data
		// file's folder plus the localized segment added by setDefaultOutputPath.
		String outputpath = _outputPathDirectory + rulename + ".csv";

		// Each row holds the variable name, then differences from state 0, decimal first and then
		// integer, as built by removeColumnZero.
		Object[][] ruleScore = _modelForOutputRule._score;
		boolean[] ruleSelectedStatus = _modelForOutputRule.selectedStatus;

		/* write the rule into csv file using GBK encoding. */
		File csv = new File(outputpath);
		
		// Closing the writer also closes this stream; the outer finally still closes it when the
		// writer cannot be built, for example if the charset is not supported.
		OutputStream out = new FileOutputStream(csv);
		String onerow;// one line of the csv file
		try {
			BufferedWriter bw;
			bw = new BufferedWriter(new OutputStreamWriter(out, "GBK"));
			try {
				// write the rule name and threshold
				if (accuracyDouble > accuracyInt) {
					// The threshold written is the shown one, already shifted by the state-0
					// scores of kept rows, so it matches the difference values written per row.
					onerow = rulename + "," + thresholdValueDouble;
				} else {
					onerow = rulename + "," + thresholdValueInt;
				}
				bw.write(onerow);
				bw.flush();
				bw.newLine();

				int rowNum = ruleScore.length;
				for (int i = 0; i < rowNum; i++) {
					// Excluded rows are left out, in line with the threshold, which also leaves
					// out their state-0 scores.
					if (ruleSelectedStatus[i] == true) {
						continue;
					}
					if (accuracyDouble > accuracyInt) {
						onerow = ruleScore[i][0] + ","
								+ ruleScore[i][1];
					} else {
						// the first integer column follows the decimal ones (see removeColumnZero)
						onerow = ruleScore[i][0] + ","
								+ ruleScore[i][(ruleScore[i].length + 1) / 2];
					}
					bw.write(onerow);
					bw.flush();
					bw.newLine();
				}
			} finally {
				bw.close();
			}
		} finally {
			out.close();
		}

		// output success info
		JOptionPane.showMessageDialog(null, "Success! output files in "
				+ _outputPathDirectory, _outputPathDirectory,
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * check data
	 */
	public void checkData() {
		// Requires every leaf variable of the network to be in the data, otherwise throws
		// UnsupportedOperationException; extra data variables are projected away, the data is
		// synchronized with the network, and the table is rebuilt from scratch.
		BayesNet model = ((Editor) Globals.curEditor()).getGraphModel().getNetwork();

		Set<Variable> leaf = model.getLeafVars();
		Set<Variable> all = new HashSet<Variable>(_data.getDimension());
		ArrayList<Variable> smallData = new ArrayList<Variable>(leaf.size());
		for (int i = 0; i < _data.getDimension(); i++) {
			all.add(_data.getVariables()[i]);
		}

		for (Variable var : leaf) {
			boolean flag = false;
			for (Variable dataVar : all) {
				if (dataVar.equals(var)) {
					smallData.add(dataVar);
					flag = true;
					break;
				}
			}
			if (!flag) {
				throw new UnsupportedOperationException(
						"Can not find manifest variable " + var.getName()
								+ " in data file.");
			}
		}

		// When the sizes match, every leaf was found, so the data already holds exactly the leaf
		// variables and no projection is needed.
		if (leaf.size() < all.size()) {
			_data = _data.project(smallData);
		}
		_data = _data.synchronize(model);

		// enable some fields
		_slider.setEnabled(true);// tuning knob
		_spin.setEnabled(true);// spinner tuning
		_TypeBox.setEnabled(true);// TypeBox

		// new data: drop the probabilities, hard assignments and orders of the last data
		_pairwiseJointProbability = null;
		_varOrderSet.clear();
		// initial setting
		double initial = (_baseMin + _precision) > 1.0 ? (_baseMin + _precision) : 1.0;
		// Uses the current _index1/_index2, so the rule shown in the rule box is kept, and resets
		// the exclusions.
		setRuleTableModel(_index1, _index2, initial, false);
	}

	/**
	 * generate rule types based on cardinality
	 */
	private String[] getRulesAvailable() {
		int card = _node.getVariable().getCardinality();
		// A node with c > 2 states has c(c-1)/2 pair rules plus c "vs. ~" rules, c(c+1)/2 in all
		// (6 for c = 3); with two states there is one pair rule.
		int length = (card > 2) ? (card * (card + 1) / 2) : 1;
		String[] str = new String[length];
		String[] statStr = getLatentStates();

		// The list is filled from its end while i and j count down, so lower states come first and
		// each "vs. ~" entry precedes that state's pair rules.
		int index = length - 1;
		for (int i = card - 1; i > -1; i--) {
			for (int j = i - 1; j > -1; j--) {
				str[index--] = statStr[i] + " vs. " + statStr[j];
			}
			if (card > 2) {
				str[index--] = statStr[i] + " vs. ~" + statStr[i];
			}
		}
		return str;
	}

	/**
	 * Return the states of input latent node
	 */
	private String[] getLatentStates() {
		// Places each state name at its index in the variable, so entry i is the name of state i
		// whatever order getStates returns.
		ArrayList<String> states = _node.getVariable().getStates();
		String[] statStr = new String[_node.getVariable().getCardinality()];
		for (String s : states) {
			statStr[_node.getVariable().indexOf(s)] = s;
		}
		return statStr;
	}

	/**
	 * 
	 * @return smooth parameter
	 */
	public double getSmooth() {
		return _smooth;
	}

	/**
	 * 
	 * @return precision parameter(parameterdialog)
	 */
	public double getPrecision() {
		return _precision;
	}

	public int getScorePrecision() {
		return _scorePrecision;
	}

	public double getBaseMin() {
		return _baseMin;
	}

	public boolean getRemoveMissing() {
		return _removeMissing;
	}

	/**
	 * The new value is used at the next ratio computation, that is, the next rule choice or data
	 * load.
	 */
	public void setSmooth(double smooth) {
		this._smooth = smooth;
	}

	public void setPrecision(double precision) {
		// Changes the spinner's step and minimum but does not rebuild the table; the slider's step
		// mapping uses the new precision from its next event.
		this._precision = precision;
		((SpinnerNumberModel) _spin.getModel()).setStepSize(_precision);
		((SpinnerNumberModel) _spin.getModel()).setMinimum(_baseMin
				+ _precision);
	}

	public void setScorePrecision(int scorePrecision) {
		this._scorePrecision = scorePrecision;
		// Changing the digits changes the rounding of decimal scores and thresholds, so the table
		// is rebuilt at the current scale with exclusions kept.
		nf.setMaximumFractionDigits(_scorePrecision);
		setRuleTableModel(-1, -1, (double) _spin.getValue(), true);
	}

	public void setBaseMin(double baseMin) {
		// Only the spinner's minimum moves; the table is not rebuilt.
		this._baseMin = baseMin;
		((SpinnerNumberModel) _spin.getModel()).setMinimum(_baseMin
				+ _precision);
	}

	public void setRemoveMissing(boolean remove) {
		// Takes effect when probabilities are next computed, which happens after the next data
		// load.
		this._removeMissing = remove;
	}

	/**
	 * set the default output path for rules which auto get directory from input
	 * data file path.
	 */
	public void setDefaultOutputPath(String filename) throws IOException {
		// The output directory becomes the data file's parent folder followed by a separator and a
		// localized path segment; it is shown in the output path field and used by outputRule.
		File file = new File(filename);
		String path = file.getParent() + File.separator + Localizer.localize("GefBase", "");
		_outputPathDirectory = path;
		_outputPathTextField.setText(path);
	}
}

/*
 * Provides one shared window for interpreting the latent variables of the network in the current
 * GEF editor. The user picks latents in a list, and the graph model's AnalysisEngine either
 * computes a result for that selection or reuses a stored one. updateFrame then redraws an
 * information curve, per-state charts and tables, a text description, a threshold field and
 * manifest check boxes from that result. Long computations run on SwingWorkers while a modal
 * AnalysisProgressDialog blocks the frame. The list, threshold field and Update button start
 * disabled until enableAll, after which the check boxes and Update button recompute the current
 * selection and again end in updateFrame.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.latlab.analysis.AnalysisEngine;
import org.latlab.analysis.AnalysisResult;
import org.latlab.model.BayesNet;
import org.latlab.util.Function;
import org.latlab.util.Variable;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;
import org.tigris.gef.util.Localizer;

public class AnalysisFrame extends JFrame
{
	/**
	 * Created lazily by getInstance and cleared by reset, so all callers share this one frame.
	 */
	private static AnalysisFrame _instance;
	private static final long serialVersionUID = -8458099072209152907L;
	private JPanel _ccpdDiagPane;
	private ChartPanel _infoCurvePane;
	private JTextArea _descriptionArea;
	private JScrollPane _descriptionPane;
	private JTextField _maxCmiPerTextField;
	private JButton _updateButton;
	private JPanel _checkBoxPane;
	private JScrollPane _selectionPane;
	private AnalysisToolBar _toolBar;
	private JPanel _ccpdTabPane;
	private JList _latentList;
	/**
	 * Indices of the last selection whose result is shown; null until enableAll or the selection
	 * listener first assigns it.
	 */
	private int[] _selectedIndices;

	/**
	 * Builds the frame on the first call; the latent list is filled from the editor's network in
	 * the constructor, so later calls keep that same list until reset.
	 */
	public static AnalysisFrame getInstance()
	{
		if (_instance == null) {
			_instance = new AnalysisFrame();
		}

		return _instance;
	}

	/**
	 * Disposes the shared frame so the next getInstance builds a fresh one from the editor current
	 * at that time; with no frame it does nothing.
	 */
	public static void reset()
	{
		if (_instance != null) {
			_instance.dispose();
			_instance = null;
		}
	}

	private AnalysisFrame()
	{
		super(Localizer.localize("GefBase", "Interpretation"));

		this.setIconImage(IconCatalog.GENERATE_BAR_DIAGRAMS_ICON.getImage());

		this.getContentPane().add(createChartPane(), BorderLayout.CENTER);
		this.getContentPane().add(createLatentPane(), BorderLayout.WEST);
		this.getContentPane().add(createControlPane(), BorderLayout.EAST);

		// The tool bar receives this frame, and its controls are switched on together with the
		// others in enableAll.
		_toolBar = new AnalysisToolBar(this);
		this.getContentPane().add(_toolBar, BorderLayout.NORTH);

		this.setSize(new Dimension(800, 450));
		this.setLocationByPlatform(true);
	}

	private JTabbedPane createChartPane()
	{
		// The diagram and table tabs use a one-column grid so updateFrame can stack one component
		// per latent state in each.
		JTabbedPane tabbedPane = new JTabbedPane();

		_infoCurvePane = createInfoCurvePane();
		tabbedPane.addTab(Localizer.localize("GefBase", "InfoCurve"),
				_infoCurvePane);

		_ccpdDiagPane = new JPanel();
		_ccpdDiagPane.setLayout(new GridLayout(0, 1));
		tabbedPane.addTab(Localizer.localize("GefBase", "CcpdDiag"),
				new JScrollPane(_ccpdDiagPane));

		_ccpdTabPane = new JPanel();
		_ccpdTabPane.setLayout(new GridLayout(0, 1));
		tabbedPane.addTab(Localizer.localize("GefBase", "CcpdTab"),
				new JScrollPane(_ccpdTabPane));

		_descriptionPane = new JScrollPane();
		tabbedPane.addTab(Localizer.localize("GefBase", "TextDescription"),
				_descriptionPane);

		return tabbedPane;
	}

	private JPanel createControlPane()
	{
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());

		content.add(createThresholdPanel(), BorderLayout.NORTH);
		content.add(createManifestSelectPanel(), BorderLayout.CENTER);

		return content;
	}

	private ChartPanel createInfoCurvePane()
	{
		// Starts with no chart; updateFrame sets one once a result exists.
		ChartPanel chartPanel = new ChartPanel(null);
		chartPanel.setPopupMenu(null);
		chartPanel.setMouseZoomable(false);

		return chartPanel;
	}

	private JPanel createLatentPane()
	{
		Editor editor = Globals.curEditor();
		BayesNetGraphModel model = (BayesNetGraphModel) editor.getGraphModel();
		final BayesNet bn = model.getNetwork();

		// Names of the network's internal variables, sorted so the list is alphabetical;
		// getSelectedLatents maps chosen names back to variables by name.
		ArrayList<String> latentNames = new ArrayList<String>();
		for (Variable latent : bn.getInternalVars()) {
			latentNames.add(latent.getName());
		}
		Collections.sort(latentNames);

		_latentList = new JList(latentNames.toArray());
		_latentList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_latentList.setLayoutOrientation(JList.VERTICAL);
		_latentList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				Editor editor = Globals.curEditor();
				BayesNetGraphModel model =
						(BayesNetGraphModel) editor.getGraphModel();
				final AnalysisEngine analysis = model.getAnalysisEngine();

				final List<Variable> latents = getSelectedLatents();

				// For a selection the engine has not analysed, analyze runs off the event thread
				// while the modal progress dialog waits; the dialog closes when the task finishes,
				// and closing it early cancels the task.
				if (!analysis.hasAnalyzed(latents)) {
					SwingWorker task = new SwingWorker<Void, Void>() {
						@Override
						protected Void doInBackground() throws Exception
						{
							analysis.analyze(latents);
							return null;
						}

						protected void done()
						{
							// showFailure returns false for a cancelled task, so cancellation is
							// tested separately here.
							boolean failed = showFailure(this);
							if (isCancelled() || failed) {
								// A cancelled or failed run drops whatever result the engine holds
								// for these latents, and the selection is restored with the
								// listener detached so that restoring it starts no new analysis;
								// this relies on the list's first listener being the one added
								// above.
								analysis.removeAnalysisResult(latents);

								ListSelectionListener listener =
										_latentList.getListSelectionListeners()[0];
								_latentList.removeListSelectionListener(listener);
								// _selectedIndices holds the last selection whose analysis
								// finished (empty when none has since enableAll), and it is put
								// back after a cancel or a failure.
								_latentList.setSelectedIndices(_selectedIndices);
								_latentList.addListSelectionListener(listener);
							}
							else {
								// On success this selection becomes the one shown.
								_selectedIndices = _latentList.getSelectedIndices();
							}

							// With nothing selected there is no result to show.
							if (_selectedIndices.length > 0) {
								updateFrame();
							}
						}
					};

					// The dialog subscribes to the task's state in its constructor, so it is built
					// before execute; being modal, setVisible returns only after the dialog is
					// disposed.
					AnalysisProgressDialog progressDialog =
							new AnalysisProgressDialog(AnalysisFrame.this, task);
					task.execute();
					progressDialog.setVisible(true);
				}
				else {
					// Already analysed: the stored result is shown at once, with no background
					// task.
					_selectedIndices = _latentList.getSelectedIndices();

					updateFrame();
				}
			}
		});
		_latentList.setEnabled(false);

		JScrollPane scrollPane = new JScrollPane(_latentList);
		// The width of 100 sets the column width, since the WEST region of a BorderLayout uses the
		// preferred width.
		scrollPane.setPreferredSize(new Dimension(100, 10000));

		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout());
		pane.setBorder(BorderFactory.createTitledBorder(Localizer.localize(
				"GefBase", "SelectLatent")));
		pane.add(scrollPane);

		return pane;
	}

	private JScrollPane createManifestSelectPanel()
	{
		_selectionPane = new JScrollPane();
		_selectionPane.setBorder(BorderFactory.createTitledBorder(Localizer.localize(
				"GefBase", "SelectManifest")));

		return _selectionPane;
	}

	private JPanel createThresholdPanel()
	{
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());
		content.setBorder(BorderFactory.createTitledBorder(Localizer.localize(
				"GefBase", "Threshold")));

		JPanel textFieldPane = new JPanel();
		textFieldPane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = UILayout.insets();
		c.gridy = 0;
		c.gridx = 0;
		textFieldPane.add(new JLabel(Localizer.localize("GefBase", "MaxCmi") +
				": "), c);
		c.gridx = 1;
		_maxCmiPerTextField = new JTextField(5);
		_maxCmiPerTextField.setEnabled(false);
		textFieldPane.add(_maxCmiPerTextField, c);

		JPanel buttonPane = new JPanel();
		_updateButton = new JButton(Localizer.localize("GefBase", "Update"));
		_updateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateThreshold();
			}
		});
		_updateButton.setEnabled(false);
		buttonPane.add(_updateButton);

		content.add(textFieldPane, BorderLayout.CENTER);
		content.add(buttonPane, BorderLayout.SOUTH);

		return content;
	}

	public void enableAll()
	{
		_toolBar.enableAll();
		_maxCmiPerTextField.setEnabled(true);
		_updateButton.setEnabled(true);
		_latentList.setEnabled(true);
		// A new or opened analysis replaces the results, so the selection is cleared without the
		// listener first: selecting index 0 then always shows the new results.
		ListSelectionListener listener = _latentList.getListSelectionListeners()[0];
		_latentList.removeListSelectionListener(listener);
		_latentList.clearSelection();
		_selectedIndices = new int[0];
		_latentList.addListSelectionListener(listener);
		// With no latents the list is empty, this selects nothing and no analysis starts.
		_latentList.setSelectedIndex(0);
	}

	/**
	 * Looks up each selected name in the current editor's network; selected values come in index
	 * order, so the variables are in alphabetical order of name.
	 */
	private List<Variable> getSelectedLatents()
	{
		List<Variable> latents = new ArrayList<Variable>();

		Editor editor = Globals.curEditor();
		BayesNetGraphModel model = (BayesNetGraphModel) editor.getGraphModel();
		BayesNet bn = model.getNetwork();

		for (Object latent : _latentList.getSelectedValues()) {
			latents.add(bn.getNodeByName((String) latent).getVariable());
		}

		return latents;
	}

	/**
	 * Needs the engine to hold a result for the current selection; it redraws every tab and the
	 * control pane from it, and each analysis or recomputation ends here.
	 */
	private void updateFrame()
	{
		Editor editor = Globals.curEditor();
		BayesNetGraphModel model = (BayesNetGraphModel) editor.getGraphModel();

		final List<Variable> latents = getSelectedLatents();
		final AnalysisEngine analysis = model.getAnalysisEngine();
		final AnalysisResult result = analysis.getAnalysisResult(latents);

		// This selected subset of manifests drives the curve, the CCPDs and which boxes are
		// ticked.
		List<Variable> manifests = result.getSelectedManifests();
		double prior[] = result.getPrior().getCells();

		NumberFormat nf = NumberFormat.getInstance();
		// Two fraction digits for priors, so 0.3456 prints as 0.35.
		nf.setMaximumFractionDigits(2);

		// info curve
		JFreeChart chart = InfoCurveChartFactory.createChart(manifests,
				result.getSelectedPmiSeq(), result.getSelectedCmiSeq(),
				result.getTmi());
		_infoCurvePane.setChart(chart);

		// ccpd
		_ccpdDiagPane.removeAll();
		_ccpdTabPane.removeAll();

		// Each chart's preferred size is the current viewport size, so in the one-column grid a
		// single state's chart fills the visible area and the others are reached by scrolling.
		Dimension size = _ccpdDiagPane.getParent().getSize();

		// One chart and one table per prior cell, that is per state; with prior {0.3456, 0.6544}
		// there are two of each, the first titled with state 0's name and Prior=0.35.
		for (int i = 0; i < prior.length; ++i) {
			String borderName = result.getStateName(i) + ", " +
					Localizer.localize("GefBase", "Prior") +
					"=" + nf.format(prior[i]);

			List<Function> ccpds = result.getSelectedCcpds(i);
			chart = CcpdChartFactory.createChart(ccpds);
			ChartPanel chartPanel = new ChartPanel(chart);
			chartPanel.setPopupMenu(null);
			chartPanel.setMouseZoomable(false);
			chartPanel.setBorder(BorderFactory.createTitledBorder(borderName));
			chartPanel.setPreferredSize(size);
			_ccpdDiagPane.add(chartPanel);

			JTable ccpdTable = new JTable(new CcpdTableModel(ccpds));
			ccpdTable.setCellSelectionEnabled(true);
			ccpdTable.setFont(ccpdTable.getFont().deriveFont(14f));
			ccpdTable.setRowHeight(22);
			ccpdTable.getTableHeader()
					.setFont(ccpdTable.getFont().deriveFont(14f));

			JPanel tablePanel = new JPanel();
			tablePanel.setLayout(new BorderLayout());
			tablePanel.setBorder(BorderFactory.createTitledBorder(borderName));
			tablePanel.add(ccpdTable.getTableHeader(), BorderLayout.PAGE_START);
			tablePanel.add(ccpdTable, BorderLayout.CENTER);
			_ccpdTabPane.add(tablePanel);
		}
		// The children were replaced, so layout has to be redone for the new components to appear.
		_ccpdDiagPane.revalidate();
		_ccpdTabPane.revalidate();

		// description
		if (_descriptionArea == null) {
			_descriptionArea = new JTextArea(5, 20);
			_descriptionArea.setEditable(false);
			_descriptionArea.setLineWrap(true);
			_descriptionArea.setWrapStyleWord(true);

			_descriptionPane.add(_descriptionArea);
			_descriptionPane.setViewportView(_descriptionArea);
		}

		_descriptionArea.setText(result.toString());

		NumberFormat pf = NumberFormat.getPercentInstance();
		// Whole percent, so 0.954 shows as 95%; the Update button parses this text back, so an
		// unedited field sends 0.95.
		pf.setMaximumFractionDigits(0);

		_maxCmiPerTextField.setText(pf.format(result.getSelectedMaxCmiPercent()));

		// A fresh check-box pane replaces the old one each time; updateSelection reads the boxes
		// of whichever pane is current.
		_checkBoxPane = new JPanel();
		GridLayout layout = new GridLayout(0, 1);
		layout.setVgap(0);
		_checkBoxPane.setLayout(layout);

		// Every manifest in natural order gets a box, ticked when it is in the selected subset,
		// and each click recomputes with the ticked set.
		for (Variable manifest : result.getNaturalOrder()) {
			JCheckBox checkBox = new JCheckBox(manifest.getName());

			if (manifests.contains(manifest)) {
				checkBox.setSelected(true);
			}

			checkBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					updateSelection();
				}
			});
			_checkBoxPane.add(checkBox);
		}

		_selectionPane.setViewportView(_checkBoxPane);

		repaint();
	}

	/**
	 * Shows the error of a finished task that was not cancelled, and tells whether it failed.
	 */
	private boolean showFailure(SwingWorker<?, ?> task)
	{
		if (task.isCancelled()) {
			return false;
		}
		// get does not wait here because done runs after the task has finished; an
		// ExecutionException carries the task's own exception as its cause, and that cause is what
		// the dialog shows.
		try {
			task.get();
			return false;
		}
		catch (ExecutionException e) {
			ErrorDialog.showException(this, Localizer.localize("GefBase", "Error"),
					e.getCause());
		}
		catch (InterruptedException e) {
			ErrorDialog.showException(this, Localizer.localize("GefBase", "Error"), e);
		}
		return true;
	}

	/**
	 * Recomputes the CMI sequence for the current latents from exactly the ticked manifests, found
	 * by name in the network, then refreshes the frame; with no box ticked the list passed is
	 * empty.
	 */
	private void updateSelection()
	{
		Editor editor = Globals.curEditor();
		BayesNetGraphModel model = (BayesNetGraphModel) editor.getGraphModel();
		BayesNet bn = model.getNetwork();

		final List<Variable> latents = getSelectedLatents();
		final AnalysisEngine analysis = model.getAnalysisEngine();
		final List<Variable> manifests = new ArrayList<Variable>();

		for (Component c : _checkBoxPane.getComponents()) {
			JCheckBox checkBox = (JCheckBox) c;

			if (checkBox.isSelected()) {
				manifests.add(bn.getNodeByName(checkBox.getText())
						.getVariable());
			}
		}

		SwingWorker task = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception
			{
				analysis.computeCmiSeq(latents, manifests);
				return null;
			}

			protected void done()
			{
				// The frame is redrawn even after a failure or cancel, from whatever result the
				// engine then holds.
				showFailure(this);
				updateFrame();
			}
		};

		AnalysisProgressDialog progressDialog =
				new AnalysisProgressDialog(this, task);
		task.execute();
		progressDialog.setVisible(true);
	}

	/**
	 * Parses the threshold as a percentage, so "80%" gives 0.8, and recomputes the CMI sequence
	 * from it in the background; text that does not parse shows an error and starts no task.
	 */
	private void updateThreshold()
	{
		Editor editor = Globals.curEditor();
		BayesNetGraphModel model = (BayesNetGraphModel) editor.getGraphModel();

		final List<Variable> latents = getSelectedLatents();
		final AnalysisEngine analysis = model.getAnalysisEngine();

		try {
			final double maxCmiPer =
					NumberFormat.getPercentInstance()
							.parse(_maxCmiPerTextField.getText()).doubleValue();
			SwingWorker task = new SwingWorker<Void, Void>() {
				@Override
				protected Void doInBackground() throws Exception
				{
					analysis.computeCmiSeq(latents, maxCmiPer);
					return null;
				}

				protected void done()
				{
					showFailure(this);
					updateFrame();
				}
			};

			AnalysisProgressDialog progressDialog =
					new AnalysisProgressDialog(this, task);
			task.execute();
			progressDialog.setVisible(true);
		}
		catch (ParseException e) {
			ErrorDialog.showException(this,
					Localizer.localize("GefBase", "Error"),
					new IllegalArgumentException(Localizer.localize("GefBase",
							"WrongIntputFormat"), e));
		}
	}
}

/*
 * Builds and runs the application's main window, with the current document's GraphPane in the
 * centre, the menu bar and tool bar at the top and a status bar at the bottom. Every Cmd placed in
 * a menu through add or addToggle goes into one list, and the whole list is refreshed each time a
 * menu opens or a new document is shown. The current Editor is kept in Globals: showNewGraphPanel
 * sets it, and the title, printing and undo repaint read it. Switching the language rebuilds the
 * menus, the tool bar and the shared actions under the new locale.
 */
package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.GraphPane;
import hk.zendeto.cse.lantern.commands.AboutCmd;
import hk.zendeto.cse.lantern.commands.AlignCmd;
import hk.zendeto.cse.lantern.commands.AnalysisCmd;
import hk.zendeto.cse.lantern.commands.AutoRenameNodesCmd;
import hk.zendeto.cse.lantern.commands.BuildingRulesCmd;
import hk.zendeto.cse.lantern.commands.Cmd;
import hk.zendeto.cse.lantern.commands.ConvertDataCmd;
import hk.zendeto.cse.lantern.commands.DataHardAssignmentCmd;
import hk.zendeto.cse.lantern.commands.DefaultFormatAndLayoutCmd;
import hk.zendeto.cse.lantern.commands.DisplayConditionalDistributionCmd;
import hk.zendeto.cse.lantern.commands.DisplayPosteriorCmd;
import hk.zendeto.cse.lantern.commands.DistributeCmd;
import hk.zendeto.cse.lantern.commands.DocumentNewCmd;
import hk.zendeto.cse.lantern.commands.DocumentOpenCmd;
import hk.zendeto.cse.lantern.commands.DocumentSaveAsCmd;
import hk.zendeto.cse.lantern.commands.EvaluateModelCmd;
import hk.zendeto.cse.lantern.commands.ExportGraphicsCmd;
import hk.zendeto.cse.lantern.commands.GenerateBarDiagramsCmd;
import hk.zendeto.cse.lantern.commands.LayoutSinglyRootedGraphCmd;
import hk.zendeto.cse.lantern.commands.LayoutTreeCmd;
import hk.zendeto.cse.lantern.commands.LearnParametersCmd;
import hk.zendeto.cse.lantern.commands.LearnThreeLayerModelCmd;
import hk.zendeto.cse.lantern.commands.LoadDotLayoutCmd;
import hk.zendeto.cse.lantern.commands.LtmEaCmd;
import hk.zendeto.cse.lantern.commands.OpenExampleCmd;
import hk.zendeto.cse.lantern.commands.ParallelEastCmd;
import hk.zendeto.cse.lantern.commands.RotateNodesCmd;
import hk.zendeto.cse.lantern.commands.SampleDataCmd;
import hk.zendeto.cse.lantern.commands.SaveCmd;
import hk.zendeto.cse.lantern.commands.SelectCmd;
import hk.zendeto.cse.lantern.commands.SelectNodesByNameCmd;
import hk.zendeto.cse.lantern.commands.ShowDirectionsOfEdgesCmd;
import hk.zendeto.cse.lantern.commands.ShowMiOnEdgeCmd;
import hk.zendeto.cse.lantern.commands.ShowMiWithSelectedNodesCmd;
import hk.zendeto.cse.lantern.commands.SplitDatasetCmd;
import hk.zendeto.cse.lantern.commands.StatistCmd;
import hk.zendeto.cse.lantern.commands.UseRuleClassifyCmd;
import hk.zendeto.cse.lantern.commands.ZoomCmd;
import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.tigris.gef.base.AlignAction;
import org.tigris.gef.base.Globals;
import org.tigris.gef.undo.UndoManager;
import org.tigris.gef.util.Localizer;

/**
 * The main window: menus, tool bar and the diagram of the current document. Menus and tool bar
 * are built from the current locale, and built again when the language is switched.
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = -4290364829373001824L;

	/**
	 * The Language menu offers these in this order, each labelled with its display name in its own
	 * language.
	 */
	private static final Locale[] LANGUAGES = { Locale.ENGLISH,
			Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE };

	private final boolean isDeveloperVersion;
	/**
	 * Holds every Cmd placed in a menu by add or addToggle so they can be refreshed together; it
	 * is cleared before each rebuild so commands of replaced menus stop being refreshed.
	 */
	private final List<Cmd<?, ?>> commands = new ArrayList<Cmd<?, ?>>();
	private GraphPane graphPane = null;
	private MainToolBar toolBar = null;
	/**
	 * The locale whose item is marked in the Language menu; switchLanguage keeps it in step with
	 * Localizer.
	 */
	private Locale language = Locale.SIMPLIFIED_CHINESE;

	/**
	 * Package-visible so MainToolBar can put the same actions on the tool bar; createActions
	 * replaces all four on every rebuild.
	 */
	Action undoAction;
	Action redoAction;
	Action printAction;
	Action quitAction;

	public MainFrame(boolean isDeveloperVersion) {
		Cmd.setParentFrame(this);
		this.isDeveloperVersion = isDeveloperVersion;

		setIconImage(IconCatalog.LANTERN_SMALL_ICON.getImage());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		// Must run before createMenusAndToolBar, whose updateTitle reads the editor this sets in
		// Globals; the commands list is still empty here, so its refreshStatus does nothing yet.
		showNewGraphPanel(null);
		createMenusAndToolBar();
		showStatusMessages();
		setSize(900, 650);
	}

	/**
	 * Shows in a status bar the messages of Globals.showStatus, which go to its log.
	 */
	private void showStatusMessages() {
		final JLabel statusBar = new JLabel(" ");
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		// on the root logger, which is kept, unlike the one of Globals
		Logger.getLogger("").addHandler(new Handler() {
			public void publish(final LogRecord record) {
				// Only records logged under the Globals class name reach the status bar; all
				// others are ignored.
				if (!Globals.class.getName().equals(record.getLoggerName())) {
					return;
				}
				// publish may be called on whichever thread logs, so the label is changed on the
				// event dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						statusBar.setText(record.getMessage());
					}
				});
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	/**
	 * Shows the frame.
	 */
	public void run() {
		// A null argument centres the frame on the screen.
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public GraphPane getGraphPane() {
		return graphPane;
	}

	/**
	 * Replaces the diagram with a new, empty one, which becomes the current editor.
	 * 
	 * @param fileName
	 *            the document's file, or null for a new document
	 */
	public void showNewGraphPanel(String fileName) {
		// Each call starts from a new, empty BayesNetGraphModel; the file name only feeds the
		// title, and nothing is loaded here.
		Editor editor = new Editor(this, new BayesNetGraphModel());
		editor.setFileName(fileName);

		// Null only on the first call, from the constructor.
		if (graphPane != null) {
			getContentPane().remove(graphPane);
		}
		graphPane = new GraphPane(editor);
		getContentPane().add(graphPane, BorderLayout.CENTER);
		// The new editor has to be current before updateTitle, which reads its file name from
		// Globals.
		Globals.curEditor(editor);
		// Drops the previous document's undo history so it cannot be replayed on the new diagram.
		UndoManager.getInstance().empty();
		AnalysisFrame.reset();

		updateTitle();
		validate();
		repaint();
		// Re-evaluates every menu command against the new document.
		refreshStatus();
	}

	/**
	 * Shows the current document's file name in the title.
	 */
	public void updateTitle() {
		String name = ((Editor) Globals.curEditor()).getFileName();
		// For example, "data/model.bif" gives the localized application name followed by " -
		// model.bif"; a null name gives the localized Untitled instead.
		setTitle(Localizer.localize("GefBase", "Lantern")
				+ " - "
				+ (name == null ? Localizer.localize("GefBase", "Untitled")
						: new File(name).getName()));
	}

	private void refreshStatus() {
		for (Cmd<?, ?> cmd : commands) {
			cmd.refreshStatus();
		}
	}

	private void createMenusAndToolBar() {
		// The old commands are dropped first so only those in the rebuilt menus are refreshed from
		// now on.
		commands.clear();
		// Must come before the menus and the tool bar, which both place these actions; MainToolBar
		// reads them straight from the fields.
		createActions();

		JMenuBar bar = new JMenuBar();
		bar.add(createFileMenu());
		bar.add(createEditMenu());
		bar.add(createViewMenu());
		bar.add(createToolsMenu());
		bar.add(createAnalysisMenu());
		bar.add(createStatisticsMenu());
		bar.add(createLanguageMenu());
		bar.add(createHelpMenu());
		setJMenuBar(bar);

		// On a language switch the old tool bar is taken out so it does not stay in the content
		// pane beside the new one.
		if (toolBar != null) {
			getContentPane().remove(toolBar);
		}
		toolBar = ToolBarFactory.instance().createMainToolBar(this);
		getContentPane().add(toolBar, BorderLayout.NORTH);

		updateTitle();
		validate();
		repaint();
	}

	private JMenu createFileMenu() {
		JMenu menu = createMenu("File");
		add(menu, new DocumentNewCmd());
		add(menu, new DocumentOpenCmd());
		add(menu, new SaveCmd());
		add(menu, new DocumentSaveAsCmd());
		add(menu, new ExportGraphicsCmd());
		menu.addSeparator();
		menu.add(printAction);
		menu.addSeparator();
		menu.add(quitAction);
		return menu;
	}

	private JMenu createEditMenu() {
		JMenu menu = createMenu("Edit");
		// Ctrl+Z and Ctrl+Y are bound on the menu items themselves.
		menu.add(undoAction).setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		menu.add(redoAction).setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
		menu.addSeparator();
		JMenu select = createMenu("Select");
		// One item per SelectCmd kind in declaration order, with a separator straight after ALL.
		for (SelectCmd.Kind kind : SelectCmd.Kind.values()) {
			add(select, new SelectCmd(kind));
			if (kind == SelectCmd.Kind.ALL) {
				select.addSeparator();
			}
		}
		menu.add(select);
		add(menu, new SelectNodesByNameCmd());
		menu.addSeparator();
		JMenu align = createMenu("AlignTo");
		for (int direction : new int[] { AlignAction.ALIGN_TOPS,
				AlignAction.ALIGN_BOTTOMS, AlignAction.ALIGN_LEFTS,
				AlignAction.ALIGN_RIGHTS, AlignAction.ALIGN_H_CENTERS,
				AlignAction.ALIGN_V_CENTERS, AlignAction.ALIGN_CENTERS }) {
			// These AlignCmd items, and the DistributeCmd items below, are added with menu.add
			// rather than add, so they are not in commands and refreshStatus does not reach them.
			align.add(new AlignCmd(direction));
		}
		menu.add(align);
		JMenu distribute = createMenu("Distribute");
		for (int request : new int[] { 0, 1, 4, 5 }) {
			distribute.add(new DistributeCmd(request));
		}
		menu.add(distribute);
		return menu;
	}

	private JMenu createViewMenu() {
		JMenu menu = createMenu("View");
		JMenu zoom = createMenu("Zoom");
		for (ZoomCmd.Kind kind : new ZoomCmd.Kind[] { ZoomCmd.Kind.RESET,
				ZoomCmd.Kind.IN, ZoomCmd.Kind.OUT, ZoomCmd.Kind.WIDTH,
				ZoomCmd.Kind.HEIGHT, ZoomCmd.Kind.PAGE }) {
			add(zoom, new ZoomCmd(kind));
		}
		menu.add(zoom);
		menu.addSeparator();
		// The view toggles go through addToggle so they appear as check boxes.
		addToggle(menu, new ShowMiOnEdgeCmd());
		addToggle(menu, new ShowMiWithSelectedNodesCmd());
		addToggle(menu, new ShowDirectionsOfEdgesCmd());
		return menu;
	}

	private JMenu createToolsMenu() {
		JMenu menu = createMenu("Tools");
		add(menu, new RotateNodesCmd());
		add(menu, new AutoRenameNodesCmd());
		menu.addSeparator();
		add(menu, new LayoutTreeCmd());
		add(menu, new LayoutSinglyRootedGraphCmd());
		add(menu, new DefaultFormatAndLayoutCmd());
		add(menu, new LoadDotLayoutCmd());
		menu.addSeparator();
		add(menu, new DisplayConditionalDistributionCmd());
		menu.addSeparator();
		add(menu, new ConvertDataCmd());
		add(menu, new SampleDataCmd());
		add(menu, new SplitDatasetCmd());
		add(menu, new DataHardAssignmentCmd());
		// GenerateBarDiagramsCmd is offered only when the frame was built as the developer
		// version.
		if (isDeveloperVersion) {
			add(menu, new GenerateBarDiagramsCmd());
		}
		return menu;
	}

	private JMenu createAnalysisMenu() {
		JMenu menu = createMenu("Analysis");
		add(menu, new DisplayPosteriorCmd());
		add(menu, new AnalysisCmd());
		add(menu, new ParallelEastCmd(this));
		add(menu, new LtmEaCmd(this));
		add(menu, new LearnThreeLayerModelCmd());
		add(menu, new LearnParametersCmd());
		add(menu, new EvaluateModelCmd());
		add(menu, new BuildingRulesCmd());
		add(menu, new UseRuleClassifyCmd(this));
		return menu;
	}

	private JMenu createStatisticsMenu() {
		JMenu menu = createMenu("Statistics");
		add(menu, new StatistCmd(this));
		return menu;
	}

	private JMenu createLanguageMenu() {
		JMenu menu = createMenu("Language");
		for (final Locale locale : LANGUAGES) {
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(
					locale.getDisplayName(locale));
			// The whole menu is rebuilt on every switch, so this marks whichever locale language
			// holds at build time.
			item.setSelected(locale.equals(language));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					switchLanguage(locale);
				}
			});
			menu.add(item);
		}
		return menu;
	}

	private JMenu createHelpMenu() {
		JMenu menu = createMenu("Help");
		add(menu, new OpenExampleCmd());
		add(menu, new AboutCmd());
		return menu;
	}

	private void switchLanguage(Locale locale) {
		// Localizer is switched before the rebuild so the new menus and actions take the new
		// locale's strings, and language is set first so the matching radio item comes out
		// selected.
		Localizer.switchCurrentLocale(locale);
		language = locale;
		createMenusAndToolBar();
	}

	private JMenu createMenu(String key) {
		// Spaces around the localized text are trimmed from the menu label.
		JMenu menu = new JMenu(Localizer.localize("GefBase", key).trim());
		menu.addMenuListener(new MenuListener() {
			// Opening any menu refreshes every command, so their states match the moment the menu
			// opens.
			public void menuSelected(MenuEvent e) {
				refreshStatus();
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		return menu;
	}

	private void add(JMenu menu, Cmd<?, ?> cmd) {
		commands.add(cmd);
		menu.add(cmd);
	}

	private void addToggle(JMenu menu, Cmd<?, ?> cmd) {
		commands.add(cmd);
		// Refreshed before the JCheckBoxMenuItem is built from it, so the item starts from the
		// command's current state.
		cmd.refreshStatus();
		menu.add(new JCheckBoxMenuItem(cmd));
	}

	private void createActions() {
		undoAction = new AbstractAction(Localizer.localize("GefBase", "Undo"),
				IconCatalog.UNDO_ICON) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// After undo or redo the whole diagram is marked damaged so it repaints.
				UndoManager.getInstance().undo();
				repaintDiagram();
			}
		};

		redoAction = new AbstractAction(Localizer.localize("GefBase", "Redo"),
				IconCatalog.REDO_ICON) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				UndoManager.getInstance().redo();
				repaintDiagram();
			}
		};

		printAction = new AbstractAction(Localizer.localize("GefBase", "Print"),
				IconCatalog.FILE_PRINT_ICON) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				print();
			}
		};

		quitAction = new AbstractAction(Localizer.localize("GefBase", "Quit"),
				IconCatalog.FILE_QUIT_ICON) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// The window is disposed, then the JVM exits with code 0.
				dispose();
				System.exit(0);
			}
		};
	}

	private void repaintDiagram() {
		Globals.curEditor().damageAll();
	}

	/**
	 * Prints the diagram, at its present zoom, on one page.
	 */
	private void print() {
		// Taken when print is called, so the Printable draws the editor that was current then.
		final Editor editor = (Editor) Globals.curEditor();
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new Printable() {
			public int print(Graphics g, PageFormat format, int page) {
				// Only page 0 exists; returning NO_SUCH_PAGE ends the job after one page.
				if (page > 0) {
					return NO_SUCH_PAGE;
				}
				((Graphics2D) g).translate(format.getImageableX(), format
						.getImageableY());
				editor.print(g);
				return PAGE_EXISTS;
			}
		});

		// Printing happens only if the user confirms the print dialog; cancelling does nothing.
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				// A printer failure is shown in an error dialog instead of being thrown.
				ErrorDialog.showException(this, Localizer.localize("GefBase",
						"Error"), e);
			}
		}
	}
}

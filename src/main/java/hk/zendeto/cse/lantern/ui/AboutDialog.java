package hk.zendeto.cse.lantern.ui;

import hk.zendeto.cse.lantern.ui.icons.IconCatalog;
import hk.zendeto.cse.lantern.util.VersionInfo;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.tigris.gef.util.Localizer;

public class AboutDialog extends OptionDialog {

	/**
	 * The component fields stay null until getContentPanel first runs and are then reused; they
	 * are never rebuilt.
	 */
	private JPanel contentPanel = null;
	private JLabel nameLabel = null;
	private JLabel versionLabel = null;
	private JLabel copyrightLabel = null;
	private JLabel rightsLabel = null;
	private JLabel iconLabel = null;

	private JTextArea creditsTextArea = null;

	private JScrollPane creditsScrollPane = null;

	public AboutDialog() {
		super(Localizer.localize("GefBase", "About"));
	}

	@Override
	protected void create() {
		// Asks the inherited create for a plain message with the default option set, so the dialog
		// shows no message-type icon of its own.
		create(JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION);
	}

	@Override
	protected Component createContent() {
		// Hands back the cached panel, so the same component is returned on every call.
		return getContentPanel();
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			// The tabbed pane is the only cell with non-zero weights and fill BOTH, so it takes
			// all extra space when the dialog grows while the header rows keep their preferred
			// size.
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			gridBagConstraints11.gridy = 4;
			gridBagConstraints11.weightx = 1.0D;
			gridBagConstraints11.weighty = 1.0D;
			gridBagConstraints11.gridwidth = 2;
			gridBagConstraints11.gridx = 0;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.insets = new Insets(0, 0, 10, 0);
			// Spanning four rows lets the icon sit beside all four text labels instead of pushing
			// them down.
			gridBagConstraints6.gridheight = 4;
			gridBagConstraints6.gridy = 0;
			iconLabel = new JLabel();
			iconLabel.setText("");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.insets = new Insets(0, 30, 5, 0);
			gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints4.gridy = 3;
			rightsLabel = new JLabel();
			rightsLabel.setText(Localizer.localize("GefBase", "AllRightsReserved"));
			rightsLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.insets = new Insets(0, 30, 5, 0);
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.gridy = 2;
			copyrightLabel = new JLabel();
			copyrightLabel.setText("JLabel");
			copyrightLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.insets = new Insets(0, 30, 15, 0);
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridy = 1;
			versionLabel = new JLabel();
			versionLabel.setText("JLabel");
			versionLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.insets = new Insets(10, 30, 5, 0);
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.gridy = 0;
			nameLabel = new JLabel();
			nameLabel.setText(Localizer.localize("GefBase", "Lantern"));
			nameLabel.setFont(new java.awt.Font("Lucida Grande", java.awt.Font.BOLD, 18));
			iconLabel.setIcon(IconCatalog.LANTERN_LARGE_ICON);
			versionLabel.setText(VersionInfo.fullVersion());
			copyrightLabel.setText(VersionInfo.copyright());
			contentPanel = new JPanel();
			contentPanel.setLayout(new GridBagLayout());
			contentPanel.add(nameLabel, gridBagConstraints1);
			contentPanel.add(versionLabel, gridBagConstraints2);
			contentPanel.add(copyrightLabel, gridBagConstraints3);
			contentPanel.add(rightsLabel, gridBagConstraints4);
			contentPanel.add(iconLabel, gridBagConstraints6);
			// getTabbedPane runs only here, inside the null check, so the cached credits scroll
			// pane is placed in exactly one tabbed pane.
			contentPanel.add(getTabbedPane(), gridBagConstraints11);
		}
		return contentPanel;
	}

	/**
	 * The text area is created once, but its caret is reset to 0 on every call so the credits show
	 * from the top rather than scrolled to the end after setText.
	 */
	private JTextArea getCreditsTextArea() {
		if (creditsTextArea == null) {
			creditsTextArea = new JTextArea(8, 50);
			creditsTextArea.setEditable(false);
			creditsTextArea.setLineWrap(true);
			creditsTextArea.setWrapStyleWord(true);
			creditsTextArea.setText(Localizer.localize("GefBase", "Credits"));
		}
		creditsTextArea.setCaretPosition(0);
		return creditsTextArea;
	}

	private JScrollPane getCreditsScrollPane() {
		if (creditsScrollPane == null) {
			creditsScrollPane = new JScrollPane(getCreditsTextArea());
		}
		return creditsScrollPane;
	}

	private JScrollPane getCopyrightScrollPane() {
		// Unlike the credits area, this text area and its scroll pane are new on each call; that
		// is harmless because only the one-time getTabbedPane call uses it.
		JTextArea copyrightTextArea = new JTextArea(8, 50);
		copyrightTextArea.setEditable(false);
		copyrightTextArea.setLineWrap(true);
		copyrightTextArea.setWrapStyleWord(true);
		copyrightTextArea.setText(Localizer.localize("GefBase", "CopyrightInfo"));
		copyrightTextArea.setCaretPosition(0);
		return new JScrollPane(copyrightTextArea);
	}

	private JTabbedPane getTabbedPane() {
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(Localizer.localize("GefBase", "CreditsLabel"), getCreditsScrollPane());
		tabbedPane.addTab(Localizer.localize("GefBase", "CopyrightLabel"), getCopyrightScrollPane());
		return tabbedPane;
	}

}

package hk.zendeto.cse.lantern.ui;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tigris.gef.util.Localizer;

public class SelectNodeByNameDialog extends InputOptionDialog {

  private JPanel contentPanel = null;

  private JLabel label = null;

  private JTextField searchTextField = null;

  private JCheckBox regexCheckBox = null;

  public SelectNodeByNameDialog() {
    super(Localizer.localize("GefBase", "SelectNodesByName"));
  }

  /**
   * Gets the text that will be used to search for.
   * 
   * @return text that will be used to search for
   */
  public String getSearchText() {
    // Returns the raw text; isRegex decides whether it is read as a regular expression.
    return getSearchTextField().getText();
  }

  /**
   * Sets the text that will be used to search for.
   * 
   * @param text text to be set
   */
  public void setSearchText(String text) {
    getSearchTextField().setText(text);
  }

  /**
   * Gets whether the text to search for is a regular expression.
   * 
   * @return true if the text to search for is a regular expression, false
   *         otherwise
   */
  public boolean isRegex() {
    return getRegexCheckBox().isSelected();
  }

  /**
   * Sets whether the text to search for is a regular expression.
   * 
   * @param value true if the text to search for is a regular expression, false
   *          otherwise
   */
  public void setRegex(boolean value) {
    getRegexCheckBox().setSelected(value);
  }

  /**
   * Returns the same lazily built panel on every call.
   */
  protected java.awt.Component createContent() {
    return getContentPanel();
  }

  /**
   * Rows: label at the left of row 0, text field stretched across row 1 (weightx 1), regex check
   * box at the right of row 2.
   */
  private JPanel getContentPanel() {
    if (contentPanel == null) {
      java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.anchor = java.awt.GridBagConstraints.EAST;
      gridBagConstraints2.gridy = 2;
      java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
      gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.gridy = 1;
      gridBagConstraints1.weightx = 1.0;
      gridBagConstraints1.gridx = 0;
      java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.gridy = 0;
      label = new JLabel();
      label.setText(Localizer.localize("GefBase", "PleaseEnterNodeName"));
      contentPanel = new JPanel();
      contentPanel.setLayout(new java.awt.GridBagLayout());
      contentPanel.setSize(new java.awt.Dimension(310, 67));
      contentPanel.add(label, gridBagConstraints);
      contentPanel.add(getSearchTextField(), gridBagConstraints1);
      contentPanel.add(getRegexCheckBox(), gridBagConstraints2);
    }
    return contentPanel;
  }

  /**
   * Created on demand, so the search text can be set before the panel exists. The same field is
   * later placed in the panel, keeping that text.
   */
  private JTextField getSearchTextField() {
    if (searchTextField == null) {
      searchTextField = new JTextField();
    }
    return searchTextField;
  }

  /**
   * Created on demand, like the text field, so setRegex works before createContent and its value
   * survives into the panel.
   */
  private JCheckBox getRegexCheckBox() {
    if (regexCheckBox == null) {
      regexCheckBox = new JCheckBox();
      regexCheckBox.setText(Localizer.localize("GefBase", "RegularExpression"));
    }
    return regexCheckBox;
  }

}

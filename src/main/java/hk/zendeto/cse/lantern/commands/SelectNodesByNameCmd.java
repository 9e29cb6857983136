package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.SelectNodeByNameDialog;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;
import hk.zendeto.cse.lantern.util.NodeSelector;

import java.util.regex.Pattern;

/**
 * Selects the nodes whose names match the text the user enters: a regular expression matching
 * the whole name, or plain text found anywhere in the name. The new selection replaces the old
 * one. An invalid expression is reported as an error.
 */
public class SelectNodesByNameCmd extends
		CmdWithDialog<SelectNodeByNameDialog, Void, Void> {

	private static final long serialVersionUID = -1205566802402271338L;

	private String searchText = "";
	private boolean regex = false;

	public SelectNodesByNameCmd() {
		super("SelectNodesByName", new SelectNodeByNameDialog());
		putValue(SMALL_ICON, IconCatalog.SELECT_NODES_BY_NAME_ICON);
	}

	@Override
	protected void updateDialog(boolean toDialog) {
		if (toDialog) {
			getDialog().setSearchText(searchText);
			getDialog().setRegex(regex);
		} else {
			searchText = getDialog().getSearchText();
			regex = getDialog().isRegex();
		}
	}

	/**
	 * The expression that the whole node name must match.
	 */
	static String toExpression(String text, boolean regex) {
		if (regex) {
			// compiled here so that a bad expression is reported before anything is deselected
			Pattern.compile(text);
			return text;
		}
		return ".*" + Pattern.quote(text) + ".*";
	}

	/**
	 * The selection is changed on the event thread.
	 */
	@Override
	protected void done(Void result) {
		NodeSelector selector = new NodeSelector();
		selector.select(selector.new NodeByNameFinder(toExpression(searchText,
				regex)), true);
	}
}

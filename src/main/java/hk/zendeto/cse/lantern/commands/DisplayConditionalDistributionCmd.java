/*
 * Opens a ConditionalDistributionDialog. doIt builds and shows it directly, with no background
 * step and no state kept between runs.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.ConditionalDistributionDialog;

/**
 * Display the conditional distributions of the selected belief node.
 * 
 */
public class DisplayConditionalDistributionCmd extends Cmd<Void, Void> {

    private static final long serialVersionUID = -2557457481057621974L;

    public DisplayConditionalDistributionCmd() {
        super("DisplayConditionalDistribution");
    }

    @Override
    public void doIt() {
        ConditionalDistributionDialog dialog =
                new ConditionalDistributionDialog();
        dialog.setVisible(true);
    }

}

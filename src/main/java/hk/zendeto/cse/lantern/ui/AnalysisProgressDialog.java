/*
 * Shows a modal, indeterminate progress dialog tied to one SwingWorker. It disposes itself when
 * the worker's state becomes DONE, and disposing it any other way, by the Cancel button or by
 * closing the window, cancels a worker that is still running. Callers build it, call execute, then
 * call setVisible(true), which blocks until the dialog goes away.
 */
package hk.zendeto.cse.lantern.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.tigris.gef.util.Localizer;

public class AnalysisProgressDialog extends JDialog
		implements PropertyChangeListener
{
	private static final long serialVersionUID = 7139106830429268041L;
	private SwingWorker _task;

	public AnalysisProgressDialog(JFrame parent, SwingWorker task)
	{
		super(parent, UIManager.getString("ProgressMonitor.progressText"), true);

		this.setContentPane(createContent());
		this.pack();
		this.setLocationRelativeTo(parent);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setResizable(false);

		// Every way of closing the dialog ends here: after the DONE state the task is finished and
		// left alone, otherwise cancel(true) interrupts it.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e)
			{
				if (!_task.isDone()) {
					_task.cancel(true);
				}
			}
		});

		// Listening from construction, before the caller executes the task, lets the dialog see
		// the change to DONE.
		_task = task;
		_task.addPropertyChangeListener(this);
	}

	private JPanel createContent()
	{
		JPanel content = new JPanel();

		content.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;

		c.insets = UILayout.insets();
		content.add(new JLabel(Localizer.localize("GefBase",
				"AnalysisInProgress")), c);

		c.gridy = 1;
		JProgressBar progressBar = new JProgressBar();
		progressBar.setPreferredSize(new Dimension(200, 20));
		progressBar.setIndeterminate(true);
		content.add(progressBar, c);

		c.gridy = 2;
		c.fill = GridBagConstraints.VERTICAL;
		JButton cancelButton =
				new JButton(UIManager.getString("ColorChooser.cancelText"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				dispose();
			}
		});
		content.add(cancelButton, c);

		return content;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// SwingWorker reports its state as the "state" property, with a StateValue whose name DONE
		// is compared here.
		if (evt.getPropertyName().equals("state") &&
				evt.getNewValue().toString().equals("DONE")) {
			dispose();
		}
	}
}

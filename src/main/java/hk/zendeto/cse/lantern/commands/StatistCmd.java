/*
 * Runs a t-test comparison on a file described by the settings dialog. getInput shows the dialog.
 * doInBackground copies the dialog's file name, column count, and syndrome and medicine ranges
 * into a StatistTtest, validates them, and runs the XLS or CSV test on a separate worker while a
 * progress dialog is shown. done reports the output directory on success. Errors raised by the
 * test are carried back as the worker's result and rethrown, so the catch blocks can map them to
 * localized messages.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.AnalysisProgressDialog;
import hk.zendeto.cse.lantern.ui.StatistSettingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.tigris.gef.util.Localizer;

/**
 * Statist command
 * 
 */

public class StatistCmd extends Cmd<Boolean, Void> {

	private static final long serialVersionUID = 723650667017676937L;
	private JFrame _parent;
	private StatistSettingDialog _dialog;
	private StatistTtest _ttest;
	
	private String inputfilename;
	private int Synstart;
	private int Synend;
	private int Medstart;
	private int Medend;
	private int columnofFile;
	private int xlsORcsv;
	private String outputfilename;
	/**
	 * Kept so that done can name the output directory in its success message.
	 */
	private String directory;

	public StatistCmd(JFrame parent) {

        super(Localizer.localize("GefBase", "CompareAnalysisTtest")+"...");
		this._parent = parent;

	}

	@Override
	protected boolean getInput() {
		_dialog = new StatistSettingDialog(null);
			_dialog.create();
			return _dialog.show();
			
			
	}

	@Override
	protected Boolean  doInBackground() {
		try {
			_ttest = new StatistTtest();
			String outputDir = _dialog.getOutputDirectory();
			
			directory = outputDir;
			
			inputfilename = _dialog.getInputFilename();
			Synstart = _dialog.getSyndromeStartParameter();
			Synend = _dialog.getSyndromeEndParameter();
			Medstart = _dialog.getWesMedicineStartParameter();
			Medend = _dialog.getWesMedicineEndParameter();
			columnofFile = _dialog.getColumnOfFile();
			// A value of 1 selects the XLS run and 2 the CSV run; any other value leaves the
			// worker with nothing to run.
			xlsORcsv = _dialog.getXlsORcsv();
			
	        _ttest.setinputfilename(inputfilename);
			_ttest.setOutputDirectory(outputDir);
			_ttest.setcolumnofFile(columnofFile);
			_ttest.setsynstart(Synstart);
			_ttest.setsynend(Synend);
			_ttest.setmedstart(Medstart);
			_ttest.setmedend(Medend);
			
			// Returns false, so done shows nothing, when the t-test object rejects the parameters.
			if (_ttest.checkParameterError() == false) {
				return false;
			} else {
		
				// The worker returns any throwable instead of letting it escape, so the failure
				// can be read back through get.
				SwingWorker<Throwable, Void> task = new SwingWorker<Throwable, Void>() {
					@Override
					protected Throwable doInBackground() {
						try {
							
							if(xlsORcsv==1){
							_ttest.exeTtestCmdForXLS();}
							
							if(xlsORcsv==2){
								_ttest.exeTtestCmdForCSV();}

						} catch (Throwable t) {
							return t;
						}
						return null;
					}
				};
				final AnalysisProgressDialog progressDialog = new AnalysisProgressDialog(
						_parent, task);
				Executor executor = Executors.newCachedThreadPool();
				executor.execute(task);
				// The result is checked only after the progress dialog is shown; if the task has
				// not finished or was cancelled at that point, the method falls through to return
				// false.
				progressDialog.setVisible(true);
				if (task.isDone() && !task.isCancelled()) {
					// get returns the throwable captured in the worker, and rethrowing it routes
					// it into the catch clauses below. For example, a FileNotFoundException
					// becomes an IllegalArgumentException carrying the DataNotFound message.
					Throwable error = task.get();
					if (error != null)
						throw error;
					return true;
					
				}
				

			}

		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(Localizer.localize("GefBase",
			"WrongIntputFormat"), e);
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException(Localizer.localize("GefBase",
					"DataNotFound"), e);
		} catch (UnsupportedOperationException e) {
			throw new IllegalArgumentException(Localizer.localize("GefBase",
					"UnsupportedDataFormat"), e);
		} catch (OutOfMemoryError e) {
			throw new RuntimeException(Localizer.localize("GefBase",
					"OutOfMemory"), e);
		} catch (Throwable e) {
			// Anything not mapped above is shown to the user, and the method then returns false.
			showException(Localizer.localize("GefBase", "Error"), e);
		}
		return false;
	}

	@Override
	protected void done(Boolean succeed) {
		// Null counts as failure, so only an explicit true shows the message, with the directory
		// in both the text and the title.
		if (succeed!= null && succeed) {
			JOptionPane.showMessageDialog(null,  "Success! output files in "+directory ,directory, JOptionPane.INFORMATION_MESSAGE);
		}

	}
	/**
	 * Removes a directory tree depth-first, deleting files and subdirectories before the directory
	 * itself; nothing happens if the path does not exist.
	 */
	private void deleteDirectory(File path) {
        if( path.exists() ) {
          File[] files = path.listFiles();
          for(int i=0; i<files.length; i++) {
             if(files[i].isDirectory()) {
               deleteDirectory(files[i]);
             }
             else {
               files[i].delete();
             }
          }
        
          path.delete();
        }
	}
	
	public void ComputeTtestTandP(String inputfilename,int Synstart,int Synend,int Medstart,int Medend){
		
		  JOptionPane.showMessageDialog(null, inputfilename, "synstart",
				  JOptionPane.ERROR_MESSAGE);
		
	
		
	}

}

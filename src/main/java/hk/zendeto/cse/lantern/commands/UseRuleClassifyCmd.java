/*
 * Asks the user for a data file, a rule file and an output directory, then runs UseRuleClassify on
 * a worker thread while a progress dialog is shown. getInput builds and shows the dialog, and
 * doInBackground reads its values, so getInput must run first. The classification runs in a nested
 * SwingWorker that returns any Throwable as its result instead of throwing it. This lets
 * doInBackground rethrow the error and translate it into localized messages. done reports success
 * together with the output directory.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.AnalysisProgressDialog;
import hk.zendeto.cse.lantern.ui.UseRuleClassifyDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.tigris.gef.util.Localizer;

public class UseRuleClassifyCmd extends Cmd<Boolean, Void>
{

    /** Generated serial version UID */
    private static final long serialVersionUID = 723650667017676939L;

    /** Parent frame of this command */
    private JFrame _parent;
    /** Dialog used by this command */
    private UseRuleClassifyDialog _dialog = null;
    private UseRuleClassify _ruleclassify;
    private String outputfilename;
    private String directory;
    

    /**
     * Constructs a UseRuleClassifyCmd
     * @param parent the parent frame
     */
    public UseRuleClassifyCmd(JFrame parent)
    {
        super(Localizer.localize("GefBase", "UseRuleClassify") + "...");
        _parent = parent;
    }

    @Override
    protected boolean getInput()
    {
        // The dialog is created with a null owner rather than _parent, and the boolean from show
        // becomes the result of getInput.
        _dialog = new UseRuleClassifyDialog(null);
        _dialog.create();
        return _dialog.show();
    }
	

    @Override
    protected Boolean doInBackground()
    {
        try
        {
            _ruleclassify = new UseRuleClassify();
            // Get output directory
            String outputDir = _dialog.getOutputDirectory();
            // Stored in a field because done, which runs later, names this directory in its
            // success message.
            directory = outputDir;
            // Get input data and rule file names
            String inputDataFilename = _dialog.getInputDataFilename();
            String inputRuleFilename = _dialog.getInputRuleFilename();
            _ruleclassify.setdatafilename(inputDataFilename);
            _ruleclassify.setrulefilename(inputRuleFilename);
            
            _ruleclassify.setOutputDirectory(outputDir);

            // Create a classification task 
            SwingWorker<Throwable, Void> task = new SwingWorker<Throwable, Void>()
            {
        
                @Override
                protected Throwable doInBackground()
                {
                    try
                    {

                        // Run the classification 
                    	_ruleclassify.classification();

                        return null;
                    }
                    catch (Throwable e)
                    {
                        return e;
                    }
                }
            };

            // Create a progress dialog for the task
            AnalysisProgressDialog progressDialog = new AnalysisProgressDialog(_parent, task);
            
            // Starts background task
            Executor executor = Executors.newCachedThreadPool();
            executor.execute(task);
            progressDialog.setVisible(true);

            // Checked as soon as setVisible returns; if the task is still running or was
            // cancelled, control skips to return false without waiting.
            if (task.isDone() && !task.isCancelled())
            {
                Throwable error = task.get();
                if (error != null)
                {
                    // Rethrowing sends the task's error into the catch clauses below, each of
                    // which maps one kind of failure to a localized message.
                    throw error;
                }
                return true;
            }
        }
        catch (NumberFormatException nfe)
        {
            throw new IllegalArgumentException(Localizer.localize("GefBase", "WrongIntputFormat"), nfe);
        }
        catch (FileNotFoundException fnfe)
        {
            throw new IllegalArgumentException(Localizer.localize("GefBase", "DataNotFound"), fnfe);
        }
        catch (UnsupportedOperationException uoe)
        {
            throw new IllegalArgumentException(Localizer.localize("GefBase", "UnsupportedDataFormat"), uoe);
        }
        catch (OutOfMemoryError e)
        {
            throw new RuntimeException(Localizer.localize("GefBase", "OutOfMemory"), e);
        }
        catch (Throwable e)
        {
            // Any other failure is shown to the user and the command returns false instead of
            // throwing.
            showException(Localizer.localize("GefBase", "Error"), e);
        }

        return false;
    }

    @Override
    protected void done(Boolean succeed)
    {
        // succeed can be null, so it is checked before it is unboxed.
        if (succeed != null && succeed)
        {
            JOptionPane.showMessageDialog(null, "Success! output files in " + directory, directory, JOptionPane.INFORMATION_MESSAGE);
        }
    }
    /**删除整个文件夹
     * 先删除文件夹下的文件
     * 再删除文件夹
     * @param path 要删除的文件夹
     */
    private  void deleteDirectory(File path){
             // Children are deleted before their folder because File.delete removes only empty
             // directories; subdirectories are handled by recursion.
             if(path.exists()){
                     File[] files = path.listFiles();
                     for(File file : files){
                  	   if(file.isDirectory()){
                 		   deleteDirectory(file);
                 	   }else {
        				   file.delete();
        			   }
                     }
                     path.delete();
             }
           
             
      }
    /**
     * Ignores the four index parameters and only shows file in an error-style dialog titled
     * "synstart".
     */
    public void ComputeTtestTandP(String file, int synstart, int synend,
			int medstart, int medend) 
    {
    	 JOptionPane.showMessageDialog(null, file, "synstart", JOptionPane.ERROR_MESSAGE);

	}

    
}

package telvolin.learner.ltm3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;

import telvolin.io.bif.BifWriter;
import telvolin.learner.sclust.ArgumentsHelper;

/**
 * Batch driver that runs the LtmsUniDimCluster learner several times on every data file in a
 * folder. It appends run logs and per-file statistics to files under modelPath.
 */
public class LtmsUniDimClusterRunBatch {
	
	/* 
	 * parameters to control running modes
	 */	
	
	public static boolean fixedRootCardinality;
	// whether assume that the cardinality of the root variable is equal to the number of unidimensional clusters
	
	public static int runTimes;
	// how many times we want to run the data to get an average of the estimated number of clusters and the standard deviation
	
	/*
	 * location of the data and of the output models learned from the input data
	 */
	
	public static String dataPath;
	public static String modelPath;
	
	/**
	 * Counts positions in the chosen order, so a resume with reverse=true skips files from the end
	 * of the listing.
	 */
	public static int startfile;
	// the first position of the data files to run (how many datasets have run, used to resume the run)
	
	public static boolean reverse;
	// whether to run the data files in reverse order
	
	/*
	 * 2 types of logs
	 */
	
	public static String runlog;
	// log of the computing process on one dataset, used for debugging
	// this is cleared after every run has been recorded
	
	public static String statlog;
	// log of the estimated number of clusters of various averaging methods for a dataset
	// this will be cleared for every dataset file
	
	/*
	 * version of the learning strategy passed to LtmsUniDimCluster
	 */
	public static int version;
	
	/*
	 * 6 types of methods for calculating the number of unidimensional clusters
	 */
	
	public static double[] sketch_l1, sketch_l2; // sums and sums of squares of the estimated numbers of clusters for each method

	
	/**
	 * Takes exactly six arguments: data folder, model folder, fixed root cardinality, run count,
	 * start file, and reverse. Any other count falls back to the built-in test settings.
	 */
	public static void main(String[] args) throws Exception {
        /* interpret the command line arguments */
		if(args.length==6){
			dataPath = args[0];
			modelPath = args[1];
			fixedRootCardinality = Boolean.parseBoolean(args[2]);
			runTimes = Integer.parseInt(args[3]);
			startfile = Integer.parseInt(args[4]);
			reverse = Boolean.parseBoolean(args[5]);
			version = 4;
		}
		else{
			version = 4;
			dataPath = "data-test";
			modelPath = "model-test";
			fixedRootCardinality = false;
			runTimes = 1;
			startfile = 0;
			reverse = false;
		}
        
        // One slot per averaging method, in the order that padSketch prints them. Index 0 is
        // UC-LTM-BIC and index 5 is Flat-avg.
        sketch_l1 = new double[6];
        sketch_l2 = new double[6];
        
        // Both files are opened in append mode, so output from earlier program runs stays in them.
        String logFile = modelPath + File.separator + "log.txt";
        String staFile = modelPath + File.separator + "stat.txt";
        runlog = "";
        statlog = "";
        int endIndex;
        
        File dir = new File(dataPath);
        // File.listFiles gives no guaranteed order, so startfile positions assume the same listing
        // on every run. A missing data folder makes this null.
        File [] filesPerSize = dir.listFiles();
        if(reverse){
        	padLog("Run the data from "+dataPath+" by reverse order...");
        	/* Run the learning algorithm on the data files one by one */
        	for (int f = startfile; f < filesPerSize.length; f ++){
        		// Cleared per data file so that padSketch averages only this file's runs.
        		for(int s = 0; s < 6; s ++){
        			sketch_l1[s] = 0;
        			sketch_l2[s] = 0;
        		}
        		// Walks the listing from the end. For example, with 10 files, f=0 maps to index 9
        		// and f=2 maps to index 7.
        		int rf = filesPerSize.length-(1+f);
        		String Abs_data = filesPerSize[rf].getAbsolutePath();
        		String file_name = filesPerSize[rf].getName();        		
        	
        		padLog(" -> " + f + "-th Data: " + file_name + "\n");
        		for (int serial = 0; serial < LtmsUniDimClusterRunBatch.runTimes; serial ++){        			
        			// Each data file name must contain a '.', otherwise lastIndexOf gives -1 and
        			// substring throws. A name like "d.txt" on serial 0 gives "d-0.bif".
        			endIndex = file_name.lastIndexOf('.');
        			String Abs_model = LtmsUniDimClusterRunBatch.modelPath + File.separator + file_name.substring(0, endIndex) +"-" + serial + ".bif";
        			long start = System.currentTimeMillis();       			
        			padLog("   -serial:" + serial);
        			// runSingle relies on this layout and reads the model path back as args[1].
        			String[] command = new String[]{"-o", Abs_model, Abs_data};
        			runSingle(command);
        			padLog("--- Time: " + (System.currentTimeMillis() - start) + " ms ---");
        			padLog("");
        			
        			/* after one running, restore the log information */
        			recordLog(logFile);
        		}
        		/* after running all serials for one data file, record the statical information */
    			padSketch(file_name, staFile);
        	}
        }
        else{
        	padLog("Run the data from "+dataPath+" by normal order...");
        	for (int f = startfile; f < filesPerSize.length; f ++){
        		for(int s = 0; s < 6; s ++){
        			sketch_l1[s] = 0;
        			sketch_l2[s] = 0;
        		}        		
        		String Abs_data = filesPerSize[f].getAbsolutePath();
        		String file_name = filesPerSize[f].getName();
        	
        		padLog(" -> " + f + "-th Data: " + file_name + "\n");
        		for (int serial = 0; serial < LtmsUniDimClusterRunBatch.runTimes; serial ++){        			
        			endIndex = file_name.lastIndexOf('.');
        			String Abs_model = LtmsUniDimClusterRunBatch.modelPath + File.separator + file_name.substring(0, endIndex) +"-" + serial + ".bif";
        			long start = System.currentTimeMillis();       			
        			padLog("   -serial:" + serial);
        			String[] command = new String[]{"-o", Abs_model, Abs_data};
        			runSingle(command);
        			padLog("--- Time: " + (System.currentTimeMillis() - start) + " ms ---");
        			padLog("");
        			
        			/* after one running, restore the log information */
        			recordLog(logFile);
        		}
        		/* after running all serials for one data file, record the statical information */
    			padSketch(file_name, staFile);
        	}
        }
	}
	
	/**
	 * Parses one learner command and runs the learner. Every winner model then goes to its own
	 * .bif file beside the model path.
	 */
	public static void runSingle(String[] args) throws Exception{
		/* create the command line arguments */
		OptionBuilder.hasArg();
		// OptionBuilder keeps its settings in static state until create() consumes them, so each
		// option's calls must stay grouped before its own create. Only -t takes a value, and -u is
		// a plain flag.
		OptionBuilder.withArgName("threshold");
		OptionBuilder.withDescription("threshold of Bayes factor (default: 3)");
		OptionBuilder.withLongOpt("threshold");
		Option thresholdOption = OptionBuilder.create('t');

		OptionBuilder.withArgName("unit");
		OptionBuilder.withDescription("use unit improvement for evaluation (default: false)");
		OptionBuilder.withLongOpt("unit-improvement");
		Option unitImprovementOption = OptionBuilder.create('u');

		// the additional command line options
		List<Option> otherOptions = Arrays.asList(thresholdOption, unitImprovementOption);

		/* interpret the command line arguments */
		ArgumentsHelper helper = ArgumentsHelper.create(args, otherOptions, true);

		// On bad arguments, only the usage is printed. No model is written and nothing from the
		// learner is added to runlog.
		if (helper == null) {
			ArgumentsHelper.printUsage("Ltm3Semi",
					otherOptions);
			return;
		}

		/* get the threshold (default: 3) */
		double threshold = Double.parseDouble(helper.commandLine.getOptionValue('t', "3"));
		boolean unitImprovement = helper.commandLine.hasOption('u');

		/* learn the model */
		LtmsUniDimCluster learner = new LtmsUniDimCluster(helper.context, threshold, unitImprovement, version, fixedRootCardinality);
		helper.run(learner);
		for(int s = 0; s < 6; s ++){
			sketch_l1[s] += learner.stats[s];
			sketch_l2[s] += learner.stats[s] * learner.stats[s];
		}

		padLog(" 8: record " + learner.Winners.size() + " winners ...");
		
		/* record all the winner models accpeted during the searching process */
		for(LtmsUniDimCluster.Winner w: learner.Winners){
			// Derives each winner's file from the model path minus its extension. For example,
			// "d-0.bif" with a winner named "X" gives "d-0X.bif".
			String Abs_model_filename = args[1];
			int endIndex = Abs_model_filename.lastIndexOf('.');
			String Abs_model_from_data = Abs_model_filename.substring(0, endIndex) + w.name + ".bif";		
			System.out.println("  ->record: " + w.name);
			BifWriter.write(new FileOutputStream(Abs_model_from_data), w.model);	
		}
		// The learner's own log goes into runlog without being echoed to the console.
		padLog(learner.runlog, false);
	}
	
	/**
	 * Prints the line and also keeps it in runlog until recordLog writes it out.
	 */
	public static void padLog(String info)
    {
        System.out.println(info);
        runlog = runlog + info + '\n';
    }
    
    public static void padLog(String info, boolean printOut){
    	if(!printOut){
    		runlog = runlog + info + '\n';
    	}else{
    		padLog(info);
    	}
    }    
    
    /**
     * Appends runlog to the file and then empties it, so each entry is written once.
     */
    public static void recordLog(String logfile) throws IOException{
        FileWriter writer = new FileWriter (logfile, true);
        writer.write (runlog);
        writer.close ();
        runlog = "";
    }
    
    /**
     * Writes the mean and population standard deviation of each method's estimates for one data
     * file. It appends the block to statfile and clears statlog.
     */
    public static void padSketch(String filename, String statfile) throws IOException{
    	/* 
    	 * UC-LTM-BIC || UC-LTM-AIC || LCM || Flat-max || Flat-min || Flat-avg
    	 */
    	
    	double avg, std;
    	
    	statlog += filename;
    	statlog += "\n";
    	avg = sketch_l1[0]/runTimes;
    	// Uses sqrt(E[x²] − mean²). For example, estimates 2 and 4 give l1=6 and l2=20, so avg=3
    	// and std=sqrt(10−9)=1. abs keeps rounding below zero out of sqrt. If runTimes is 0, the
    	// result is NaN.
    	std = Math.sqrt(Math.abs(sketch_l2[0]/runTimes - avg*avg));
    	statlog += "UC-LTM-BIC" + "\t" + avg + "\t" + std + '\n';
    	
    	avg = sketch_l1[1]/runTimes;
    	std = Math.sqrt(Math.abs(sketch_l2[1]/runTimes - avg*avg));
    	statlog += "UC-LTM-AIC" + " \t" + avg + "\t " + std + '\n';
    	
    	avg = sketch_l1[2]/runTimes;
    	std = Math.sqrt(Math.abs(sketch_l2[2]/runTimes - avg*avg));
    	statlog += "LCM" + " \t" + avg + "\t " + std + '\n';
    	
    	avg = sketch_l1[3]/runTimes;
    	std = Math.sqrt(Math.abs(sketch_l2[3]/runTimes - avg*avg));
    	statlog += "Flat-max" + " \t" + avg + "\t " + std + '\n';
    	
    	avg = sketch_l1[4]/runTimes;
    	std = Math.sqrt(Math.abs(sketch_l2[4]/runTimes - avg*avg));
    	statlog += "Flat-min" + " \t" + avg + "\t " + std + '\n';
    	
    	avg = sketch_l1[5]/runTimes;
    	std = Math.sqrt(Math.abs(sketch_l2[5]/runTimes - avg*avg));
    	statlog += "Flat-avg" + " \t" + avg + "\t " + std + '\n';
    	
    	statlog += '\n';
            
        FileWriter writer = new FileWriter (statfile, true); // append writing
        writer.write (statlog);
        writer.close ();

        statlog = "";
    }

}

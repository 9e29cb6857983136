/*
 * Declares the two command line switches, "-h"/"--help" and "--developer", parses the argument
 * array with a GNU-style parser, and answers flag queries from the parsed result. parse must run
 * before isDeveloperVersion or askForHelp, because the parsed line is only set there; printUsage
 * works at any time.
 */
package hk.zendeto.cse.lantern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Options passed via command line args.
 * 
 */
public class CommandLineOptions
{
	private static final String HELP = "help";
	private static final String DEVELOPER = "developer";

	private final Options options;
	/**
	 * Null until parse succeeds; the flag queries read from it.
	 */
	private CommandLine line;

	public CommandLineOptions()
	{
		this.options = new Options();
		options.addOption("h", HELP, false, "print this message");
		// No short form is registered, so only "--developer" turns this flag on.
		options.addOption(null, DEVELOPER, false, "using developer's version");
	}

	public void parse(String[] args) throws ParseException
	{
		CommandLineParser parser = new GnuParser();
		// Throws ParseException on an unknown option; the caller shows usage in that case.
		this.line = parser.parse(options, args);
	}

	public void printUsage()
	{
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("lantern", options);
	}

	public boolean isDeveloperVersion()
	{
		return line.hasOption(DEVELOPER);
	}
	
	public boolean askForHelp()
	{
		return line.hasOption(HELP);
	}
}

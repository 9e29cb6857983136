/*
 * Starts the application: it registers GEF resources and locales, reads the command line, and
 * either prints usage or builds the main frame. The frame is constructed on the calling thread,
 * but run, which shows the splash text and starts the frame, is queued onto the Swing event
 * thread. Simplified Chinese is set as the current locale both at class load and again in run.
 */
package hk.zendeto.cse.lantern;

import hk.zendeto.cse.lantern.ui.MainFrame;
import hk.zendeto.cse.lantern.util.VersionInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.cli.ParseException;
import org.tigris.gef.util.Localizer;

public class Main implements Runnable
{

	private final MainFrame frame;

	/**
	 * Runs when the class loads, before main, so the locale is set before any options are parsed
	 * or windows are built.
	 */
	static
	{
		initializeLocales();
	}

	private static void initializeLocales()
	{
		Localizer.addResource("GefBase",
				"hk.zendeto.cse.lantern.ui.resources.GefBase");
		Localizer.addLocale(Locale.TRADITIONAL_CHINESE);
		Localizer.addLocale(Locale.SIMPLIFIED_CHINESE);
		Localizer.addLocale(Locale.ENGLISH);
		// Simplified Chinese becomes the current locale even though three locales are registered.
		Localizer.switchCurrentLocale(Locale.SIMPLIFIED_CHINESE);
	}

	public static void main(String[] args)
	{
		CommandLineOptions options = new CommandLineOptions();

		try
		{
			options.parse(args);
			// On help, usage is printed and the program returns without setting the look and feel
			// or building any UI.
			if(options.askForHelp())
			{
				options.printUsage();
				return;
			}
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.invokeLater(new Main(options.isDeveloperVersion()));
		}
		catch (ParseException e)
		{
			// A malformed command line prints usage and exits main without building the UI.
			options.printUsage();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Main(boolean isDeveloperVersion)
	{
		this.frame = new MainFrame(isDeveloperVersion);
	}

	public void run()
	{
		initializeLocales();
		drawLicenseInfo();
		this.frame.run();
	}

	private void drawLicenseInfo()
	{
		// getSplashScreen returns null when the program was started without a splash image, and
		// then nothing is drawn.
		SplashScreen splash = SplashScreen.getSplashScreen();
		if (splash == null)
		{
			return;
		}
		Graphics2D g = splash.createGraphics();

		g.setComposite(AlphaComposite.Clear);
		g.setPaintMode();

		g.setColor(Color.BLACK);
		g.drawString(Localizer.localize("GefBase", "Version")
				+ VersionInfo.version(), 50, 230);
		g.drawString(Localizer.localize("GefBase", "Copyright")
				+ Localizer.localize("GefBase", "AllRightsReserved"), 50, 250);

		splash.update();
		try
		{
			// Keeps the splash visible for 4000 ms before closing it. This call runs inside run,
			// on the Swing event thread, so the frame is not started until the sleep ends.
			Thread.sleep(4000);
		}
		catch (InterruptedException e)
		{
			// DO NOTHING
		}
		splash.close();
	}

}

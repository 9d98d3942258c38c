/*
 * Startup entry point that checks for a skip-update marker file, then runs or skips the update and
 * launches the Java agent. main prints a version and exits on "-version"; otherwise it sets the
 * system look and feel and switches to agent run mode when the first argument is "agent". It then
 * constructs RemoteCall, whose constructor calls __runDownload. That method hands the static run
 * mode to a Downloader and checks for a marker file. With no marker it runs the update, and in
 * either case it launches the agent.
 */
import com.Downloader;

import java.io.File;

import javax.swing.UIManager;

public class RemoteCall {

	public String host = null;


	
	public RemoteCall() {
		boolean bError = false;
		String version = System.getProperty("java.version");

		if (version == null || version.length() == 0)
			bError = true;
		else if (version.startsWith("1.3") || version.startsWith("1.4")
				|| version.startsWith("1.6"))
			bError = true;

		__runDownload();
	}

	final int WIN = 0;
	final int MAC = 1;

	int 	 m_osType = WIN;

	/**
	 * Also stores the result in m_osType; any OS name without "win" counts as MAC (Unix).
	 */
	private int	getOS(){
		String OS = System
				.getProperty("os.name").toLowerCase();

		if (OS.indexOf("win") == -1)
			m_osType = MAC;
		else
			m_osType = WIN;


		return m_osType;
	}

	/**
	 * Calls getOS on every use, so each path built here also refreshes m_osType.
	 */
	private String getFileSlash(){
		if (getOS() == WIN)
			return "\\";

		return "/";
	}

  	public boolean __isFileExist(String local)
    {
  		File f = new File(local);
        // Only a regular file counts, so a directory with the marker's name returns false.
        if (f.exists() == true && f.isFile())
        	return true;

        return false;
    }

	// 맥에서 자동업데이트 안하기 위해서
  	private static String mac_default_path="";
  	public static String MAC_UP_PATH="..";
	/**
	 * Filled once, on the first call, from MAC_UP_PATH, so changing MAC_UP_PATH after that call
	 * has no effect here.
	 */
	public static String getMacDefaultPath(){
		if (mac_default_path == "")
			mac_default_path = MAC_UP_PATH;

		return mac_default_path;
	}

	/**
	 * Returns true if the marker exists in the working directory or, on non-Windows, under
	 * getMacDefaultPath(). On Windows envPath stays empty, so the second path is just
	 * "\nothanksautoup.psy".
	 */
	private boolean	isNothanksAutoUp(){
		String 		currentpath = "";
		String 		envPath 	= "";
		boolean		bRet = false;

		currentpath = System.getProperty("user.dir");

		if (getOS() == MAC)
			envPath = getMacDefaultPath();

	    String nothanksFile = currentpath;
		nothanksFile += getFileSlash();
		nothanksFile += "nothanksautoup.psy";

	    String nothanksFileEnv = envPath;
	    nothanksFileEnv += getFileSlash();
	    nothanksFileEnv += "nothanksautoup.psy";

		if (__isFileExist(nothanksFile)== true	|| __isFileExist(nothanksFileEnv) == true){
			bRet = true;
		}

		return bRet;

	}

	/**
	 * The run mode is set before either branch. When the marker is found, only the proxy
	 * environment is set, and launchJavaAgent runs in both cases.
	 */
	private void __runDownload()
    {
    	Downloader download = new Downloader();

		download.setRunMode(m_runmode);

		if (isNothanksAutoUp() == false)
	        download.Update();
		else  download.setProxyEnvironment("http://auth.remote-help.example");

		download.launchJavaAgent();
    }


	/**
	 * Static so that main can switch it to RUN_AGENT before the constructor reads it in
	 * __runDownload.
	 */
	public static int m_runmode = RemoteCall.RUN_SELF;
	public static final int RUN_SELF	= 0;
	public static final int RUN_AGENT	= 1;

	public static void main(String args[]) {
		if(args.length > 0 && args[0].equals("-version") )
	    {
	        System.out.println("Sample RemoteCall StartUp Version is 1.0.2.3");
	        return;
	    }

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println(System.getProperty("user.dir"));
		// The mode is set before the two-second sleep, and an interrupted sleep is ignored, so
		// agent mode still proceeds.
		if (args.length > 0 && args[0].equals("agent")) {
			try {
				m_runmode = RUN_AGENT;

				Thread.sleep(2000);

			} catch (Exception e) {
			}

		}

		new RemoteCall();
	}

}

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class RemoteCallStarter {

	private static Process m_process;
	public static boolean __isFileExist(String local)
	{
		File f = new File(local);
		if (f.exists() && f.isFile()) {
			return true;
		}
		return false;
	}
	private static boolean isNothanksPackageRun()
	{
		String fullFilename = "";
		String currentPath = System.getProperty("user.dir");		
		fullFilename = currentPath+"/RemoteCall5.0.app/Contents/Resources/Java/"+m_osVersion+"/nothankspackrun.psy";
		System.out.println("check flag file : " + fullFilename);
		boolean bRet = false;
		if(__isFileExist(fullFilename))
			bRet = true;
		return bRet;
	}

	private static String getAutoUpLibrary()
	{
		String ret = "";
		String currentPath = System.getProperty("user.dir");
		String appPath = "/RemoteCall5.0.app/Contents/Resources/Java/"+m_osVersion;
		// Entries are joined with ':' and the list ends with a trailing ':'.
		ret = currentPath+appPath+"/startup.jar:";
		ret += currentPath+appPath+"/http_common_sy.jar:";
		ret += currentPath+appPath+"/commons-logging-1.1.1.jar:";
		ret += currentPath+appPath+"/commons-codec-1.3.jar:";
		return ret;
	}
	private static boolean m_isCanFinish = false;
	static String m_osVersion = "";
	public static void main(String[] args) throws IOException
	{
		// Set first: every path built below includes this folder name.
		m_osVersion="10.5";
		String cmd="";
			// exe remotecall pkg
			System.out.println("RunShellAutoup.app");
			cmd ="./RemoteCall5.0.app/Contents/Resources/Java/"+m_osVersion+"/RunShellAutoup.app/Contents/MacOS/JavaApplicationStub";
			System.out.println(cmd);
			// The relative path resolves against the working directory, so the program must start
			// in the folder holding RemoteCall5.0.app.
			m_process = Runtime.getRuntime().exec(cmd);	
			// echo the child's output; any output line, or its end, lets main finish
			Thread th = new Thread()
			{
				public void run()
				{
					
					try {
						BufferedReader br = new BufferedReader(new InputStreamReader(m_process.getInputStream()));
						String line = null;
						while ((line = br.readLine()) != null) {
							System.out.println(line);
							m_isCanFinish = true;
						}
						m_process = null;
					} catch (Exception e) {
					}
					// the child's output has ended (it may have printed nothing): stop waiting
					m_isCanFinish = true;
			}};
			th.start();
			// Waits until the reader thread sees at least one output line, or the end of the
			// child's output when it prints nothing.
			while(!m_isCanFinish)
			{
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
			}

		return;
	}
}

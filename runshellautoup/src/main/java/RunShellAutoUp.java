/*
 * Starts a second JVM in 32-bit mode that runs class RemoteCall with jars from the working
 * directory on its classpath, and copies the child's standard output to this process's output on a
 * background thread. The main thread polls a shared flag that the reader thread sets once the
 * child prints or closes its output.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class RunShellAutoUp {
	
	private static Process m_process;
	/**
	 * Written by the reader thread and polled by main.
	 */
	private static boolean m_isCanFinish=false;
	
	// 指定したパスにファイルが存在しているかチェック
	public static boolean __isFileExist(String local)
	{
		File f = new File(local);
		if(f.exists() && f.isFile()){
			return true;
		}
		return false;		
	}
	
	// ノットハンクスパックの同時起動かチェック
	private static boolean isNothanksPackageRun()
	{
		String fullFilename = "";
		String currentPath = System.getProperty("user.dir");
		
		// Depends on m_osVersion, which is empty until main sets it.
		fullFilename = currentPath + "/RemoteCall5.0.app/Contents/Resources/Java/" + m_osVersion + "/" + "nothankspackrun.psy";
		System.out.println("check flag file : " + fullFilename);
		boolean bRet = false;
		if(__isFileExist(fullFilename)){
			bRet = true;
		}
		return bRet;
	}
	private static String getAutoUpLibrary()
	{
		String ret = "";
		String currentPath = System.getProperty("user.dir");

		// Each entry ends with the Unix separator ':', so the result has a trailing colon.
		ret = currentPath + "/startup.jar:";
		ret += currentPath + "/http_common_sy.jar:";
		ret += currentPath + "/commons-logging-1.1.1.jar:";
		ret += currentPath + "/commons-codec-1.3.jar:";
		
		return ret;

	}
	static String m_osVersion = "";
	public static void main(String[] args) throws IOException {
		m_osVersion = "10.5";
		
		String cmd = "";				
		cmd = "java -d32 ";

		cmd += "-Xdock:icon=autoup.icns ";
		cmd += "-Xdock:name=RemoteCall-AutoUp ";


		cmd += "-cp ";
		cmd += getAutoUpLibrary() + " ";
		cmd += "RemoteCall" + " ";
		
		System.out.println("RunSellAutoUp : " + cmd);
		// exec(String) splits on whitespace, so a working directory containing spaces splits the
		// -cp value.
		m_process = Runtime.getRuntime().exec(cmd);
		Thread th = new Thread() {
			public void run() {
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(m_process.getInputStream()));
					String line = null;
					while((line = br.readLine()) != null){
						System.out.println(line);
						m_isCanFinish = true;
					}
					m_process = null;
				} catch(Exception e){
				}
				// the child's output has ended (it may have printed nothing): stop waiting
				m_isCanFinish = true;
			}
		};
		// Non-daemon, so the JVM keeps running while this thread copies output after main returns.
		th.start();

		
		// 子プロセスが最初の出力を返すまで待機
		while(!m_isCanFinish){
			try {
				// main returns once the child has printed a line or closed its output, checking
				// every 200 ms.
				Thread.sleep(200);
			} catch(Exception e){
			}
		}
	}

}

/*
 * Runs one update pass and then starts the agent process. It reads the update server's address,
 * port and directory from info.conf in the working directory, fetches the server's versioninfo.txt
 * and compares it with the local copy. It then downloads the files that are new, differ in version
 * or are missing on disk, or every listed file when no local copy exists. Downloads use
 * HttpURLConnection directly or, when a proxy is found on a non-Windows system, Commons HttpClient
 * with NTLM or Basic proxy credentials, retried with a proxy dialog until a body arrives or the
 * user cancels. launchJavaAgent finally builds the agent command line carrying the update and
 * proxy settings, starts it and exits the JVM, while worker threads share the progress dialog, the
 * progress counter and the proxy flags through plain fields.
 */
package com;

import control.AutoProxyOnMac;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import modal.progressDlg;
import modal.proxyDlg;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 업데이트 클래스 다운로드, 버젼확인, Proxy정보설정, 프로세스 실행등 담당
 */
public class Downloader
{
	// Launcher 클래스명
	private final String agentClsName = "Launcher"; //$NON-NLS-N$	
	// 버전파일 명
	private final String m_versionfile = "versioninfo.txt"; //$NON-NLS-N$
	// 설정파일명
	private final String UPDATE_INFOFILE = "info.conf"; //$NON-NLS-N$
	private String mac_default_path = "";
	public String MAC_UP_PATH = "..";
	/**
	 * Field initializers run in declaration order, so mac_default_path and MAC_UP_PATH are already
	 * set when getMacDefaultPath runs here, which makes this "..".
	 */
	private final String MAC_USERHOMEFOLDER = getMacDefaultPath(); //$NON-NLS-N$

	// RemoteCall 업데이트 모듈명칭
	private final String REMOTECALL_AUTOUP = "startup.jar"; //$NON-NLS-N$
	// 맥용 JNI lib 파일 이동 대상폴더
	private final String JNI_INSTALL_PATH = "/rsupport/lib/"; //$NON-NLS-N$

	/**
	 * Names of files queued for download, filled by setNeedUpdateFiles or setAllUpdateFiles and
	 * consumed in order by downloadUpdateFiles.
	 */
	private Vector vecUpdateFiles = new Vector();

	/**
	 * Parsed version files; each entry pairs a file name (the property key) with its version
	 * string.
	 */
	private VERSIONFILE[] serverVersionFile = null;
	private VERSIONFILE[] localVersionFile = null;

	/**
	 * Update server settings read from info.conf by Update; getUpdateURL builds the base URL from
	 * them and launchJavaAgent forwards them to the agent.
	 */
	private String m_updateaddr = "";
	private String m_updateport = "";
	private String m_updatedir = "";
	/**
	 * Becomes "true" when no info.conf exists or the server lists a changed startup.jar, and
	 * "false" in RUN_AGENT mode; it is passed to the agent as the remotecall parameter.
	 */
	private String m_remotecall = "";

	/**
	 * Proxy settings, filled from the system auto-proxy lookup or from the proxy dialog through
	 * endProxyDlg, used by getBodyOnProxy and forwarded to the agent.
	 */
	private String m_proxyIP = "";
	private String m_proxyPort = "";
	private String m_proxyUsername = "";
	private String m_proxyPasswd = "";

	// -------------------------------------------
	// proxy 설정값 입력 종료 여부
	private boolean m_isEndInputProxy = false;
	// proxy dlg열어서 Ok를 누르면 true, cancel이면 false
	private boolean m_returnVal = false;
	// 프록시 설정이후 업데이트 과정을 실행할 쓰레드변수
	private Thread m_proxyThread = null;
	// 프록시 설정이후 업데이트의 버젼정보를 얻어오는 내용
	private byte[] m_bytesBuf = null;
	// 업데이트 URL주소
	private String m_urlBuf = "";
	// 프록시 업데이트 에러 타임아웃
	private boolean m_timeoutProxy = false;
	// 프록시 접속 실패 여부
	private boolean m_failProxy = false;
	// 프록시 사용여부
	private boolean m_useProxy = false;

	/**
	 * Dialog opened by setProxyEnvironment after a failed proxy round; endProxyDlg reads its
	 * values back.
	 */
	private proxyDlg m_proxyInput = null;
	// -------------------------------------------
	private progressDlg m_progDlg = null;
	/**
	 * Reset to 0 per file and incremented once per 10 KB chunk on direct downloads or every 20 ms
	 * on proxy downloads, so it is a tick count rather than a percentage.
	 */
	private int m_progressPos = 0;
	// -------------------------------------------

	// 윈도
	private final int WIN = 0;
	// 맥
	private final int MAC = 1;

	/**
	 * Cached OS kind, updated on every getOS call; setProxyValue reads it directly and relies on
	 * getOS having run first.
	 */
	private int m_osType = WIN;

	/**
	 * Same parsing as readVersionInfo but from a file, used only by main.
	 */
	private static VERSIONFILE[] readVersionInfoStatic(File f)
	{
		InputStream localInputStream = null;

		try {
			localInputStream = new FileInputStream(f);
		}
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		VERSIONFILE[] versionFile = null;
		try {
			Properties confProp = new Properties();

			// If the file could not be opened the stream is null, load throws, and the catch below
			// leaves the result null.
			confProp.load(localInputStream);
			Object[] keys = confProp.keySet().toArray();
			versionFile = new VERSIONFILE[keys.length];
			for (int i = 0; i < keys.length; i++) {
				versionFile[i] = new VERSIONFILE();
				versionFile[i].setFileName((String) keys[i]);
				System.out.println((String) keys[i]);
				versionFile[i].setFullVersion(confProp.getProperty((String) keys[i]));

			}

			return versionFile;

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return versionFile;
	}

	/**
	 * Reads versioninfo.txt from the working directory and prints its file names; the parsed array
	 * is discarded.
	 */
	public static void main(String[] args)
	{

		File localVerFile = new File("versioninfo.txt");
		if (localVerFile.exists() && localVerFile.length() > 0) {
			readVersionInfoStatic(localVerFile);
		}
	}

	// Proxy정보 얻기 연습을 위한 default서버 주소
	private String m_checkURL = "http://www.naver.com";

	/**
	 * 다운로드 수행 메인함수
	 */
	public boolean Update()
	{
		// Both paths resolve against user.dir; getFullFileName also calls getOS, which sets
		// m_osType before setProxyValue reads it.
		String strInfoFile = getFullFileName(UPDATE_INFOFILE);
		String versionfile = getFullFileName(m_versionfile);
		System.out.println("startup strInfoFile : " + strInfoFile);
		System.out.println("startup versionfile : " + versionfile);

		BufferedReader br = null;
		InputStream serverInputStream = null;
		InputStream localInputStream = null;

		try {
			File infoFile = new File(strInfoFile);

			System.out.println("alex doe strInfoFile : " + strInfoFile);
			// Without info.conf there is no server to ask: only the proxy values are filled and
			// remotecall is set to true, and the finally block still launches the agent.
			if (!infoFile.exists() || infoFile.length() <= 0) {
				System.out.println("startup not exist versioninfo file");
				setProxyValue();
				m_remotecall = "true";
				return true;
			}

			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					new File(strInfoFile))));

			String line = null;
			// Any line not starting with updateaddr or updateport is taken as updatedir, with its
			// first ten characters cut, e.g. "updatedir=/rs" gives "/rs".
			while ((line = br.readLine()) != null) {
				if (line.startsWith("updateaddr")) {
					m_updateaddr = line.substring(("updateaddr=").length());
				}
				else if (line.startsWith("updateport")) {
					m_updateport = line.substring(("updateport=").length());
				}
				else
					m_updatedir = line.substring(("updatedir=").length());
			}
			br.close();
			br = null;

			System.out.println("update : ... info.conf");

			// Decides m_useProxy before the first request; m_failProxy is still false here, so
			// this call shows no dialog.
			setProxyEnvironment(m_checkURL);
			String strURL = getUpdateURL() + "/" + m_versionfile;

			System.setProperty("http.nonProxyHosts", strURL);
			if (m_useProxy) {
				System.out.println("update : ... proxy, server_version");
				// Blocks until a body arrives through the proxy or the user cancels the proxy
				// dialog, which ends the process.
				serverInputStream = new ByteArrayInputStream(getKeepBodyOnProxy(strURL));
				serverVersionFile = readVersionInfo(serverInputStream);
			}
			else {
				System.out.println("update : ... http, server_version");
				URL url = new URL(strURL);
				serverInputStream = url.openConnection().getInputStream();
				serverVersionFile = readVersionInfo(serverInputStream);
			}
			serverInputStream.close();
			serverInputStream = null;
			File localVerFile = new File(versionfile);

			// With a non-empty local version file only changed or missing files are queued;
			// otherwise every server entry is.
			if (localVerFile.exists() && localVerFile.length() > 0) {

				localInputStream = new FileInputStream(localVerFile);
				localVersionFile = readVersionInfo(localInputStream);
				localInputStream.close();
				localInputStream = null;
				setNeedUpdateFiles();
				System.out.println("update : ... local_version");
			}
			else {
				setAllUpdateFiles();
				System.out.println("update : ... All Files");
			}

			downloadUpdateFiles();

			// Set in downloadUpdateFiles when lib.zip was queued; its native libraries are then
			// unpacked and moved before the agent starts.
			if (m_updatedLibfile) {
				moveJniLib();
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (br != null) {
				try {
					br.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (serverInputStream != null) {
				try {
					serverInputStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (localInputStream != null) {
				try {
					localInputStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, including the early return and any exception, so the agent is
			// started even when the update fails.
			launchJavaAgent();
		}

		return true;
	}

	/**
	 * Set when lib.zip is in the download queue.
	 */
	private boolean m_updatedLibfile = false;
	// 파일 다운로드 실패 여부
	private boolean m_downloadFailed = false;

	// 갱신할 파일 이름을 받아서 다운받아서 버전을 갱신한다.
	private void downloadUpdateFiles()
	{
		// Returns when nothing is queued and m_remotecall is still the initial empty value;
		// otherwise the progress dialog opens even for an empty queue.
		int size = this.vecUpdateFiles.size();
		System.out.println("size : " + size);
		if (size <= 0 && m_remotecall == "")
			return;

		System.out.println("size : " + size);

		// The dialog is built on its own thread and the loop below polls every 20 ms until the
		// field is set, since every later step calls it.
		Thread th = new Thread()
		{
			public void run()
			{
				m_progDlg = new progressDlg();
			}
		};
		th.start();
		while (m_progDlg == null) {
			try {
				Thread.sleep(20);
			}
			catch (Exception e) {

			}
		}
		// Each file starts at position 0 and ends at 100 regardless of how many ticks downloadFile
		// added.
		for (int i = 0; i < size; i++) {
			m_progDlg.setPosition(0);
			m_progressPos = 0;
			String strFile = (String) vecUpdateFiles.elementAt(i);
			if (isLibfile(strFile)) {
				m_updatedLibfile = true;
			}
			m_progDlg.setLabelText(strFile);
			downloadFile(strFile);
			m_progDlg.setPosition(100);
		}
		// 받지 못한 파일이 있으면 버전파일을 갱신하지 않아 다음 실행에서 다시 받는다.
		if (!m_downloadFailed)
			downloadFile(m_versionfile);
		m_progDlg.setFinish();
	}

	/**
	 * Exact, case-sensitive match on lib.zip, the archive that moveJniLib unpacks after the
	 * downloads.
	 */
	private boolean isLibfile(String strFile)
	{
		boolean ret = false;
		if (strFile.equals("lib.zip")) {
			ret = true;
		}
		return ret;
	}

	// 파일다운로드
	private void downloadFile(String strFile)
	{

		String strURL = getUpdateURL() + "/" + strFile; //$NON-NLS-N$

		String strFullFileName = getFullFileName(strFile);

		// Names from the server version file are used as paths, so a name such as "../x.jar" that
		// resolves outside user.dir is skipped rather than written.
		if (!isInsideInstallPath(strFullFileName)) {
			System.out.println("skip download : " + strFile);
			return;
		}

		try {
			if (!m_useProxy) {
				URL url = new URL(strURL);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream in = conn.getInputStream();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(
						strFullFileName)));

				// Copies 10 KB at a time; the position grows by one per chunk, so a 50 KB file
				// moves it about five steps.
				byte[] buffer = new byte[10 * 1024];
				int numRead = 0;
				while ((numRead = in.read(buffer)) != -1) {
					bos.write(buffer, 0, numRead);
					m_progDlg.setPosition(m_progressPos);
					m_progressPos++;
				}
				bos.close();
				in.close();
			}
			else {
				File f = new File(strFullFileName);

				// A ticker thread advances the progress bar every 20 ms while the blocking proxy
				// request runs.
				Thread th = new Thread()
				{
					public void run()
					{
						try {
							boolean b = true;
							while (b) {
								m_progDlg.setPosition(m_progressPos);
								m_progressPos++;
								sleep(20);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					};
				};
				th.start();
				// 받기에 실패하면 설치된 파일을 지우지 않는다.
				byte[] body = getBodyOnProxy(strURL);
				if (body == null) {
					throw new IOException("download failed : " + strURL);
				}
				FileOutputStream fos = new FileOutputStream(f);

				try {
					fos.write(body);
				}
				finally {
					fos.close();
				}
			}

			// On non-Windows systems the file gets mode 755; the chmod process is started but not
			// waited for.
			setAuthorityToFile(strFullFileName);
			// Package archives are unpacked into the working directory and the matching bundle
			// name made executable: "DockAdder.zip" becomes "DockAdder.app", its last three
			// characters replaced.
			if (isPackageModule(strFullFileName)) {
				unzip(strFullFileName);
				setAuthorityToFile(strFile.substring(0, strFile.length() - 3) + "app");
			}
			if (isResourceModule(strFullFileName)) {
				unzip(strFullFileName);
			}
		}
		catch (Exception e) {
			// Any failure marks the run so downloadUpdateFiles skips the version file and the next
			// run tries again.
			m_downloadFailed = true;
			e.printStackTrace();
		}
	}

	// 파일 경로가 설치 폴더 안에 있는지 확인한다.
	private boolean isInsideInstallPath(String fullFileName)
	{
		// Canonical paths resolve ".." and symbolic links before comparing.
		try {
			String base = new File(System.getProperty("user.dir")).getCanonicalPath();
			String target = new File(fullFileName).getCanonicalPath();
			// The trailing separator keeps a sibling such as "/opt/app2/x" from passing for base
			// "/opt/app".
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return target.startsWith(base);
		}
		catch (IOException e) {
			// If either path cannot be resolved the file is treated as outside.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True only for an existing regular file, not a directory.
	 */
	public boolean __isFileExist(String local)
	{
		File f = new File(local);

		if (f.exists() && f.isFile()) {
			return true;
		}
		return false;
	}

	// nothanks packagerun 인지를 result로 반환한다.
	private boolean isNothanksPackageRun()
	{
		// Looks for the nothankspackrun.psy marker in user.dir and, on non-Windows systems, in
		// getMacDefaultPath; either one is enough.
		String currentpath = "";
		String envPath = "";
		boolean bRet = false;
		currentpath = System.getProperty("user.dir");

		if (getOS() == MAC)
			envPath = getMacDefaultPath();
		String nothanksFile = currentpath;
		nothanksFile += getFileSlash();
		nothanksFile += "nothankspackrun.psy";

		String nothanksFileEnv = envPath;
		nothanksFileEnv += getFileSlash();
		nothanksFileEnv += "nothankspackrun.psy";

		if (__isFileExist(nothanksFile) || __isFileExist(nothanksFileEnv))
			bRet = true;

		return bRet;
	}

	// 자바 에이전트 재실행
	private int m_runmode = 0;
	/**
	 * Run modes for setRunMode; with RUN_AGENT the agent receives remotecall=false.
	 */
	public final int RUN_SELF = 0;
	public final int RUN_AGENT = 1;

	public void setRunMode(int mode) {
		m_runmode = mode;
	}

	/**
	 * Builds the agent command line and starts it, then calls exit whether or not exec succeeded.
	 */
	public void launchJavaAgent()
	{
		String home = System.getProperty("java.home");
		String[] cmd = null;
		String installpath = System.getProperty("user.dir");

		if (m_runmode == RUN_AGENT)
		{
			m_remotecall = "false";
		}

		// Settings travel as one argument of key=value pairs joined by @, e.g.
		// "updateaddr=h@updateport=8080@updatedir=/rs/java@remotecall=true@proxyip=..."; updatedir
		// gains "/java" here.
		String param = "updateaddr=" + m_updateaddr;
		param += "@updateport=" + m_updateport;
		param += "@updatedir=" + m_updatedir + "/java";
		param += "@remotecall=" + m_remotecall;

		param += "@proxyip=" + m_proxyIP;
		param += "@proxyport=" + m_proxyPort;
		param += "@proxyusername=" + m_proxyUsername;
		param += "@proxypasswd=" + m_proxyPasswd;

		try {
			String os = System.getProperty("os.name");
			String jarPath = "";

			// On Windows the agent jars under user.dir are joined with ";" into a classpath and
			// run with this JVM's java binary.
			if (os.startsWith("Windows")) {
				String[] cp = { "agent.jar", "agent_res.jar", "core_commands.jar",
						"equinox_common.jar", "jface_3_3_1.jar", "http_common_sy.jar",
						"commons-logging-1.1.1.jar", "commons-codec-1.3.jar", "swt_win.jar" };

				for (int i = 0; i < cp.length; i++) {
					if (i == 0)
						jarPath += installpath + "\\" + cp[i] + ";";
					else
						jarPath += installpath + "\\" + cp[i] + ";";
				}
				// 경로에 공백이 있어도 나뉘지 않도록 인자 목록으로 실행한다.
				cmd = new String[] { home + "/bin" + "/java", "-version:1.5", "-cp", jarPath,
						this.agentClsName, param };
			}
			else {
				// On other systems the marker file selects a plain java command with a
				// ":"-separated classpath and dock options; without it the application bundle's
				// stub is run with the same parameter string.
				if (isNothanksPackageRun()) {
					home = home.substring(0, home.indexOf(System.getProperty("java.version")
							.substring(0, 3)));
					home += "1.5.0/Home";
					cmd = new String[] { home + "/bin/java", "-d32" }; // 무조건 32bit로 실행
					String[] cp = { "agent.jar", "agent_res.jar", "core_commands.jar",
							"equinox_common.jar", "jface_3_3_1.jar", "http_common_sy.jar",
							"commons-logging-1.1.1.jar", "commons-codec-1.3.jar", "swt_mac.jar" };
					for (int i = 0; i < cp.length; i++) {
						if (i == 0)
							jarPath += installpath + "/" + cp[i] + ":";
						else
							jarPath += installpath + "/" + cp[i] + ":";
					}

					System.out.println("nothanks packaget running");

					cmd = new String[] { "java", "-d32", "-Xdock:icon=agent.icns",
							"-Xdock:name=RemoteCall-Agent", "-Djava.library.path=/rsupport/lib",
							"-XstartOnFirstThread", "-cp", jarPath, this.agentClsName, param };
				}
				else {
					cmd = new String[] { "./RemoteCallAgent.app/Contents/MacOS/JavaApplicationStub", param };
				}
			}
			// 로그에는 프록시 비밀번호를 가린다.
			String cmdLine = cmd != null ? String.join(" ", cmd) : null;
			System.out.println(cmdLine != null && m_proxyPasswd != null && m_proxyPasswd.length() > 0
					? cmdLine.replace(m_proxyPasswd, "****") : cmdLine);
			Runtime.getRuntime().exec(cmd);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		this.exit();
	}

	// 프록시로 본문을 받을 때까지 재시도한다. 실패하면 프록시 정보를 다시 설정한다.
	private byte[] getKeepBodyOnProxy(String url)
	{
		boolean loop = true;

		while (loop) {
			m_timeoutProxy = false;
			m_failProxy = false;
			System.out.println("getKeepBodyOnProxy 0");
			m_urlBuf = url;
			// 프록시 세팅이후 upd파일들을 내려받을 thread생성
			m_proxyThread = new Thread()
			{
				public void run() {
					m_bytesBuf = getBodyOnProxy(m_urlBuf);
				}
			};

			m_proxyThread.start();

			// 프록시 세팅과정을 모니터링할 쓰레드
			Thread th = new Thread()
			{
				public void run() {
					try {
						sleep(3000);
						if (m_bytesBuf == null) {
							m_proxyThread.interrupt();
							m_timeoutProxy = true;
						}
					}
					catch (Exception e) {
					}
				}
			};
			th.start();

			// Polls every 200 ms; a null result from a non-200 reply does not end the wait, only a
			// body or the watchdog does, so a failed round takes about three seconds.
			while (loop) {
				// 다운로드가 성공했는지만 체크한다.
				if (m_bytesBuf != null) {
					break;
				}

				// 타임아웃이 됬는지 체크한다.
				if (m_timeoutProxy)
					break;

				try {
					Thread.sleep(200);
				}
				catch (Exception e) {
				}
			}
			// 다운로드가 성공시 루프를 빠져나간다.
			if (m_bytesBuf != null) {
				break;
			}

			// A failed round sets m_failProxy so setProxyEnvironment shows the proxy dialog; the
			// loop ends only with a body, since Cancel exits the process.
			m_failProxy = true;

			System.out.println("getKeepBodyOnProxy");
			setProxyEnvironment(m_checkURL);
		}
		return m_bytesBuf;
	}

	/**
	 * Returns the body of a GET through the configured proxy, or null on a non-200 status or any
	 * exception, including a port that is not a number.
	 */
	private byte[] getBodyOnProxy(String url)
	{
		byte[] bytes = null;

		try {
			{

				System.out.println("proxyIP : " + m_proxyIP);
				System.out.println("m_proxyPort : " + m_proxyPort);
				System.out.println("m_proxyUsername : " + m_proxyUsername);
				System.out.println("m_proxyPasswd : ****");

				// create an HTTP client object
				HttpClient client = new HttpClient();

				// Set Proxy
				int proxyPort = new Integer(m_proxyPort).intValue();
				client.getHostConfiguration().setProxy(m_proxyIP, proxyPort);

				// Set preferred authentication to NTLM for Windows Domain
				List authPrefs = new ArrayList();
				// NTLM is tried before Basic; the credentials apply to this proxy host and port
				// for any realm.
				authPrefs.add("NTLM");
				authPrefs.add("Basic");
				client.getState().setProxyCredentials(
						new AuthScope(m_proxyIP, proxyPort, null),
						new NTCredentials(m_proxyUsername, m_proxyPasswd, "", "MYDOMAIN"));
				client.getParams().setParameter("http.auth.scheme-priority", authPrefs);

				// Create a method instance.
				GetMethod method = new GetMethod(url);

				// Provide custom retry handler is necessary
				method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
						new DefaultHttpMethodRetryHandler(3, false));

				// Execute the method.
				int statusCode = client.executeMethod(method);

				// Only status 200 counts as success.
				if (statusCode != HttpStatus.SC_OK) {
					System.err.println("Method failed: " + method.getStatusLine());
					return null;
				}
				// Read the response body.
				bytes = method.getResponseBody();
			}
		}
		catch (SocketTimeoutException se) {
			System.out.println("SocketTimeoutException");
			se.printStackTrace();
		}
		catch (Exception e) {
			System.out.println("Exception");
			e.printStackTrace();
		}

		return bytes;
	}

	public String getProxyIP()
	{
		return m_proxyIP;
	}

	public String getProxyPort()
	{
		return m_proxyPort;
	}

	public String getProxyUsername()
	{
		return m_proxyUsername;
	}

	public String getProxyPasswd()
	{
		return m_proxyPasswd;
	}

	/**
	 * Fills the proxy fields from the system auto-proxy lookup on non-Windows systems; with
	 * m_osType still at its WIN default this returns at once.
	 */
	public void setProxyValue()
	{
		if (m_osType == WIN) {
			return;
		}
		AutoProxyOnMac autoproxy = new AutoProxyOnMac();
		autoproxy.GetAutoProxy("https://www.naver.com");

		m_proxyIP = autoproxy.GetProxyAddr();
		m_proxyPort = autoproxy.GetProxyPort();
		m_proxyUsername = autoproxy.GetUsername();
		m_proxyPasswd = autoproxy.GetPassword();
	}

	/**
	 * Decides whether requests go through the proxy and, after a failed proxy round, asks the user
	 * for settings.
	 */
	public boolean setProxyEnvironment(String checkURL)
	{
		if (getOS() == MAC) {
			System.out.println("---------- setProxyEnvironment");
			// Proxy 정보 얻기
			AutoProxyOnMac autoproxy = new AutoProxyOnMac();
			System.out.println("---------- setProxyEnvironment 1");
			autoproxy.GetAutoProxy(checkURL);
			System.out.println("---------- setProxyEnvironment 2");
			m_proxyIP = autoproxy.GetProxyAddr();
			System.out.println("---------- setProxyEnvironment 3");
			m_proxyPort = autoproxy.GetProxyPort();
			System.out.println("---------- setProxyEnvironment 4");
			m_proxyUsername = autoproxy.GetUsername();
			System.out.println("---------- setProxyEnvironment 4");
			m_proxyPasswd = autoproxy.GetPassword();

			System.out.println("---------- proxy m_proxyIP : " + m_proxyIP);
			System.out.println("---------- proxy m_proxyPort : " + m_proxyPort);
			System.out.println("---------- proxy m_proxyUsername : " + m_proxyUsername);
			System.out.println("---------- proxy m_proxyPasswd : ****");
		}

		// getOS above refreshed m_osType, so on Windows m_useProxy keeps its false default.
		if (m_osType == WIN) {
			return true;
		}

		// ip값이 비어 있으면 프록시를 사용하지 않는다.
		if (m_proxyIP.length() <= 0) {
			m_useProxy = false;
			return true;
		}

		// 프록시 접속에 실패하면 (인증정보가 있어도) 사용자에게 입력받는다.
		if (m_failProxy) {
			System.out.println("m_failProxy == true");

			// The dialog is prefilled with the looked-up values; this thread then polls every 100
			// ms until endProxyDlg sets m_isEndInputProxy, and clears it for the next time.
			m_proxyInput = new proxyDlg(this);
			m_proxyInput.setProxyIP(m_proxyIP);
			m_proxyInput.setProxyPort(m_proxyPort);
			m_proxyInput.setUsername(m_proxyUsername);
			m_proxyInput.setPassword(m_proxyPasswd);

			boolean flag = true;
			while (flag) {
				try {
					if (!m_isEndInputProxy) {
						Thread.sleep(100);
					}
					else {
						m_proxyInput.close();
						m_isEndInputProxy = false;
						break;
					}
				}
				catch (Exception e) {
				}
			}
			// m_returnVal and the new proxy values were copied by endProxyDlg.
			if (m_returnVal) {
				m_useProxy = true;
				return true;
			}

			// Cancel버튼을 누르면 자바 에이전트를 재실행하고 종료한다.
			launchJavaAgent();
			System.exit(0);

			return false;
		}
		m_useProxy = true;
		return true;
	}

	private boolean diffVersion(VERSIONFILE serverVer, VERSIONFILE localVer)
	{
		boolean bRet = false;

		if (!localVer.isAvailable())
			return true;

		if (serverVer.getMainVer() != localVer.getMainVer())
			return true;

		if (serverVer.getSubVer() != localVer.getSubVer())
			return true;

		if (serverVer.getReleaseVer() != localVer.getReleaseVer()) {
			return true;
		}

		if (serverVer.getPatchVer() != localVer.getPatchVer()) {
			return true;
		}

		return bRet;
	}

	/**
	 * Each server entry is matched by exact file name through a linear search of the local
	 * entries; local entries the server does not list are ignored.
	 */
	private void setNeedUpdateFiles()
	{
		// 서버버전파일과 로컬버전파일을 비교하여 다운받아야할 대상파일을 찾아낸다.
		for (int i = 0; i < serverVersionFile.length; i++) {
			VERSIONFILE serverElement = serverVersionFile[i];
			int j = 0;

			// 서버엘리먼트와 매치되는 로컬엘리먼트를 고른다.
			for (j = 0; j < localVersionFile.length; j++) {
				if (serverElement.getFileName().equals(localVersionFile[j].getFileName())) {
					break;
				}
			}

			// 이름이 일치하는 로컬엘리먼트 찾았음.
			if (j != localVersionFile.length) {
				// 버전이 다른놈이면 다운로드대상 벡터에 넣는다.
				if (diffVersion(serverElement, localVersionFile[j])) {
					// A changed startup.jar is not downloaded here; it only sets m_remotecall to
					// true for the agent.
					if (!serverElement.getFileName().equalsIgnoreCase(REMOTECALL_AUTOUP)) {
						this.vecUpdateFiles.addElement(serverElement.getFileName());
						System.out.println("1 : " + serverElement.getFileName());
					}
					else {
						// 리모트콜 모듈에 대한 업데이트는 versioninfo.txt에서 startup.jar를 읽고
						// 다운로드 해야 한다.
						m_remotecall = "true";
					}
				}
				// 버전이 같아도 파일이 없으면 다운로드 대상벡터에 넣는다.
				else {
					// A relative name also resolves against user.dir, so both branches check the
					// same place; package archives are exempt from the missing-file check.
					File localFile = null;
					if (getOS() == MAC) {
						String realFileName = serverElement.getFileName();
						localFile = new File(realFileName);
					}
					else if (getOS() == WIN) {
						String realFileName = serverElement.getFileName();
						localFile = new File(System.getProperty("user.dir") + getFileSlash(),
								realFileName);
					}

					if (!localFile.exists() && !isPackageModule(localFile.getName())) {
						this.vecUpdateFiles.addElement(serverElement.getFileName());
						System.out.println("2 : " + serverElement.getFileName());
					}
				}
			}
			// 로컬엘리먼트에 서버엘리먼트와 매치되는 이름이 없어서 다운로드대상 벡터에 넣는다.
			else {
				this.vecUpdateFiles.addElement(serverElement.getFileName());
				System.out.println("3 : " + serverElement.getFileName());
			}
		}
	}

	/**
	 * Queues every server entry, startup.jar included, unlike setNeedUpdateFiles.
	 */
	private void setAllUpdateFiles()
	{
		for (int i = 0; i < serverVersionFile.length; i++) {
			this.vecUpdateFiles.addElement(serverVersionFile[i].getFileName());
		}
	}

	/**
	 * Properties keeps no order, so entries and the download queue follow hash order, and a
	 * repeated key keeps its last value; returns null if loading fails.
	 */
	private VERSIONFILE[] readVersionInfo(InputStream iStream)
	{
		VERSIONFILE[] versionFile = null;
		try {
			Properties confProp = new Properties();

			confProp.load(iStream);
			Object[] keys = confProp.keySet().toArray();
			versionFile = new VERSIONFILE[keys.length];
			for (int i = 0; i < keys.length; i++) {
				versionFile[i] = new VERSIONFILE();
				versionFile[i].setFileName((String) keys[i]);
				System.out.println((String) keys[i]);
				versionFile[i].setFullVersion(confProp.getProperty((String) keys[i]));

			}

			return versionFile;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return versionFile;
	}

	// http://127.0.0.1:8080/rs/java 형태의 주소를 리턴
	private String getUpdateURL()
	{
		String strURL = "";

		if (m_updateport.equals("443")) {
			strURL = "https://";
			strURL += this.m_updateaddr;
			strURL += this.m_updatedir;
			strURL += "/java";
		}
		else {
			strURL = "http://";

			strURL += this.m_updateaddr;
			strURL += ":" + m_updateport;
			strURL += this.m_updatedir;
			strURL += "/java";
		}

		return strURL;
	}

	/**
	 * Sets the flag the wait loop in setProxyEnvironment polls and copies the dialog's result and
	 * fields, which are copied even on Cancel.
	 */
	public void endProxyDlg()
	{
		m_isEndInputProxy = true;
		m_returnVal = m_proxyInput.getReturnVal();

		m_proxyIP = m_proxyInput.getProxyIP();
		m_proxyPort = m_proxyInput.getProxyPort();
		m_proxyUsername = m_proxyInput.getUsername();
		m_proxyPasswd = m_proxyInput.getUserPasswd();
	}

	private String getFileSlash()
	{
		if (getOS() == WIN)
			return "\\"; //$NON-NLS-N$
		else
			return "/"; //$NON-NLS-N$
	}

	/**
	 * Any os.name without "win", in any case, counts as MAC, so every non-Windows system takes the
	 * Mac paths.
	 */
	private int getOS()
	{
		String OS = System.getProperty("os.name").toLowerCase();

		if (OS.indexOf("win") == -1)
			m_osType = MAC;
		else
			m_osType = WIN;
		return m_osType;
	}

	/**
	 * Returns the started chmod process without waiting, or null on Windows or if exec fails.
	 */
	private Process setAuthorityToFile(String fileName)
	{
		if (getOS() == MAC) {
			try {
				return Runtime.getRuntime().exec(
						new String[] { "chmod", "-R", "755", fileName }); //$NON-NLS-N$
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Maps four archive names to native library names, e.g. "libjzlib.zip" to "libjzlib.jnilib";
	 * other names, and those with the excluded prefix, come back unchanged.
	 */
	private String getRealLibName(String strFile)
	{
		if (strFile.endsWith(".zip") && (!strFile.startsWith("RemoteCall"))) //$NON-NLS-N$
		{
			if (strFile.equals("rszip.zip")) //$NON-NLS-N$
				strFile = "rszip.dylib";
			else if (strFile.equals("librszip.zip")) //$NON-NLS-N$
				strFile = "librszip.dylib";
			else if (strFile.equals("libjzlib.zip")) //$NON-NLS-N$
				strFile = "libjzlib.jnilib";
			else if (strFile.equals("libAutoProxy.zip")) { //$NON-NLS-N$
				strFile = "libAutoProxy.jnilib";
			}
		}
		return strFile;
	}

	/**
	 * Both branches use user.dir, e.g. "/opt/app" and "info.conf" give "/opt/app/info.conf"; getOS
	 * returns only WIN or MAC, so installPath is always set.
	 */
	private String getFullFileName(String strFile)
	{
		String installPath = null;
		if (getOS() == WIN) {
			installPath = System.getProperty("user.dir");
		}
		else if (getOS() == MAC) {
			installPath = System.getProperty("user.dir");
		}
		return installPath + getFileSlash() + strFile;
	}

	/**
	 * Extracts with overwrite into this JVM's working directory and waits for unzip to finish;
	 * does nothing on Windows.
	 */
	private void unzip(String strFile) throws Exception
	{
		if (getOS() == MAC) {
			Runtime runtime = Runtime.getRuntime();

			Process process = runtime.exec(new String[] { "unzip", "-o", strFile }); //$NON-NLS-N$
			process.waitFor();
		}
	}

	// JNI lib 일괄이동을 위해 lib.zip 파일을 압축 해제한다.
	private void moveJniLib() throws Exception
	{
		if (getOS() == MAC) {
			Runtime runtime = Runtime.getRuntime();

			// 압축 해제가 끝난 뒤 옮기고, 옮기기가 끝난 뒤 에이전트를 실행한다.
			Process process = runtime.exec("unzip -o lib.zip");
			process.waitFor();

			process = runtime.exec("./movejni.sh");
			process.waitFor();
		}
	}

	/**
	 * Unpacks the three archives one after another into the working directory on non-Windows
	 * systems, waiting for each.
	 */
	private void unzipPackageModule() throws Exception
	{
		if (getOS() == MAC) {
			Runtime runtime = Runtime.getRuntime();

			Process process = runtime.exec("unzip -o ClipListener.zip");
			process.waitFor();

			process = runtime.exec("unzip -o DockAdder.zip");
			process.waitFor();

			process = runtime.exec("unzip -o SWTModal.zip");
			process.waitFor();
		}
	}

	/**
	 * Substring match, so full paths work too: "/opt/app/DockAdder.zip" counts.
	 */
	private boolean isPackageModule(String module)
	{
		boolean ret = false;
		if (module.contains("ClipListener.zip") || module.contains("DockAdder.zip")
				|| module.contains("RemoteCallAgent.zip") || module.contains("RemoteCallChat.zip")
				|| module.contains("RemoteCallViewer.zip") || module.contains("RSPlayer.zip")
				|| module.contains("RunShellAutoUp.zip") || module.contains("SWTModal34.zip")
				|| module.contains("SWTModal.zip") || module.contains("lib.zip")
				|| module.contains("icon.zip")) {
			ret = true;
		}
		return ret;
	}

	private boolean isResourceModule(String module)
	{
		boolean ret = false;
		if (module.contains("icon.zip")) {
			ret = true;
		}
		return ret;
	}

	public void exit()
	{
		System.exit(0);
	}

	/**
	 * Returns MAC_UP_PATH ("..") on first use and keeps it in mac_default_path.
	 */
	public String getMacDefaultPath()
	{
		if (this.mac_default_path == "")
			this.mac_default_path = MAC_UP_PATH;

		return this.mac_default_path;
	}

}

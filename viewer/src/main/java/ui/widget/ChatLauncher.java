/*
 * Builds a classpath of jar files in the working directory and starts a separate JVM that runs the
 * chat client with the current session's settings. The constructor fills `classpath` once, and
 * `launch` requires it to be non-null. `launch` packs the session values into one argument, picks
 * a Windows or non-Windows command by `AppContext.osType`, and starts the child with
 * `Runtime.exec`. Two threads copy the child's output and error streams to this process's standard
 * output. Those threads share `childProcess` with `launch`.
 */
package ui.widget;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import app.AppContext;
import com.SessionInfo;

/**********************************************************************/
/**
 * Chat 실행파일 launcher
 *
 */
/**********************************************************************/
public final class ChatLauncher
{
	/****************************************************************/
	/**
	 * Constructor.
	 */
	/****************************************************************/
	public ChatLauncher()
	{
		// Fills `classpath` at construction; `launch` returns at once while it is null.
		buildClasspath();
	}

	/**
	 * Absolute jar paths in the order of the lists below. `launch` joins them with ';' or ':' into
	 * the -cp value.
	 */
	private String[]				classpath		= null;
	/**
	 * Class the child JVM starts; it is passed right after the -cp value.
	 */
	private String					mainClassName	= "Launcher";

	/****************************************************************/
	/**
	 * 설치디렉토리의 jar 파일들로 classpath 구성.
	 */
	/****************************************************************/
	private void buildClasspath()
	{
		// The working directory of this JVM; every jar is expected directly inside it.
		String instDir = System.getProperty( "user.dir" );

		// Any OS name starting with "Windows" takes the first branch.
		String osName = System.getProperty( "os.name" );

		// Windows gets its jars; every other system the Mac list (launch runs the non-Windows command).
		if( osName.startsWith( "Windows" ) )
		{
			//경로에 있는 지정된 .jar 파일들을 참조로 추가.
			String[] compArray = {
				"chat.jar",
				"chat_res.jar",
				"core_commands.jar",
				"equinox_common.jar",
				"jface_3_3_1.jar",
				"http_common_sy.jar",
				"commons-codec-1.3.jar",
				"commons-logging-1.1.1.jar",
				"jst.jar",
				"swt_win.jar",
				"eawt_win.jar" };
			
			// Eleven entries. For example, an instDir of C:\app gives C:\app\chat.jar first.
			this.classpath = new String[compArray.length];
			for( int loop = 0; loop < compArray.length; loop++ )
				this.classpath[loop] = instDir + "\\" + compArray[loop];
		}
		else
		{
			//경로에 있는 지정된 .jar 파일들을 참조로 추가.
			String[] compArray = {
				"chat.jar",
				"chat_res.jar",
				"core_commands.jar",
				"equinox_common.jar",
				"jface_3_3_1.jar",
				"http_common_sy.jar",
				"commons-codec-1.3.jar",
				"commons-logging-1.1.1.jar",
				"jst.jar",
				"swt_mac.jar"
				};
			
			// Ten entries: the same list with swt_mac.jar in place of the two Windows-only jars.
			// An instDir of /opt/app gives /opt/app/chat.jar.
			this.classpath = new String[compArray.length];
			for( int loop = 0; loop < compArray.length; loop++ )
				this.classpath[loop] = instDir + "/" + compArray[loop];
		}// end if..
	}

	/****************************************************************/
	/**
	 * 파일 존재 여부 확인.
	 * 
	 * @param fileName : 파일명
	 * @return boolean : 실행 결과
	 */
	/****************************************************************/
	private static boolean fileExists( String fileName )
	{
		File checkedFile = new File( fileName );
		// True only for an existing regular file; a directory with that name gives false.
		if( !checkedFile.exists() || !checkedFile.isFile() )
			return false;

		return true;

	}

	/****************************************************************/
	/**
	 * OS 종류에 따라 경로구분자 반환.
	 * 
	 * @return Path Separator
	 */
	/****************************************************************/
	private static String getPathSeparator()
	{
		// if windows os...
		if( AppContext.osType == 0 )
		{
			// An `osType` of 0 means Windows, and any other value gets '/'.
			return "\\";
		}
		// except windows os...
		else
		{
			return "/";
		}
	}

	/****************************************************************/
	/**
	 * packrun 중지 파일(nothankspackrun.psy) 존재 여부 확인.
	 * 
	 * @return boolean : 실행 결과
	 */
	/****************************************************************/
	private boolean isPackRunDisabled()
	{
		boolean result = false;
		String rootDir = System.getProperty( "user.dir" );
		String magicDir = "";

		// Only `osType` 1 checks the user app directory. Otherwise `magicDir` stays empty, and the
		// second path is just the separator followed by the file name.
		if( AppContext.osType == 1 )
		{
			magicDir = AppContext.getUserAppDir();
		}

		String rootPath = rootDir + getPathSeparator();
		String rootNoPackrun = rootPath + "nothankspackrun.psy";

		String mgcPath = magicDir + getPathSeparator();
		String mgcNoPackrun = mgcPath + "nothankspackrun.psy";

		// A marker file in either location is enough to return true.
		if( fileExists( rootNoPackrun ) || fileExists( mgcNoPackrun ) )
		{
			result = true;
		}

		return result;
	}

	/**
	 * Set by `launch` and read by both reader threads. The output thread sets it to null when the
	 * child's output ends.
	 */
	Process	childProcess = null;

	/****************************************************************/
	/**
	 * 프로그램 실행
	 */
	/****************************************************************/
	public final void launch()
	{
		try
		{
			if( this.classpath == null )
				return;

			// Session values are read once per launch and concatenated as they are; a null field
			// appears as the text "null".
			final SessionInfo sessionInfo = AppContext.getInstance().getSessionInfo();

			// One argument of key=value pairs joined by '@', for example
			// "productkey=K@url_userwait=U@…". The runtype is fixed to viewerchild.
			String launchArgs = "productkey=" + sessionInfo.productKey + "@url_userwait=" + sessionInfo.userWaitUrl + "@url_userchat="
					+ sessionInfo.userChatUrl + "@url_closechat=" + sessionInfo.closeChatUrl + "@url_viewerinit=" + sessionInfo.viewerInitUrl + "@url_usermchat="
					+ sessionInfo.userMchatUrl + "@encurid=" + sessionInfo.encUrid + "@room_id=" + sessionInfo.roomId + "@room_guid=" + sessionInfo.roomGuid
					+ "@userId=" + sessionInfo.userId + "@userPwd=" + sessionInfo.userPwd + "@user_name=" + sessionInfo.userName
					+ "@url_viewfavorite=" + sessionInfo.viewFavoriteUrl + "@url_viewfilebox=" + sessionInfo.viewFileboxUrl + "@config_function="
					+ sessionInfo.configFunction + "@url_report=" + sessionInfo.reportUrl + "@runtype=viewerchild" + "@localport=" + sessionInfo.localPort
					+ "@agentport=" + sessionInfo.agentPort + "@localserverport=" + sessionInfo.localPort + "@wcid=" + "@url_sales_connect"
					+ "@proxyUse=" + (sessionInfo.useProxy ? "true" : "false") + "@proxyIP=" + sessionInfo.proxyIp + "@proxyPort="
					+ sessionInfo.proxyPort + "@proxyID=" + sessionInfo.proxyId + "@proxyPass=" + sessionInfo.proxyPass + "@textsize=" + sessionInfo.textSize
					+ "@networkmode=" + sessionInfo.networkMode + "@controlmode=" + sessionInfo.controlMode + "@colormode=" + sessionInfo.colorMode
					+ "@screenquality=" + sessionInfo.screenQuality + "@removebackground=" + sessionInfo.removeBackground + "@drawborder=" + sessionInfo.drawBorder
					+"@url_sales_connect_check";

			String cpStr = "";

			String javaHome = System.getProperty( "java.home" );

			String command = null;
			String[] commandArray = null;

			// if windows os...
			if( AppContext.osType == 0 )
			{
				for( int loop = 0; loop < this.classpath.length; loop++ )
				{
					// Each entry is followed by ';', so the string also ends with one, for example
					// "C:\app\chat.jar;C:\app\chat_res.jar;".
					cpStr += this.classpath[loop] + ";";
				}

				// This string is only logged. The process is started from `commandArray`, so any
				// flag change must be made in both.
				command = javaHome + "/bin/java -version:1.5";
				command += " -cp " + cpStr + " " + this.mainClassName + " " + launchArgs;

				// Each array element becomes one process argument, so paths and `launchArgs`
				// containing spaces are not split.
				commandArray = new String[] { javaHome + "/bin/java", "-version:1.5", "-cp", cpStr, this.mainClassName, launchArgs };
			}
			// except windows os...
			else
			{

				for( int loop = 0; loop < this.classpath.length; loop++ )
				{
					// Non-Windows systems separate entries with ':', again with a trailing
					// separator.
					cpStr += this.classpath[loop] + ":";
				}

				// Here java is run by name rather than from java.home, so it is found through the
				// system path.
				command = "java -d32 -XstartOnFirstThread";
				command += " -Xdock:icon=chat.icns";
				command += " -Djava.library.path=/examplevendor/lib";
				command += " -cp " + cpStr + " " + this.mainClassName + " " + launchArgs;

				commandArray = new String[] { "java", "-d32", "-XstartOnFirstThread", "-Xdock:icon=chat.icns",
						"-Djava.library.path=/examplevendor/lib", "-cp", cpStr, this.mainClassName, launchArgs };
			}

			// 인자에 계정/프록시 비밀번호가 포함되므로 로그에는 숨긴다.
			System.out.println( command.replace( launchArgs, "<arguments hidden>" ) );

			// An exec failure throws before either thread starts; the outer catch only prints it.
			this.childProcess = Runtime.getRuntime().exec( commandArray );
			// Reading the child's output keeps it from blocking when the pipe buffer fills.
			Thread childOutput = new Thread()
			{
				public final void run()
				{
					try
					{
						BufferedReader inBuf = new BufferedReader( new InputStreamReader( childProcess.getInputStream() ) );
						
						String readString = null;
						
						while( (readString = inBuf.readLine()) != null )
							System.out.println( readString );
						
						// Reached once the child closes its output, normally when it exits.
						childProcess = null;
					} catch( Exception e )
					{}
				}
			};
			childOutput.start();
			
			Thread childError = new Thread()
			{
				public final void run()
				{
					try
					{
						// Error lines also go to System.out, so both streams interleave on one
						// console.
						BufferedReader erBuf = new BufferedReader( new InputStreamReader( childProcess.getErrorStream() ) );
						
						String readString = null;
						
						while( (readString = erBuf.readLine()) != null )
							System.out.println( readString );
					} catch( Exception e )
					{}
				}
			};
			childError.start();
		} catch( Exception e )
		{
			// Failures are printed but not reported, so the caller cannot tell that no child
			// started.
			e.printStackTrace();
		}
	}
}

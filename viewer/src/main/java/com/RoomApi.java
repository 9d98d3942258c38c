package com;

import app.AppContext;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * Client for the server's HTTP endpoints. Each request posts form fields either directly or
 * through an authenticating proxy, depending on userInfo.useProxy. It then parses the reply into a
 * map and copies selected keys into session state.
 */
public final class RoomApi {
	private String serverHost = "10.3.21.201";
	private String serverPort = "80";

	private ResponseParser responseParser;
	private MailBodyParser mailBodyParser;

	SessionInfo userInfo;

	/**
	 * Both parsers are created once and reused by every request method.
	 */
	public RoomApi(){
		responseParser = new ResponseParser();
		mailBodyParser = new MailBodyParser();
	}

	/**
	 * Must be called before any request method. callRoomWait reads userInfo outside any try, so a
	 * missing value throws to the caller there.
	 */
	public final void setUserInfo(SessionInfo userinfo) {
		this.userInfo = userinfo;
	}

	/**
	 * Posts to requestUrl through the configured proxy and returns the raw body, or null on any
	 * failure. Callers wrap the result in ByteArrayInputStream, which throws on null. That
	 * exception lands in the caller's own catch.
	 */
	private byte[] fetchBodyViaProxy(String requestUrl, String postParams) {
		System.out.println("---------------------------------- getBodyOnProxy ----------------------");
		System.out.println("---------------------------------- getBodyOnProxy : userInfo.proxyIP : " + userInfo.proxyIp);
		System.out.println("---------------------------------- getBodyOnProxy : proxyPort : " + new Integer(userInfo.proxyPort));
		System.out.println("---------------------------------- getBodyOnProxy : userInfo.proxyID : " + userInfo.proxyId);
		System.out.println("---------------------------------- getBodyOnProxy : userInfo.proxyPass : ****");

		byte rBody[] = null;

		try{
			HttpClient httpclient = new HttpClient();		

			int proxyPort = new Integer(userInfo.proxyPort).intValue();
			httpclient.getHostConfiguration().setProxy(userInfo.proxyIp, proxyPort);

			// Raw List, because this HttpClient parameter API takes an untyped Object.
			List authPrefs = new ArrayList();
			authPrefs.add(AuthPolicy.NTLM);
			authPrefs.add(AuthPolicy.BASIC);
			authPrefs.add(AuthPolicy.DIGEST);

			// The credentials apply only to the proxy's host and port, for any realm. The user
			// name and password come from userInfo, with an empty workstation name and a fixed
			// domain.
			httpclient.getState().setProxyCredentials(new AuthScope(userInfo.proxyIp, proxyPort, null), new NTCredentials(userInfo.proxyId, userInfo.proxyPass, "", "MYDOMAIN"));
			// Sets the order in which the proxy authentication schemes are tried: NTLM first, then
			// Basic, then Digest.
			httpclient.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);

			PostMethod post = new PostMethod(requestUrl);
			
			/* Default retry handler. The execution will be retried up to 3 times */
			post.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(3, false));

			// The first POST carries no body. The parameters are already part of requestUrl as a
			// query string.
			httpclient.executeMethod(post);

			rBody = post.getResponseBody();
			// Converts the body with the platform default charset only to search it for a link.
			// The bytes returned to the caller are not changed.
			String tMsg = new String(rBody);

			// follow a link in the proxy's response page, re-sending the query
			if(tMsg.contains("a href=")){
				int linkStart = tMsg.indexOf("a href=") + 8;
				int linkEnd = tMsg.indexOf("?");

				String linkUrl = tMsg.substring(linkStart, linkEnd);
				// The link is followed only when its scheme, host and effective port match the
				// original request. This keeps the re-sent parameters from going to another
				// origin.
				if(isSameOrigin(linkUrl, requestUrl)){
					// The second POST has no body. Its parameters travel only in the query string
					// appended here.
					String newurl = linkUrl + "?" + postParams;

					post = new PostMethod(newurl);
					
					httpclient.executeMethod(post);

					rBody = post.getResponseBody();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return rBody;
	}

	/**
	 * Compares scheme, host and effective port, ignoring case for scheme and host. A malformed URL
	 * on either side yields false, so the link is not followed.
	 */
	private static boolean isSameOrigin(String candidate, String reference) {
		try{
			URL a = new URL(candidate);
			URL b = new URL(reference);
			int portA = a.getPort() == -1 ? a.getDefaultPort() : a.getPort();
			int portB = b.getPort() == -1 ? b.getDefaultPort() : b.getPort();
			return a.getProtocol().equalsIgnoreCase(b.getProtocol())
					&& a.getHost().equalsIgnoreCase(b.getHost())
					&& portA == portB;
		}catch(Exception e){
			return false;
		}
	}


	/**
	 * Sends the room, user and guid from userInfo to the close-session URL. Connection number and
	 * relay URL from the reply go into the AppContext session.
	 */
	public final void closeSession()
	{
		BufferedReader in = null;
		PrintWriter out = null;
		Hashtable<String, String> postData = new Hashtable<String, String>();
		
		try
		{
			// An empty closeSessionUrl means no close request is sent. A null URL throws here, and
			// the catch swallows it.
			if(userInfo.closeSessionUrl.equals("")) return;			
			
			postData.put("room_id",		userInfo.roomId);
			postData.put("encurid",		userInfo.encUrid);
			postData.put("guid",			userInfo.sessionGuid);
			postData.put("caller",		"javaViewer");

			String postParams = buildQuery(postData);
			
			if(userInfo.useProxy)
			{
				String url = userInfo.closeSessionUrl + "?" + postParams;
	
				in = new BufferedReader ( new InputStreamReader ( new ByteArrayInputStream(fetchBodyViaProxy(url, postParams)), "UTF-8" ) );
			}
			else
			{

				URL url = new URL(userInfo.closeSessionUrl);
				HttpURLConnection connect = (HttpURLConnection)url.openConnection();

				connect.setUseCaches(false);
				connect.setDoOutput(true);
				connect.setRequestMethod("POST");

				connect.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
				connect.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				connect.setRequestProperty("Accept-Language", "ko");
				connect.setRequestProperty("Accept-Encoding", "gzip");
				connect.setRequestProperty("Connection", "close");
				connect.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				
				// The static setter changes the default for every HttpURLConnection created later
				// in the JVM. Other methods here set it to true, so the global default depends on
				// which request ran last. The instance setter fixes the behaviour for this
				// connection only.
				HttpURLConnection.setFollowRedirects(false);
				connect.setInstanceFollowRedirects(false);
				
				out = new PrintWriter ( connect.getOutputStream() );
				out.print(buildQuery(postData));	
				out.flush();
				
				
				// Reading a header sends the request and waits for the response. Header names are
				// matched without regard to case.
				String contentEncoding = connect.getHeaderField("content-Encoding");
				
		        // The placeholder avoids a null check below. Any value without "gzip" is read as
		        // plain UTF-8.
		        if(contentEncoding == null) contentEncoding = "unEncoding";
										
				// getInputStream throws for error status codes. The catch swallows that, and the
				// method ends with its failure result.
				InputStream is = connect.getInputStream();
				//receive BufferedReader in
				if(contentEncoding.contains("gzip"))
				{
					GZIPInputStream zippedstream = new GZIPInputStream(is);
					in = new BufferedReader ( new InputStreamReader ( zippedstream , "UTF-8") );
				}else{
					in = new BufferedReader ( new InputStreamReader ( is , "UTF-8") );
				}
			}

			//Response Parse 
			HashMap<String, String> responseMap;
			responseMap = responseParser.parse(in);
			
			Set<String> set = responseMap.keySet();
			Iterator<String> iter = set.iterator();
			while (iter.hasNext())
			{
				String key = iter.next();
				String value = responseMap.get(key);
					
				if(key.startsWith("retcode"))
				{
				}
				else if(key.startsWith("conn_no"))
				{
					AppContext.getInstance().getSessionInfo().connNo = value;
				}
				else if(key.equals("relay_url"))
				{
					AppContext.getInstance().getSessionInfo().relayUrl = value;
				}		
			}

			AppContext.getInstance().lastResponse = new HashMap<String, String>(responseMap);
			responseMap.clear();
			postData.clear();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The writer is closed before the reader. Errors from closing the reader are ignored.
			if(out != null) out.close();
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(Exception e){}
			}
		}
	}


	/**
	 * Uses the wait URL and encrypted user id from userInfo, with roomid as the room parameter.
	 */
	public final boolean callRoomWait(String roomid)
	{
		return callUserWait(userInfo.userWaitUrl, userInfo.encUrid, roomid);
	}

	/**
	 * Builds the form body; the encurid value is sent without URL encoding.
	 */
	private static String buildQuery(Hashtable<String, String> arguments)
	{
		// Callers never pass null here. A null value inside the table is impossible too, because
		// Hashtable.put rejects null. Any null request argument therefore fails at put, before
		// this method runs.
		if(arguments == null) throw new IllegalArgumentException("argument is null");
		
		Enumeration<String> keys = arguments.keys();	
		StringBuffer buf = new StringBuffer();
		boolean bFirst = true;

		while (keys.hasMoreElements())
		{
			// Puts '&' only between pairs, never before the first one.
			if(bFirst) bFirst = false;
			else       buf.append('&');
			
			String key = keys.nextElement();
			String value = arguments.get(key);
			
			// The existing encoding of encurid is kept as is. Every other key and value is
			// URL-encoded.
			if(key.equals("encurid")){
				buf.append(key);
				buf.append('=');
				buf.append(value);
				
			}else{
				// The single-argument URLEncoder.encode uses the platform default charset.
				buf.append(URLEncoder.encode(key));
				buf.append('=');
				buf.append(URLEncoder.encode(value));	
			}
		}
		
		return buf.toString();
	}


	/**
	 * Asks the server to wait for the given room. Room, guid, connection number, password and
	 * app-init URL from the reply go into userInfo.
	 */
	public final boolean callUserWait(String userWaitURL, String encURID, String encRID)
	{
		boolean result = false;
		String retCode = null;
		
		BufferedReader in = null;
		PrintWriter out = null;
		Hashtable<String, String> postData = new Hashtable<String, String>();
		
		try{
			postData.put("encurid",		encURID);

			postData.put("room_id",		encRID);

			postData.put("support_type", 	"2");
			postData.put("json", 			"0");

			String postParams = buildQuery(postData);
			
			if(userInfo.useProxy)
			{
				String url = userWaitURL + "?" + postParams;

				in = new BufferedReader ( new InputStreamReader ( new ByteArrayInputStream(fetchBodyViaProxy(url, postParams)), "UTF-8" ) );
			}
			else
			{

				URL url = new URL(userWaitURL);
				HttpURLConnection connect = (HttpURLConnection)url.openConnection();

				connect.setUseCaches(false);
				connect.setDoOutput(true);
				connect.setRequestMethod("POST");

				connect.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
				connect.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				connect.setRequestProperty("Accept-Language", "ko");
				connect.setRequestProperty("Accept-Encoding", "gzip");
				connect.setRequestProperty("Connection", "close");
				connect.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				
				HttpURLConnection.setFollowRedirects(false);
				connect.setInstanceFollowRedirects(false);
				
				out = new PrintWriter ( connect.getOutputStream() );
				out.print(postParams);	
				out.flush();

				// A response code of -1 means the reply was not valid HTTP. The early return still
				// runs the finally block, which closes the writer.
				if(connect.getResponseCode()==-1)
				{
					return false;
				}
				
				String contentEncoding = connect.getHeaderField("content-Encoding");
		        if(contentEncoding == null) contentEncoding = "unEncoding";
										
				InputStream is = connect.getInputStream();
				//receive BufferedReader in
				if(contentEncoding.contains("gzip"))
				{
					GZIPInputStream zippedstream = new GZIPInputStream(is);
					in = new BufferedReader ( new InputStreamReader ( zippedstream , "UTF-8") );
				}else{
					in = new BufferedReader ( new InputStreamReader ( is , "UTF-8") );
				}
			}

			//Response Parse 
			HashMap<String, String> responseMap;
			responseMap = responseParser.parse(in);
			
			Set<String> set = responseMap.keySet();
			Iterator<String> iter = set.iterator();
			while (iter.hasNext())
			{
				String key = iter.next();
				String value = responseMap.get(key);
					
				// Keys are matched by substring in this order (room_guid as the whole key), and the
				// first match wins. A key containing the text of an earlier test is handled by that
				// earlier branch.
				if(key.indexOf("retcode") != -1)
				{
					retCode = value;
				}
				else if(key.indexOf("room_id") != -1)
				{
					userInfo.roomId = value;
				}
				else if(key.equals("room_guid"))
				{
					userInfo.roomGuid = value;
				}
				else if(key.indexOf("st_type") != -1)
				{
				}
				else if(key.indexOf("st_status") != -1)
				{
				}
				else if(key.indexOf("sroom_groupid") != -1)
				{
				}
				else if(key.indexOf("sroom_guid") != -1)
				{
				}
				else if(key.indexOf("conn_no") != -1)
				{

					userInfo.connNo = value;
				}	
				else if(key.indexOf("room_password") != -1)
				{
					userInfo.roomPassword = value;
				}
				else if(key.indexOf("url_endreport") != -1)
				{
				}
				
				else if(key.indexOf("url_appinit") != -1)
				{					
					userInfo.appInitUrl = value;
				}
				System.out.println("CallUserWait : "+ key + "=" + value );
			}		
			// With no retcode in the reply, a non-empty connection number counts as code "100".
			// That code still has to equal FeatureFlags.successCode below. A null connNo throws
			// here, so the result is false.
			if(retCode == null && !userInfo.connNo.equals("")) retCode = "100";

			responseMap.clear();
			postData.clear();			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out != null) out.close();
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(Exception e){}
			}
		}

		// Success requires a retcode equal to FeatureFlags.successCode. If an exception stops
		// parsing partway, a retcode already read still decides the result.
		if(retCode != null && retCode.equals(FeatureFlags.successCode))  result = true;
		
		return result;
	}


	/**
	 * Sends the viewer's address and system details. The server addresses and endpoint URLs in the
	 * reply are stored in userInfo for later requests.
	 */
	public final boolean requestViewerInit(
			String viewerInitURL
			, String encURID
			, String encRID
			, String guid
			, String commReconnect
			, String useSsl
			, String wcid
			, String waid
			, String localAddr
			, String viewerAddr
			, String viewerMac
			, String viewerOs
			, String viewerPcName
			, String supportMode
	)
	{
		boolean result = false;
		String retCode = null;

		BufferedReader in = null;
		PrintWriter out = null;
		Hashtable<String, String> postData = new Hashtable<String, String>();

		try
		{
			postData.put("encurid",		encURID);
			postData.put("room_id",		encRID);
			postData.put("guid",			guid);
			postData.put("comm_reconnect",	commReconnect);
			postData.put("usessl",		useSsl);
			postData.put("wcid",			wcid);
			postData.put("waid",			waid);
			postData.put("localaddr",		localAddr);
			postData.put("vieweraddr",	viewerAddr);
			postData.put("viewermac",		viewerMac);
			postData.put("vieweros",		viewerOs);
			postData.put("viewerpcname",	viewerPcName);
			postData.put("supportmode",	supportMode);
			postData.put("json", "0");
			String postParams = buildQuery(postData);
			
			if(userInfo.useProxy)
			{
				String url = viewerInitURL + "?" + postParams;

				in = new BufferedReader ( new InputStreamReader ( new ByteArrayInputStream(fetchBodyViaProxy(url, postParams)), "UTF-8" ) );
			}
			else
			{

				URL url = new URL(viewerInitURL);
				HttpURLConnection connect = (HttpURLConnection)url.openConnection();

				connect.setUseCaches(false);
				connect.setDoOutput(true);
				connect.setRequestMethod("POST");

				connect.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
				connect.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				connect.setRequestProperty("Accept-Language", "ko");
				connect.setRequestProperty("Accept-Encoding", "gzip");
				connect.setRequestProperty("Connection", "close");
				connect.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				
				// This request and the later ones that set true follow redirects. closeSession,
				// callUserWait, notifyConnectOk and sendReconnect do not.
				HttpURLConnection.setFollowRedirects(true);
				connect.setInstanceFollowRedirects(true);
				
				out = new PrintWriter ( connect.getOutputStream() );
				out.print(postParams);	
				out.flush();

				if(connect.getResponseCode()==-1){
					return false;
				}
				
				String contentEncoding = connect.getHeaderField("content-Encoding");
		        if(contentEncoding == null) contentEncoding = "unEncoding";
										
				InputStream is = connect.getInputStream();
				//receive BufferedReader in
				if(contentEncoding.contains("gzip"))
				{
					GZIPInputStream zippedstream = new GZIPInputStream(is);
					in = new BufferedReader ( new InputStreamReader ( zippedstream , "UTF-8") );
				}else{
					in = new BufferedReader ( new InputStreamReader ( is , "UTF-8") );
				}
			}
			
			//Response Parse 
			HashMap<String, String> responseMap;
			responseMap = responseParser.parse(in);
			Set<String> set = responseMap.keySet();
			Iterator<String> iter = set.iterator();

			while (iter.hasNext())
			{
				String key = iter.next();
				String value = responseMap.get(key);

				// Branches test key prefixes in order (authip and vhubip the whole key, so that their
				// type keys fall through), and the first match wins. Keys that match nothing fall
				// through to the exclusion test below.
				if(key.startsWith("retcode"))
				{
					retCode = value;
				}
				else if(key.startsWith("authaddr"))
				{
					userInfo.authAddr = value;
				}
				else if(key.equals("authip"))
				{
					userInfo.authIp = value;
				}
				else if(key.startsWith("authport"))
				{
					userInfo.authPort = value;
				}
				else if(key.startsWith("vhubaddr"))
				{}
				else if(key.equals("vhubip"))
				{
					userInfo.vhubIp = value;
				}
				else if(key.startsWith("vhubport"))
				{
					userInfo.vhubPort = value;
				}
				else if(key.startsWith("config_function"))
				{
					userInfo.configFunction = value;
				}
				else if(key.startsWith("config_option"))
				{
					userInfo.configOption = value;
				}
				else if(key.startsWith("pincode"))
				{}
				else if(key.startsWith("url_viewerlogin"))
				{					
					userInfo.viewerLoginUrl = value;
				}
				else if(key.startsWith("maxfilesize"))
				{}
				else if(key.startsWith("url_connectok"))
				{
					userInfo.connectOkUrl = value;
				}
				else if(key.startsWith("url_closesession"))
				{					
					userInfo.closeSessionUrl = value;
				}
				else if(key.startsWith("url_reconnect"))
				{					
					userInfo.reconnectUrl = value;
				}
				else if(key.startsWith("conn_no"))
				{					
					userInfo.connNo = value;
				}	
				else if(key.indexOf("url_userchat") != -1)
				{
					userInfo.userChatUrl = value;
				}
				else if(key.indexOf("url_send_view") != -1)
				{
					userInfo.sendViewUrl = value;
				}
				else if(key.indexOf("url_favorite_view") != -1)
				{
					userInfo.favoriteViewUrl = value;
				}
				else if(key.indexOf("url_forder_view") != -1)
				{
					userInfo.folderViewUrl = value;
				}
				else if(key.indexOf("url_program_view") != -1)
				{
					userInfo.programViewUrl = value;
				}
				else if(
						key.indexOf("retmsg") == -1	
						&& key.indexOf("authiptype") == -1								
						&& key.indexOf("vhubiptype") == -1 
						&& key.indexOf("sendfilesizse") == -1 
						&& key.indexOf("remotectrl") == -1 
						&& key.indexOf("webchat") == -1 
						&& key.indexOf("agentlogfilerecord") == -1 
						&& key.indexOf("customeragentlogfilerecord") == -1 
				)
				{
					
					// Keys not excluded above end up here. Of these, only the mail info URL is
					// stored.
					if(key.indexOf("afteragree") != -1)
					{
					}
					
					else if(key.indexOf("sendappinstallsmscontent") != -1)
					{
					}
					
					else if(key.indexOf("sendappinstallurl") != -1)
					{
					}
					
					else if(key.indexOf("url_checkalreadylogout") != -1)
					{
					}
					
					else if(key.indexOf("url_recording_result") != -1)
					{
					}
					
					else if(key.indexOf("customchaturl") != -1)
					{
					}
					else if(key.indexOf("url_fileBox_view") != -1)
					{
					}
					else if(key.indexOf("url_mailinfo") != -1)
					{
						userInfo.mailInfoUrl = value;
					}			
				}
				
				System.out.println("viewer init : "+ key + "=" + value );
			}
			
			responseMap.clear();
			postData.clear();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out != null) out.close();
			if(in != null)
			{
				try{ in.close(); }catch(Exception e){}
			}
		}

		if(retCode != null && retCode.equals(FeatureFlags.successCode))  result = true;

		return result;
	}


	/**
	 * Posts the old and new guid to userInfo.reconnectUrl. Only the gate connect URL from the
	 * reply is kept.
	 */
	public final boolean requestReconnect(String encRID, String encURID, String guid, String newGuid)
	{
		boolean result = false;
		String retCode = null;
		
		BufferedReader in = null;
		PrintWriter out = null;
		Hashtable<String, String> postData = new Hashtable<String, String>();

		try
		{
			postData.put("room_id",	encRID);
			postData.put("encurid",	encURID);
			postData.put("guid",	guid);
			postData.put("newguid",	newGuid);

			String postParams = buildQuery(postData);
			
			if(userInfo.useProxy)
			{
				String url = userInfo.reconnectUrl + "?" + postParams;

				in = new BufferedReader ( new InputStreamReader ( new ByteArrayInputStream(fetchBodyViaProxy(url, postParams)), "UTF-8" ) );
			}
			else
			{

				URL url = new URL(userInfo.reconnectUrl);
				HttpURLConnection connect = (HttpURLConnection)url.openConnection();

				connect.setUseCaches(false);
				connect.setDoOutput(true);
				connect.setRequestMethod("POST");

				connect.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
				connect.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				connect.setRequestProperty("Accept-Language", "ko");
				connect.setRequestProperty("Accept-Encoding", "gzip");
				connect.setRequestProperty("Connection", "close");
				connect.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				
				HttpURLConnection.setFollowRedirects(true);
				connect.setInstanceFollowRedirects(true);
				
				out = new PrintWriter ( connect.getOutputStream() );
				out.print(postParams);	
				out.flush();

				if(connect.getResponseCode()==-1){
					return false;
				}
				
				String contentEncoding = connect.getHeaderField("content-Encoding");
		        if(contentEncoding == null) contentEncoding = "unEncoding";
										
				InputStream is = connect.getInputStream();
				//receive BufferedReader in
				if(contentEncoding.contains("gzip"))
				{
					GZIPInputStream zippedstream = new GZIPInputStream(is);
					in = new BufferedReader ( new InputStreamReader ( zippedstream , "UTF-8") );
				}else{
					in = new BufferedReader ( new InputStreamReader ( is , "UTF-8") );
				}			
			}

			//Response Parse 
			HashMap<String, String> responseMap;
			responseMap = responseParser.parse(in);

			Set<String> set = responseMap.keySet();
			Iterator<String> iter = set.iterator();
			while (iter.hasNext())
			{
				String key = iter.next();
				String value = responseMap.get(key);

				if(key.startsWith("retcode"))
				{
					retCode = value;
				}
				else if(key.startsWith("gateconnecturl"))
				{
					AppContext.getInstance().getSessionInfo().gateConnectUrl = value;
				}
			}

			responseMap.clear();
			postData.clear();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out != null) out.close();
			if(in != null)
			{
				try{ in.close(); }catch(Exception e){}
			}
		}

		if(retCode != null && retCode.equals(FeatureFlags.successCode))  result = true;
		
		return result;
	}

	//NotifyConnectOK
	public final  boolean notifyConnectOk()
	{
		BufferedReader in = null;
		PrintWriter out = null;
		// The request fields come from the AppContext session, while the proxy choice comes from
		// userInfo.
		SessionInfo session  = AppContext.getInstance().getSessionInfo();
		Hashtable<String, String> postData = new Hashtable<String, String>();
		
		try
		{			
			postData.put("encurid",		session.encUrid);
			postData.put("room_id",		session.roomId);
			postData.put("guid",			session.sessionGuid);
			postData.put("json",			"0");
			
			String postParams = buildQuery(postData);
			
			if(userInfo.useProxy)
			{
				String url = session.connectOkUrl + "?" + postParams;
	
				in = new BufferedReader ( new InputStreamReader ( new ByteArrayInputStream(fetchBodyViaProxy(url, postParams)), "UTF-8" ) );
			}
			else
			{

				URL url = new URL(session.connectOkUrl);
				HttpURLConnection connect = (HttpURLConnection)url.openConnection();

				connect.setUseCaches(false);
				connect.setDoOutput(true);
				connect.setRequestMethod("POST");

				connect.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
				connect.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				connect.setRequestProperty("Accept-Language", "ko");
				connect.setRequestProperty("Accept-Encoding", "gzip");
				connect.setRequestProperty("Connection", "close");
				connect.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				
				HttpURLConnection.setFollowRedirects(false);
				connect.setInstanceFollowRedirects(false);
				
				out = new PrintWriter ( connect.getOutputStream() );
				
				out.print(postParams);	
				out.flush();
				
				
				String contentEncoding = connect.getHeaderField("content-Encoding");
				
		        if(contentEncoding == null) contentEncoding = "unEncoding";
										
				InputStream is = connect.getInputStream();
				//receive BufferedReader in
				if(contentEncoding.contains("gzip"))
				{
					GZIPInputStream zippedstream = new GZIPInputStream(is);
					in = new BufferedReader ( new InputStreamReader ( zippedstream , "UTF-8") );
				}else{
					in = new BufferedReader ( new InputStreamReader ( is , "UTF-8") );
				}			
			}

			//Response Parse 
			HashMap<String, String> responseMap;
			responseMap = responseParser.parse(in);
			Set<String> set = responseMap.keySet();
			Iterator<String> iter = set.iterator();

			while (iter.hasNext())
			{
				String key = iter.next();

				if(key.startsWith("retcode")){}
				else if(key.equals("room_password")){}		
			}

			responseMap.clear();
			postData.clear();
		}	
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out != null) out.close();
			if(in != null)
			{
				try{ in.close(); }catch(Exception e){}
			}
		}
		
		// Returns true whether or not the request or parsing succeeded.
		return true;
	}


	/**
	 * MailBodyParser returns a raw map, hence the unchecked casts below.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final boolean sendMailInfo(String encurid, String room_id, String mailTo, String p_lang)
	{
		// When the reply is gzip, "is" wraps the connection stream, so closing it in finally
		// closes both.
		InputStream is = null;
		PrintWriter out = null;
		Hashtable<String, String> postData = new Hashtable<String, String>();
		String res  = null;
		
		try
		{
			
			postData.put("encurid",		encurid);
			postData.put("room_id",		room_id);
			postData.put("mail_to",		mailTo);
			postData.put("p_lang",		p_lang);
			
			String postParams = buildQuery(postData);
			
			if(userInfo.useProxy)
			{
				String url = userInfo.mailInfoUrl + "?" + postParams;

				is = new ByteArrayInputStream(fetchBodyViaProxy(url, postParams));
			}
			else
			{
				
				URL url = new URL(userInfo.mailInfoUrl);
				
				HttpURLConnection connect = (HttpURLConnection)url.openConnection();

				connect.setUseCaches(false);
				connect.setDoOutput(true);
				connect.setRequestMethod("POST");

				connect.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
				connect.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				connect.setRequestProperty("Accept-Language", "ko");
				connect.setRequestProperty("Accept-Encoding", "gzip");
				connect.setRequestProperty("Connection", "close");
				connect.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				
				HttpURLConnection.setFollowRedirects(true);
				connect.setInstanceFollowRedirects(true);
				
				out = new PrintWriter ( connect.getOutputStream() );
				
				
				out.print(postParams);	
				out.flush();
				
				if(connect.getResponseCode()==-1){
					return false;
				}
				
				String contentEncoding = connect.getHeaderField("content-Encoding");
				
		        if(contentEncoding == null) contentEncoding = "unEncoding";
						
				InputStream tempIs = connect.getInputStream();
				//receive BufferedReader in
				if(contentEncoding.contains("gzip"))
				{
					is = new GZIPInputStream(tempIs);
				}else
				{
					is = tempIs;
				}	
			}
			
			//MailParser
			HashMap responseMap = mailBodyParser.parse(is);
			
			// MailBodyParser works on the raw byte stream rather than a UTF-8 reader, and its
			// reply keys are upper case.
			Set set = responseMap.keySet();
			Iterator iter = set.iterator();
			while (iter.hasNext())
			{
				String key = (String)iter.next();
				String value = (String)responseMap.get(key);
				if(key.startsWith("RETCODE"))
				{
					res = value;
				}
				else if(key.startsWith("MAIL_TO"))
				{
					AppContext.getInstance().getSessionInfo().mailTo = value;
				}
				else if(key.startsWith("MAIL_TITLE"))
				{
					AppContext.getInstance().getSessionInfo().mailTitle = value;
				}
				else if(key.startsWith("MAIL_BODY"))
				{
					AppContext.getInstance().getSessionInfo().mailBody = value;
				}
			}
			
			responseMap.clear();
			postData.clear();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out != null) out.close();
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
					
				}
			}
		}

		// True only when RETCODE equals FeatureFlags.successCode. Any exception leaves res null or
		// at the value read before the failure.
		if(res != null && res.equals(FeatureFlags.successCode)) return true;
		
		return false;
	}
	
	

	/**
	 * Reports viewer port and reconnect state. Relay, demo and expiry fields from the reply go
	 * into the AppContext session.
	 */
	public final boolean sendReconnect(
			String reconnectURL
			, String encURID
			, String encRID
			, String Guid
			, String viewPort
			, String useSsl
			, String stat
	)
	{
		boolean result = false;
		String retCode = null;

		BufferedReader in = null;
		PrintWriter out = null;
		Hashtable<String, String> postData = new Hashtable<String, String>();

		try
		{
			postData.put("encurid",		encURID);
			postData.put("room_id",		encRID);
			postData.put("guid",			Guid);
	
			postData.put("viewerport",		viewPort);
			postData.put("usessl",		useSsl);
			postData.put("reconnectstat",		stat);
			
			postData.put("json", "0");
			String postParams = buildQuery(postData);
			
			if(userInfo.useProxy)
			{
				String url = reconnectURL + "?" + postParams;

				in = new BufferedReader ( new InputStreamReader ( new ByteArrayInputStream(fetchBodyViaProxy(url, postParams)), "UTF-8" ) );
			}
			else
			{

				URL url = new URL(reconnectURL);
				HttpURLConnection connect = (HttpURLConnection)url.openConnection();

				connect.setUseCaches(false);
				connect.setDoOutput(true);
				connect.setRequestMethod("POST");

				connect.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
				connect.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				connect.setRequestProperty("Accept-Language", "ko");
				connect.setRequestProperty("Accept-Encoding", "gzip");
				connect.setRequestProperty("Connection", "close");
				connect.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				
				HttpURLConnection.setFollowRedirects(false);
				connect.setInstanceFollowRedirects(false);
				
				out = new PrintWriter ( connect.getOutputStream() );
				out.print(postParams);	
				out.flush();

				if(connect.getResponseCode()==-1){
					return false;
				}
				
				String contentEncoding = connect.getHeaderField("content-Encoding");
		        if(contentEncoding == null) contentEncoding = "unEncoding";
										
				InputStream is = connect.getInputStream();
				//receive BufferedReader in
				if(contentEncoding.contains("gzip"))
				{
					GZIPInputStream zippedstream = new GZIPInputStream(is);
					in = new BufferedReader ( new InputStreamReader ( zippedstream , "UTF-8") );
				}else{
					in = new BufferedReader ( new InputStreamReader ( is , "UTF-8") );
				}
			}
			
			//Response Parse 
			HashMap<String, String> responseMap;
			responseMap = responseParser.parse(in);
			Set<String> set = responseMap.keySet();
			Iterator<String> iter = set.iterator();

			while (iter.hasNext())
			{
				String key = iter.next();
				String value = responseMap.get(key);

				if(key.startsWith("retcode"))
				{
					retCode = value;
				}
				else if(key.startsWith("conn_no"))
				{
					AppContext.getInstance().getSessionInfo().connNo = value;
				}
				else if(key.equals("relay_url"))
				{
					AppContext.getInstance().getSessionInfo().relayUrl = value;
				}
				else if(key.equals("relay_dispname"))
				{
					AppContext.getInstance().getSessionInfo().relayDispName = value;
				}
				else if(key.equals("relay_icon_no"))
				{
					AppContext.getInstance().getSessionInfo().relayIconNo = value;
				}
				else if(key.equals("relay_url_link"))
				{
					AppContext.getInstance().getSessionInfo().relayUrlLink = value;
				}
				else if(key.equals("demo"))
				{
					// "1" sets demoMode to 2, and any other number sets it to 1. A non-numeric
					// value throws and ends the loop. HashMap order is arbitrary, so whether
					// retcode was already read at that point is not fixed.
					if(Integer.parseInt(value) == 1)
					{
						AppContext.getInstance().getSessionInfo().demoMode = 2;
					}
					else
					{
						AppContext.getInstance().getSessionInfo().demoMode = 1;
					}
				}
				else if(key.equals("expire_rest_days"))
				{
					// A non-numeric value throws and ends the loop, as with "demo".
					AppContext.getInstance().getSessionInfo().expireRestDays = Integer.parseInt(value);
				}
				else if(key.equals("expire_date"))
				{
					AppContext.getInstance().getSessionInfo().expireDate = Integer.parseInt(value);
				}
			}
			
			AppContext.getInstance().lastResponse = new HashMap<String, String>(responseMap);
			responseMap.clear();
			postData.clear();

			// relayState changes only when the session already has a non-empty relay icon number.
			// That value may come from this reply or from an earlier one. A null value throws and
			// is caught.
			if(!AppContext.getInstance().getSessionInfo().relayIconNo.equals(""))
			{
				AppContext.relayState = 1;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out != null) out.close();
			if(in != null)
			{
				try{ in.close(); }catch(Exception e){}
			}
		}

		if(retCode != null && retCode.equals(FeatureFlags.successCode))  result = true;

		return result;
	}


	/**
	 * Sends an agent command. The reply is read but nothing from it is kept.
	 */
	public final boolean sendAgentCommand(String guid, String webId, String work, String cmdData, String cmdIp,
			String logKey, String userKey, String idType)
	{
		BufferedReader in = null;
		PrintWriter out = null;
		Hashtable<String, String> postData = new Hashtable<String, String>();

		try
		{
			// This endpoint uses its own key names, several of them upper case, unlike the other
			// requests.
			postData.put("GUID",		guid);
			postData.put("WebID",		webId);
			postData.put("work",		work);
			postData.put("cmddata",	cmdData);
			postData.put("CMDIP",		cmdIp);
			postData.put("LOGKEY",	logKey);
			postData.put("USERKEY",	userKey);
			postData.put("IDTYPE",	idType);

			String postParams = buildQuery(postData);
			// The command endpoint is built from userInfo's web scheme, host and port plus a fixed
			// path, not from a URL the server returned.
			String commandUrl = userInfo.webScheme + "://" + userInfo.webHost + ":" + userInfo.webPort
					+ "/RemoteView/Command/Viewer/viewer_agent_call.aspx";

			if(userInfo.useProxy)
			{
				String url = commandUrl + "?" + postParams;

				in = new BufferedReader ( new InputStreamReader ( new ByteArrayInputStream(fetchBodyViaProxy(url, postParams)), "UTF-8" ) );
			}
			else
			{

				URL url = new URL(commandUrl);
				HttpURLConnection connect = (HttpURLConnection)url.openConnection();

				connect.setUseCaches(false);
				connect.setDoOutput(true);
				connect.setRequestMethod("POST");

				connect.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
				connect.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				connect.setRequestProperty("Accept-Language", "ko");
				connect.setRequestProperty("Accept-Encoding", "gzip");
				connect.setRequestProperty("Connection", "close");
				connect.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

				HttpURLConnection.setFollowRedirects(true);
				connect.setInstanceFollowRedirects(true);

				out = new PrintWriter ( connect.getOutputStream() );
				out.print(postParams);
				out.flush();

				if(connect.getResponseCode()==-1){
					return false;
				}

				String contentEncoding = connect.getHeaderField("content-Encoding");
		        if(contentEncoding == null) contentEncoding = "unEncoding";

				InputStream is = connect.getInputStream();
				//receive BufferedReader in
				if(contentEncoding.contains("gzip"))
				{
					GZIPInputStream zippedstream = new GZIPInputStream(is);
					in = new BufferedReader ( new InputStreamReader ( zippedstream , "UTF-8") );
				}else{
					in = new BufferedReader ( new InputStreamReader ( is , "UTF-8") );
				}
			}

			//Response Parse 
			HashMap<String, String> responseMap;
			responseMap = responseParser.parse(in);
			Set<String> set = responseMap.keySet();
			Iterator<String> iter = set.iterator();

			while (iter.hasNext())
			{
				responseMap.get(iter.next());
			}

			responseMap.clear();
			postData.clear();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out != null) out.close();
			if(in != null)
			{
				try{ in.close(); }catch(Exception e){}
			}
		}

		// Returns true even when the request fails. Only a -1 response code on a direct connection
		// returns false.
		return true;
	}
}

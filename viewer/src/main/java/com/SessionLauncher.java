/*
 * Builds a remote-viewer session: createSession copies the key=value launch parameters held in
 * AppContext.sessionParams (tokenized with "@") into the shared SessionInfo. For product type 0 it
 * also sets up the screen viewer and calls the web API. It then opens a ByteSource connection,
 * which disconnect and close later tear down. State passes through the AppContext singleton and
 * its static fields, which this class both reads and writes. The parameter string is emptied after
 * use, and setType must be called before createSession for the connection type to reach the
 * ByteSource.
 */
package com;

import control.StrTokenEx;

import java.awt.Frame;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.Properties;

import app.AppContext;
import com.net.ByteSource;
import ui.BackgroundImage;

/**
 * Holds the launch mode and GUID for one viewer session and the ByteSource created for it; one
 * instance may call createSession more than once, each call replacing the stored connection.
 */
public class SessionLauncher{

    /**
     * Launch mode string compared against "0", "1" and "2"; null when the no-argument constructor
     * is used, so no "0"-only branch runs.
     */
    private String	mode	= null;
    /**
     * Session GUID used when mode is not "0"; with the no-argument constructor it stays null and
     * product type 0 stores null as sCfg.sessionGuid.
     */
    private String	guid	= null;
    /**
     * Connection type handed to ByteSource.setType on each createSession; defaults to 0 unless
     * setType is called first.
     */
    private int		type	= 0;

    /**
     * Last connection created by createSession; disconnect and close act on whatever this holds,
     * including one whose connect call returned false.
     */
    private ByteSource	session	= null;

    /**
     * The frame argument is not stored. mode selects the flow: "0" parses
     * sessionParams and creates a new session GUID, while other modes reuse the guid passed here.
     */
    public SessionLauncher(Frame context, String mode, String	guid){
        this.mode	= mode;
        this.guid	= guid;
    }
    /**
     * Takes effect only on the next createSession call, since the value is read when the
     * ByteSource is built.
     */
    public final void setType(int connType){
        this.type = connType;
    }

    public SessionLauncher(){}

    /**
     * Encodes str as UTF-16LE and appends two zero bytes, e.g. "AB" gives 4 bytes plus a
     * terminator, 6 in all; the bytes are then turned back into a String with the platform default
     * charset.
     */
    private static String toWideString(String str){

        byte[] wideStrBuf = null;
        try {
            //			Windows 仕様のワイド文字列に変換する
            int strLen = str.getBytes("UTF-16LE").length;
            // Two extra bytes leave room for the UTF-16 null terminator written below.
            wideStrBuf = new byte[(strLen + 2)];
            System.arraycopy(str.getBytes("UTF-16LE"), 0, wideStrBuf, 0, strLen);
            //			ワイド文字はヌルで終端する ヌル終端を付加する
            wideStrBuf[strLen] = 0x00;
            wideStrBuf[strLen + 1] = 0x00;
        } catch (Exception e) {
        }
        return new String(wideStrBuf);
    }

    public final ByteSource createSession(boolean viewOnlyFlag){

        boolean		viewerInitResult = false;
        int		newRunType	= 0;

        SessionInfo sCfg  = AppContext.getInstance().getSessionInfo();

        String	tParam = AppContext.getInstance().sessionParams;
        // && binds tighter than ||, so the block runs when the parameter string is non-empty, or
        // in mode "1" or "2" even with an empty or null string.
        if (tParam!=null&&tParam.length()>0||
                "1".equals(mode)||"2".equals(mode)){
            StrTokenEx	sToken	= new StrTokenEx(tParam, "@");
            String		str = null;
            String		item = null;
            String		data = null;
            int idx = 0;

            // Only mode "0" parses parameters; modes "1" and "2" skip to viewer setup using values
            // already in SessionInfo.
            if ("0".equals(mode)){
                if(AppContext.productType == 0){
                    while (sToken.hasMoreElements()) {
                        str = sToken.nextElement();
                        // Splits at the first '=', so "productkey=a=b" gives item "productkey" and
                        // data "a=b"; tokens with no '=' are ignored.
                        idx = str.indexOf('=');
                        if (idx != -1) {
                            item = str.substring(0, idx);
                            data = str.substring(idx + 1);
                            if		(item.equals("productkey"))		{sCfg.productKey=data;}
                            else if	(item.equals("runtype"))		{sCfg.runType=new Integer(data);}
                            else if	(item.equals("url_userwait"))		{sCfg.userWaitUrl=data;}
                            else if	(item.equals("url_viewerinit"))		{sCfg.viewerInitUrl=data;}
                            else if	(item.equals("url_userchat"))		{sCfg.userChatUrl=data;}
                            else if	(item.equals("url_closechat"))		{sCfg.closeChatUrl=data;}
                            else if	(item.equals("url_viewfavorite"))	{sCfg.viewFavoriteUrl=data;}
                            else if	(item.equals("url_viewfilebox"))	{sCfg.viewFileboxUrl=data;}
                            else if (item.equals("url_usermchat"))		{sCfg.userMchatUrl=data;}

                            else if	(item.equals("user_name"))		{sCfg.userName=data;}
                            else if	(item.equals("encurid"))		{sCfg.encUrid=data;}

                            else if (item.equals("url_sessiontransfer")
                                    ||item.equals("url_sessiontransfer_check")){
                                //	設定しない
                            }
                            else if	(item.equals("userId"))		{sCfg.userId=data;}
                            else if	(item.equals("userPwd"))	{sCfg.userPwd=data;}

                            else if	(item.equals("proxyUse")){
                                // Only the exact text "true" enables the proxy; "TRUE" or "1" set
                                // it to false.
                                if(data.equals("true")){		sCfg.useProxy=true;	}
                                else{							sCfg.useProxy=false;	}
                            }
                            else if	(item.equals("proxyIP"))	{sCfg.proxyIp=data;}
                            else if	(item.equals("proxyPort"))	{sCfg.proxyPort=data;}
                            else if	(item.equals("proxyID"))		{sCfg.proxyId=data;}
                            else if	(item.equals("proxyPass"))	{sCfg.proxyPass=data;}
                            else if	(item.equals("sslUse"))		{sCfg.sslUse=true;}

                            else if	(item.equals("textsize"))	{sCfg.textSize=data;}

                            else if	(item.equals("networkmode"))		{sCfg.networkMode=data;}
                            else if (item.equals("controlmode"))	{sCfg.controlMode=data;}
                            else if	(item.equals("colormode"))		{sCfg.colorMode=data;}
                            else if	(item.equals("screenquality"))		{sCfg.screenQuality=data;}
                            else if	(item.equals("removebackground"))	{sCfg.removeBackground=data;}
                            else if	(item.equals("drawborder"))			{sCfg.drawBorder=data;}
                            else if	(item.equals("viewerPort")
                                    ||item.equals("url_agent")
                                    ||item.equals("chat_username")
                                    ||item.equals("chat_userpasswd")
                            ){
                                //	設定しない
                            }
                            else if	(item.equals("room_id"))				{sCfg.roomId = data;}
                            else if	(item.equals("room_guid"))				{sCfg.roomGuid = data;}
                            else if (item.equals("localserverport"))		{sCfg.localServerPort = data;}
                            else if	(item.equals("localport"))				{sCfg.localPort = data;}
                            else if	(item.equals("agentport"))				{sCfg.agentPort = data;}

                            else if	(item.equals("url_support_roundshare"))	{sCfg.supportRoundshareUrl = data;}

                            else if	(item.equals("url_support_roundshare_confirm")){//	設定しない
                            }
                            else if	(item.equals("config_function"))		{sCfg.configFunction = data;}
                            else if	(item.equals("url_report"))				{sCfg.reportUrl = data;}
                            else if	(item.equals("url_mailinfo"))			{sCfg.mailInfoUrl = data;}
                            else if (item.equals("autorecord"))				{sCfg.autoRecord = data;}
                            else if (item.equals("viewerlock"))				{sCfg.viewerLock = data;}
                            else if (item.equals("viewerlocktime"))			{sCfg.viewerLockTime = data;}
                            else if (item.equals("accounttype"))			{AppContext.accountType = Integer.parseInt(data);}

                        }
                    }
                }else if(AppContext.productType == 1){
                    // Product type 1 reads a smaller key set, including server address and port
                    // keys, and has no runtype, so newRunType stays 0.
                    while (sToken.hasMoreElements()) {
                        str = sToken.nextElement();
                        idx = str.indexOf('=');
                        if (idx != -1) {
                            item = str.substring(0, idx);
                            data = str.substring(idx + 1);
                            // Keys not matched by any branch are dropped without error, as in the
                            // product type 0 loop.
                            if		(item.equals("productkey"))	{sCfg.productKey=data;}
                            else if (item.equals("webcall"))	{}

                            else if	(item.equals("userId"))		{sCfg.userId=data;}
                            else if	(item.equals("userPwd"))	{sCfg.userPwd=data;}

                            else if	(item.equals("agentGuid"))	{sCfg.agentGuid = data;}
                            else if (item.equals("viewerlock"))	{sCfg.viewerLock = data;}

                            else if	(item.equals("vhubIp"))				{sCfg.vhubIp=data;}
                            else if	(item.equals("vhubPort"))			{sCfg.vhubPort=data;}
                            else if	(item.equals("config_function"))	{sCfg.configFunction=data;}
                            else if (item.equals("config_option"))		{sCfg.configOption=data;
                                // Non-numeric config_option throws NumberFormatException out of
                                // createSession.
                                int config_opt = Integer.parseInt(data);
                                // If any bit of removeBackgroundFlag is set in the parsed number,
                                // removeBackground becomes "true"; otherwise its earlier value is
                                // kept.
                                if((config_opt&ConfigFlags.removeBackgroundFlag)>0){sCfg.removeBackground="true";}
                            }
                            else if	(item.equals("colormode"))		{sCfg.colorMode=data;}
                            else if	(item.equals("networkmode"))		{sCfg.networkMode=data;}
                            else if	(item.equals("controlmode"))		{sCfg.controlMode=data;}
                            else if	(item.equals("screenquality"))		{sCfg.screenQuality=data;}

                            else if	(item.equals("proxyUse"))
                            {
                                // sslUse elsewhere is set by the key's presence alone, while
                                // proxyUse reads its value.
                                if(data.equals("true"))	{sCfg.useProxy=true;}else{sCfg.useProxy=false;}
                            }
                            else if	(item.equals("proxyIP"))	{sCfg.proxyIp=data;}
                            else if	(item.equals("proxyPort"))	{sCfg.proxyPort=data;}
                            else if	(item.equals("proxyID"))	{sCfg.proxyId=data;}
                            else if	(item.equals("proxyPass"))	{sCfg.proxyPass=data;}
                            else if	(item.equals("sslUse"))		{sCfg.sslUse=true;}

                            else if	(item.equals("logKey"))		{sCfg.logKey=data;}

                            else if	(item.equals("userKey"))	{sCfg.userKey=data;}

                            else if (item.equals("svrprotocol"))	{sCfg.serverProtocol=data;}
                            else if (item.equals("svraddr"))		{sCfg.serverAddress=data;}
                            else if (item.equals("svrport"))		{sCfg.serverPort=data;}
                        }
                    }
                    // The local server port comes from AppContext rather than from the parameters
                    // for this product type.
                    sCfg.localServerPort = AppContext.localServerPort;
                }

                // Keeps a copy of the raw parameters before sessionParams is emptied at the end of
                // the block.
                AppContext.getInstance().savedSessionParams = AppContext.getInstance().sessionParams;
            } // Session Options は終了

            if(AppContext.productType == 0){
                // When auto-recording is on, the record state is reset to 0, the record button
                // disabled and recording started before the view mode is set.
                if (sCfg.autoRecord.equals("true")) {
                    AppContext.recordState = 0;
                    AppContext.getInstance().getUpperPanel().setRecordBtnState(false);
                    AppContext.getInstance().getUpperPanel().recordStart();
                }

                BackgroundImage backgroundIm =
                        (BackgroundImage)AppContext.getInstance().getMainFrame();
                newRunType = sCfg.runType;
                // prepareView is skipped when the application launch mode is "1" or "2"; note this
                // reads AppContext's launch mode, not this object's mode.
                if(!"1".equals(AppContext.getInstance().getLaunchMode()) && !"2".equals(AppContext.getInstance().getLaunchMode()))
                {
                    backgroundIm.getBodyPanel().getScreenViewer().prepareView();
                }
                // runType 0 and 2 both use control mode but set different ConnType values; any
                // other runType leaves ConnType and the viewer mode unchanged.
                if (newRunType == 0) {
                    //	コントローラモード
                    AppContext.ConnType = 0;
                    backgroundIm.getBodyPanel().getScreenViewer().setControlMode();
                    // Clearing roomId here means the callUserWait below is sent an empty room ID
                    // for controller runs in mode "0".
                    if("0".equals(mode)){
                        //	部屋IDを空にする
                        sCfg.roomId = "";
                    }
                }
                else if (newRunType == 1) {
                    //	ビューモード
                    AppContext.ConnType = 1;
                    backgroundIm.getBodyPanel().getScreenViewer().setViewMode();
                }
                else if (newRunType == 2) {
                    //	操作応援モード
                    AppContext.ConnType = 2;
                    backgroundIm.getBodyPanel().getScreenViewer().setControlMode();
                }
                // Throws NumberFormatException if textSize is not numeric.
                backgroundIm.getBodyPanel().getScreenViewer().setTextSize(new Integer(sCfg.textSize).intValue());
            }
            sCfg.osName = System.getProperty("os.name");
            sCfg.networkCompany = NetworkInfo.getProviderName();

            try {
                // Private and public IP both get the local host address; on failure the stack
                // trace is printed and the old host and IP values stay.
                sCfg.hostName = InetAddress.getLocalHost().getHostName();
                String hostAddress = InetAddress.getLocalHost().getHostAddress();
                sCfg.privateIp = hostAddress;
                sCfg.publicIp = hostAddress;
            }catch(Exception exc){
                exc.printStackTrace();
    		}

            if(AppContext.productType == 0){
                // Support-mode runs (runType 2) and modes "1"/"2" skip callUserWait; a failed call
                // returns null before any session GUID is set.
                if (newRunType != 2 && "0".equals(mode)) {
                    RoomApi api = AppContext.getInstance().getApi();
                    // Uses the URL and ID held in api.userInfo, not the values just parsed into
                    // sCfg.
                    if (!api.callUserWait(api.userInfo.userWaitUrl, api.userInfo.encUrid, sCfg.roomId)) {
                        System.err.println(AppContext.getInstance().getString("S_MSG_FAILGETROOMID"));
                        return null;
                    }
                }
                if ("0".equals(mode)){
                    // A new GUID only in mode "0"; other modes reuse the guid passed to the
                    // constructor.
                    sCfg.sessionGuid=(new GuidGenerator().toString());
                }else{
                    sCfg.sessionGuid=guid;
                }

                // The encryption flag is sent as "1" when SSL is on and "0" otherwise.
                String tEnc = "0";
                if (sCfg.sslUse) {
                    tEnc = "1";
                }

                // Positional arguments: view-init URL, encrypted user ID, room, session GUID,
                // mode, encryption flag, two empty strings, private IP, public IP, network
                // company, OS, host name, and a final empty string.
                viewerInitResult = AppContext.getInstance().getApi().requestViewerInit(sCfg.viewerInitUrl,															sCfg.encUrid,															sCfg.roomId,															sCfg.sessionGuid,															mode,															tEnc,															"",															"",															sCfg.privateIp,						//private ip address
                        sCfg.publicIp,						//public ip address
                        sCfg.networkCompany,						//network company name
                        sCfg.osName,						//OS name
                        sCfg.hostName,							//Host name
                        "");
                // A refused view-init returns null without opening any connection.
                if (!viewerInitResult) {
                    System.out.println("Failed to ViewerInit");
                    return null;
                }
            }

            if ("0".equals(mode)) {
                // Remembers the GUID created in mode "0" so later modes can refer back to it.
                sCfg.savedSessionGuid = sCfg.sessionGuid;
            }

            // Emptying the parameters means a later createSession in mode "0" skips the whole
            // block and goes straight to connecting.
            AppContext.getInstance().sessionParams="";
        }
        // Reached both after the block and when it was skipped; the previous session object is
        // replaced without being disconnected here.
        session = new ByteSource();
        session.setType(type);
        // On failure null is returned, but the session field still holds the unconnected object.
        if (session.connect(true) == false) return null;

        return session;
    }

    public final ByteSource disconnect(){
        if (session!=null){
            // Stream activity and running flags are cleared before the connection is dropped; the
            // session object is returned even after disconnecting, or null if none was created.
            session.streams.setActive(false);
            session.streams.setRunning(false);
            session.disconnect();
        }
        return session;
    }

    /** Ends the session for good (the viewer is closing): tells the web API, closes the connection. */
    public final void close(){
        // Nothing is sent or closed if createSession was never called; the web API is told only
        // for product type 0.
        if (session!=null){
            if (AppContext.productType == 0) {
                AppContext.getInstance().getApi().closeSession();
            }
            session.disconnect();
        }
    }


    /**
     * Answers every authentication request with the same stored user name and password.
     */
    final class ProxyAuthenticator extends Authenticator {
        private String user;
        private String password;


        public ProxyAuthenticator(String user, String password) {
            this.user = user;
            this.password = password;

        }
        @Override
        protected final PasswordAuthentication getPasswordAuthentication() {
            return (new PasswordAuthentication(user, password.toCharArray()));
        }
    }
    /**
     * Installs a process-wide default Authenticator and sets only the http.proxyHost and
     * http.proxyPort system properties, so it affects all later HTTP connections in the JVM.
     */
    private void configureProxy() {
        Authenticator authenticator;

        SessionInfo sCfg = AppContext.getInstance().getSessionInfo();
        String proxyIP = sCfg.proxyIp;
        String proxyPort = sCfg.proxyPort;
        String proxyUser = sCfg.proxyId;
        String proxyPassword = sCfg.proxyPass;

        authenticator = new ProxyAuthenticator(proxyUser, proxyPassword);
        Authenticator.setDefault(authenticator);

        Properties props = System.getProperties();
        // Properties.setProperty rejects null, so proxyIp and proxyPort must be set before this
        // runs.
        props.setProperty("http.proxyHost", proxyIP);
        props.setProperty("http.proxyPort", proxyPort);
    }
}

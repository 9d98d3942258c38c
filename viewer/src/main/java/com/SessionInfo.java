package com;

/**
 * What the viewer knows of its session: the launch keys SessionLauncher parses, the values the
 * web API replies carry (RoomApi) and the host facts sent with viewer-init. One instance, from
 * AppContext.getSessionInfo(), is filled and read by all of them.
 */
public class SessionInfo {
	// launch keys
	public String productKey;
	public int runType;
	public String userWaitUrl;
	public String viewerInitUrl;
	public String userChatUrl;
	public String closeChatUrl;
	public String viewFavoriteUrl;
	public String viewFileboxUrl;
	public String userMchatUrl;
	public String userName;
	public String encUrid;
	public String userId;
	public String userPwd;
	public boolean useProxy;
	public String proxyIp;
	public String proxyPort;
	public String proxyId;
	public String proxyPass;
	public boolean sslUse;
	public String textSize;
	public String networkMode;
	public String controlMode;
	public String colorMode;
	public String screenQuality;
	public String removeBackground;
	public String drawBorder;
	public String roomId;
	public String roomGuid;
	public String localServerPort;
	public String localPort;
	public String agentPort;
	public String supportRoundshareUrl;
	public String configFunction;
	public String configOption;
	public String reportUrl;
	public String mailInfoUrl;
	public String autoRecord;
	public String viewerLock;
	public String viewerLockTime;
	public String agentGuid;
	public String vhubIp;
	public String vhubPort;
	public String logKey;
	public String userKey;
	public String serverProtocol;
	public String serverAddress;
	public String serverPort;

	// this machine and this session
	public String osName;
	public String networkCompany;
	public String hostName;
	public String privateIp;
	public String publicIp;
	public String sessionGuid;
	public String savedSessionGuid;

	// web API replies
	public String connNo;
	public String roomPassword;
	public String appInitUrl;
	public String authAddr;
	public String authIp;
	public String authPort;
	public String viewerLoginUrl;
	public String connectOkUrl;
	public String closeSessionUrl;
	public String reconnectUrl;
	public String sendViewUrl;
	public String favoriteViewUrl;
	public String folderViewUrl;
	public String programViewUrl;
	public String gateConnectUrl;
	public String relayUrl;
	public String relayDispName;
	public String relayIconNo;
	public String relayUrlLink;
	public int demoMode;
	public int expireRestDays;
	public int expireDate;
	public String mailTo;
	public String mailTitle;
	public String mailBody;
	public String webScheme;
	public String webHost;
	public String webPort;
}

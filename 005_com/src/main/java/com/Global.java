package com;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

public class Global {
	private static Global m_global = null;
	
	//유저정보 객체 ---------------------------------------
	private UserInformation m_userinfo;
	
	//모달도구-------------------------------------------
	private static int m_modaltype = 0;
	
	public static final int WIN = 0;
	public static final int MAC = 1;
	public static final int LINUX = 2;
	public static int operationType = Global.MAC;
	
	public static int MODAL_SENDURL = 0;
	public static int MODAL_SENDSESSION = 1;
	public static int MODAL_OPENURL = 2;
	public static int MODAL_REPORTPAGE = 3;
	
	public static final int MODAL_FAVORITE = 5;
	public static final int MODAL_SYSTEMINFO = 6;
	public static final int MODAL_PROCESSINFO = 7;
	
	
	
	public static void CreateInstance()
	{
		if(m_global == null){
			m_global = new Global();
		}
	}
	
	private ResourceBundle m_resourceBundle = null;
	public void loadResourceBundle(){
		if(m_resourceBundle == null){
			// Throws MissingResourceException if no resource_swtmodal bundle exists, leaving the
			// field null.
			m_resourceBundle = ResourceBundle.getBundle("resource_swtmodal", Locale.getDefault());
		}
	}
	
	public ResourceBundle getResourceBundle(){
		if(m_resourceBundle == null){
			loadResourceBundle();
		}
		return m_resourceBundle;
	}
	
	public Global()
	{
		m_userinfo = new UserInformation();
	}
	
	/**
	 * Returns null until CreateInstance has been called.
	 */
	public static Global GetInstance()
	{
		return m_global;
	}
	
	/**
	 * The type is stored in a static field, so every Global instance shares it.
	 */
	public void setModalType(int i)
	{
		m_modaltype = i;
	}
	
	
	
	public UserInformation getUserInfo()
	{
		return m_userinfo;
	}
	
	public int getModalType()
	{
		return m_modaltype;
	}
	
	/**
	 * 현재 디렉토리에 nothanks.psy 파일이 있으면 현재 디렉토리를,
	 * 없으면 상위 디렉토리를 기본 경로로 사용한다.
	 */
	
	private static String mac_default_path = "";
	public static String MAC_UP_PATH = "..";

	public static String getMacDefaultPath() {
		// The result is cached after the first call; later changes to the file or working
		// directory are ignored.
		if(mac_default_path == ""){
			// The relative name resolves against the working directory.
			File f = new File("nothanks.psy");
			if (f.exists() && f.isFile()) {
				mac_default_path =	System.getProperty("user.dir");
			}
			else {
				mac_default_path = MAC_UP_PATH;
			}
		}
		return mac_default_path;
	}
}

/*
 * Holds process-wide state for the modal dialogs: a lazily created single instance, the operating
 * system type, the current modal type, user information and the localized resource bundle.
 * CreateInstance must run before GetInstance, which otherwise returns null. The bundle is loaded
 * on first request; its locale comes from a marker file in a platform-dependent directory or,
 * failing that, from the default locale's country.
 */
package com;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

public class Global{
	private static Global m_global			= null;
	private UserInformation m_userinfo 	= null;
	private static int m_modaltype 		= 0;
	public final static int WIN   		= 0   ;			// window OS
	public final static int MAC   		= 1   ;			// mac   OS
	public final static int LINUX 		= 2   ;			// linux OS
	/**
	 * Stays MAC unless set elsewhere; getFileSlash and loadResourceBundle branch on it.
	 */
	public static int operationType     = MAC;
	/**
	 * Codes passed to setModalType and to the dialogs to select which modal is shown.
	 */
	public static int MODAL_SENDURL     = 0;
	public static int MODAL_SENDSESSION = 1;
	public static int MODAL_OPENURL     = 2;
	public static int MODAL_REPORTPAGE  = 3;
	public final static int MODAL_FAVORITE = 5;
	public final static int MODAL_SYSTEMINFO = 6;
	public final static int MODAL_PROCESSINFO = 7;
	public static void CreateInstance()
	{
		if(m_global == null)
			m_global = new Global();
	}
	/**
	 * 
	 * getFileSlash method
	 * WIN 인경우 Window 파일 구분자(\) 사용하여 반환, MAC, LINUX 인 경우 /를 반환
	 * @return
	 */
	public static String getFileSlash()
	{
		if(operationType == WIN)
		{
			return "\\";
		}else
		{
			return "/";
		}
	}
	private ResourceBundle m_resourceBundle = null;
	/**
	 * 
	 * loadResourceBundle method
	 * lang.jp 가 있으면 일본어를, 없으면 시스템 국가 설정에 맞는 언어를 사용한다.
	 */
	public void loadResourceBundle()
	{  	
	    if(m_resourceBundle == null)
	    {
	    	String path = null;
	    	if(operationType == WIN){
	    		path = System.getProperty("user.dir");
	    	}else if(operationType == MAC)
	    	{
	    		path = getMacDefaultPath();
	    	}
	    	path += getFileSlash();
	    	path += "lang.jp";
	    	File file = new File(path);
	    	  Locale locale = Locale.getDefault();
	    	  String country = locale.getCountry();	    	
		    // If getBundle throws, the exception is dropped and the bundle stays null, so
		    // getResourceBundle returns null and the next call tries to load again.
		    try {
	    	// A lang.jp file forces Japanese whatever the locale; otherwise KR maps to Korean, JP
	    	// to Japanese, CN and TW to Chinese, and every other country to English.
	    	if(file.exists()){
	        		m_resourceBundle = ResourceBundle.getBundle("resource_swtmodal", Locale.JAPAN);
	    	}else if(country.equals("KR")){
	        		m_resourceBundle = ResourceBundle.getBundle("resource_swtmodal", Locale.KOREA);
	    	}else if(country.equals("JP")){
	        		m_resourceBundle = ResourceBundle.getBundle("resource_swtmodal", Locale.JAPAN);
	    	}else if(country.equals("CN") || country.equals("TW")){
	        		m_resourceBundle = ResourceBundle.getBundle("resource_swtmodal", Locale.CHINA);
	    	}else{  
	        		m_resourceBundle = ResourceBundle.getBundle("resource_swtmodal", Locale.ENGLISH);
	    	}
		    }catch(Exception e)
		    {
		    	
		    }
	    }
	}
	/**
	 * 
	 * getResourceBundle method
	 * @return ResourceBundle
	 */
	public ResourceBundle getResourceBundle()
	{
	    if(m_resourceBundle == null)
	    {
	    	loadResourceBundle();
	    }
		return m_resourceBundle;
	}
	public Global(){
		m_userinfo = new UserInformation();
	}
	public static Global GetInstance()
	{
		return m_global;
	}
	public void setModalType(int type)
	{
		// The field is static, so the last value set is shared by every Global object.
		m_modaltype = type;
	}
	public UserInformation getUserInfo()
	{
		return m_userinfo;
	}
	public int getModalType()
	{
		return m_modaltype;
	}
	private static String mac_default_path = "";
	public static String MAC_UP_PATH = "..";
	public static String getMacDefaultPath()
	{
		// The reference comparison works because the field starts as that same literal; once
		// computed, the path is cached for the process.
		if(mac_default_path == "")
		{
	    	File f = new File("nothanks.psy");
	    	// A regular file named nothanks.psy in the working directory selects that directory;
	    	// otherwise the parent directory is used.
	    	if(f.exists() && f.isFile()){
	    		mac_default_path = System.getProperty("user.dir");
	    	}else{
	    		mac_default_path = MAC_UP_PATH;
	    	}			
		}
		return mac_default_path;
	}

}

/*
 * Starts one modal dialog from a single argument string. The constructor creates the shared Global
 * instance, records the operating system, and only then parses the arguments, because the dialogs
 * read Global while they are built. The argument is a list of key=value entries separated by '@',
 * for example modal=SENDURL@xPos=100@yPos=50. The modal name picks a type code that is stored in
 * Global and selects which dialog to construct with the parsed URL and position.
 */
import com.Global;
import control.StrTokenEx;

import modal.AdditionalFunctionDlg;
import modal.SendURLDlg;
import modal.SessionShareDlg;

class ModalEntry{
	public ModalEntry(String param){
		Global.CreateInstance();
		setOperationType();
		readArguments(param);
	}
	/**
	 * setOprationType method
	 * 운영체제의 종류에 따라서 구분 지어준다. - WIN, MAC
	 */
	private void setOperationType(){
		// Any other system leaves Global.operationType at its previous value, MAC by default.
		String os = System.getProperty("os.name");
		if (os.startsWith("Windows")){
			Global.operationType=Global.WIN;
		}else if (os.startsWith("Mac")){
			Global.operationType=Global.MAC;
		}
	}
	private void readArguments(String param){
		// An empty string opens nothing and stores no modal type.
		if(param.length()<=0) return;
		int type = 0;
		String modalName = "";
		String url = "";
		int m_xPos = 0;
		int m_yPos = 0;
		StrTokenEx token = new StrTokenEx(param,"@");
		while(token.hasMoreElements()){
			String entry = token.nextElement();
			int pos = entry.indexOf('=');
			// Entries without '=' are skipped, and keys match by prefix, so urlA=... also sets the
			// URL; a non-numeric xPos or yPos makes the Integer constructor throw.
			if(pos != -1){
				String key = entry.substring(0, pos);
				String value = entry.substring(pos+1);
				if(key.startsWith("modal")) modalName = value;
				else if(key.startsWith("url")) url = value;
				else if(key.startsWith("xPos")) m_xPos = new Integer(value);
				else if(key.startsWith("yPos")) m_yPos = new Integer(value);
			}
		}
		// A missing or unknown name keeps type 0, which equals MODAL_SENDURL, so the URL dialog is
		// opened.
		if(modalName.equals("SENDURL")) type = Global.MODAL_SENDURL;
		else if(modalName.equals("SENDSESSION")) type = Global.MODAL_SENDSESSION;
		else if(modalName.equals("OPENURLPAGE")) type = Global.MODAL_OPENURL;
		else if(modalName.equals("REPORTPAGE")) type = Global.MODAL_REPORTPAGE;
		else if(modalName.equals("FAVORITE")) type = Global.MODAL_FAVORITE;
		else if(modalName.equals("SYSTEMINFO")) type = Global.MODAL_SYSTEMINFO;
		else if(modalName.equals("PROCESSINFO")) type = Global.MODAL_PROCESSINFO;
		Global.GetInstance().setModalType(type);
		if(type == Global.MODAL_SENDURL) new SendURLDlg(url,m_xPos,m_yPos);
		else if(type == Global.MODAL_SENDSESSION) new SessionShareDlg(url,m_xPos,m_yPos);
		else if(type == Global.MODAL_OPENURL); // no dialog is opened for this type
		else if(type == Global.MODAL_REPORTPAGE) new SessionShareDlg(url,m_xPos,m_yPos, 360, 450);
		else if(type == Global.MODAL_FAVORITE) new AdditionalFunctionDlg(Global.MODAL_FAVORITE,m_xPos,m_yPos);
		else if(type == Global.MODAL_SYSTEMINFO) new AdditionalFunctionDlg(Global.MODAL_SYSTEMINFO,m_xPos,m_yPos);
		else if(type == Global.MODAL_PROCESSINFO) new AdditionalFunctionDlg(Global.MODAL_PROCESSINFO,m_xPos,m_yPos);
	}
}

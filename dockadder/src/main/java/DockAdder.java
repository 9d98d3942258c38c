/*
 * Checks whether the user's Dock preferences plist mentions RemoteCall5.0.app and, if not, runs
 * the bundled dockadd.sh script.
 */
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class DockAdder {
	public static void main(String[] aArgs) throws IOException{
		boolean isInDock = false;
		
	     BufferedInputStream in = null; 
	     try {
			String dockListFilePath = System.getProperty("user.home") + "/Library/Preferences/com.apple.dock.plist";
	        StringBuffer buff = new StringBuffer();
	    	//一旦ストリームを全て読み出す必要があるため
	        in = new BufferedInputStream(new FileInputStream(dockListFilePath));
	        int s=0;
	        while( (s=in.read()) != -1 ){
	        	buff.append((char)s);
	       }
	        //RemoteCall5がdockListにあるか否か
	         isInDock = buff.indexOf("RemoteCall5.0.app") == -1 ? false : true;
	    } catch (IOException e) {
	    	// If reading fails, isInDock stays false, so the script still runs.
	    	e.printStackTrace();
	    }
	    finally {
	      if ( in != null ){
	        in.close();
	      }
	    }
		
		//dock内にRCがないとき
		if(!isInDock) {
			// The script path is built from user.dir, so it is found only when launched from the
			// folder holding DockAdder.app.
			Runtime.getRuntime().exec(System.getProperty("user.dir") + "/DockAdder.app/Contents/Resources/dockadd.sh");
		}
	}
	
}

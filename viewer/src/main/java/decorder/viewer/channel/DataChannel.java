/*
 * Runs the receive side of one connection on its own thread. run reads one IndexedValueMessage
 * header at a time and, except for heartbeats, lets receivePacket read the announced body and call
 * back into onMessage. onMessage routes each index and type pair to the main frame, the screen
 * viewer, the clipboard or the SendAction, reached through AppContext. A KeepAliveThread shares
 * the running flag and lastSentTime with this channel and sends a nop after a minute without
 * sending. Clipboard data arrives as a begin message, data chunks and an end message, assembled in
 * clipboardBuffer and clipboardOffset across calls.
 */
package decorder.viewer.channel;

import control.DeflaterEx;

import decorder.clipboard.ClipboardInfo;
import decorder.scapDec.JScreenViewer;

import app.AppContext;
import ui.BackgroundImage;
import ui.action.SendAction;

public final class DataChannel extends ChannelBase implements Runnable {
   private DeflaterEx deflater = new DeflaterEx(java.util.zip.Deflater.DEFAULT_COMPRESSION, true);
   /**
    * Shared with KeepAliveThread; clearing it lets both loops stop at their next check.
    */
   public boolean running = false;
   private Thread    worker = null;
   private SendAction sendAction = null;
   /**
    * Write position inside clipboardBuffer for the transfer in progress.
    */
   private int clipboardOffset = 0;
   private byte[]      clipboardBuffer = null;
   /**
    * False until the first clipboard info message (index 215, type 1) arrives; that first message
    * only sets this flag.
    */
   private boolean     clipboardReady = false;

   /**
    * Interrupts any previous worker, then starts a new worker and a new keep-alive thread.
    * Resetting lastSentTime first keeps the keep-alive thread from sending a nop at once.
    */
   public final void start() {
      if (this.worker != null) {
         this.running = false;
         this.worker.interrupt();
      }
      this.running = true;
      this.lastSentTime = System.currentTimeMillis();
      this.worker = new Thread(this);
      this.worker.start();
      new KeepAliveThread(this).start();
   }

   private void startKeepAlive(){
      new KeepAliveThread(this).start();
   }

   /**
    * Takes the same steps as shutdown.
    */
   private void stopChannel(){
       this.deflater.end();
       this.running = false;
	      if (this.worker != null) {
	         this.worker.interrupt();
	         this.worker = null;
	      }
   }
   public final void run() {
      try {
         // One header object is reused, and each receive overwrites its fields.
         IndexedValueMessage header = new IndexedValueMessage();

         while(this.running) {
            if (Thread.currentThread().isInterrupted()) {
               return;
            }

            if (!this.receive(header)) {
               // the connection ended: lost, unless shutdown() ended it
               if (this.running) {
                  handleSessionError();
               }
               return;
            }
            // Every index except 201 goes to receivePacket, unknown ones included. This consumes
            // the announced body, so the next header read starts at a frame boundary instead of
            // inside leftover body bytes.
            switch (header.index) {
            case 200:
               System.out.println("rcpChannel");
               this.receivePacket(header);               
               break;
            case 201:
               System.out.println("rcpChannelNop");
               // A heartbeat carries a single byte, which pollHeartbeat reads and answers itself,
               // rather than a header-announced body.
               this.pollHeartbeat();
               break;
            case 202:
               System.out.println("rcpKeyMouseCtrl");
               this.receivePacket(header);           
               break;
            case 204:
               System.out.println("rcpDraw");
               this.receivePacket(header);               
               break;
            case 205:
               System.out.println("rcpMonitors");
               this.receivePacket(header);                
               break;
            case 206:
               System.out.println("rcpFavorite");
               this.receivePacket(header);               
               break;
            case 207:
               System.out.println("rcpSysInfo");
               this.receivePacket(header);               
               break;
            case 208:
               System.out.println("rcpProcess");
               this.receivePacket(header);               
               break;
            case 209:
               System.out.println("rcpSFTP");
               this.receivePacket(header);               
               break;
            case 210:
               System.out.println("rcpDragDropFTP");
               this.receivePacket(header);               
               break;
            case 212:
               System.out.println("rcpRebootConnect");
               this.receivePacket(header);               
               break;
            case 213:
               System.out.println("rcpSessionShare");
               this.receivePacket(header);               
               break;
            case 215:
               System.out.println("rcpClipboard");
               this.receivePacket(header);               
               break;
            case 218:
               System.out.println("rcpAnotherAccountReConnect");
               this.receivePacket(header);               
               break;
            case 219:
               System.out.println("rcpRVScreenShow");               
               this.receivePacket(header);
               break;
            case 220:
               System.out.println("rcpRemoteInfo");
               this.receivePacket(header);               
               break;
            case 221:
               System.out.println("rcpChat");
               this.receivePacket(header);               
               break;
            case 222:
               System.out.println("rcpScreenCtrl");
               this.receivePacket(header);               
               break;
            case 223:
               System.out.println("rcpResolution");
               this.receivePacket(header);               
               break;
            case 226:
               System.out.println("rcpSessionState");               
               this.receivePacket(header);
               break;
            default:
                System.out.println("data channel defaul case : "+header.index);                  
                this.receivePacket(header);
                break;
            }
         }
      } catch (Exception e) {
         // Any exception in the loop, a parse failure included, ends the worker and is reported as
         // a session error.
         e.printStackTrace();
         handleSessionError();
      }

   }

   /**
    * Reports a lost data channel to the main frame only when the launch mode is neither "1" nor
    * "2"; in those two modes it does nothing. The main frame must be a BackgroundImage, or the
    * cast fails.
    */
   static void handleSessionError(){
	      String state;
	        if (!"1".equals(state = AppContext.getInstance().getLaunchMode()) && !"2".equals(state)) {
	        	System.out.println("---------------------- DataChannel exceptionProc -------------------");
	      	      ((BackgroundImage)AppContext.getInstance().getMainFrame()).exceptionSessionDataChannel();

	        }
   }

   @Override
   public final void onMessage(int nIndex, DataMessage stMessage) {
	       BackgroundImage frame = (BackgroundImage) AppContext.getInstance().getMainFrame();
		   switch(nIndex) {
           case 200: {
               switch (stMessage.type) {
                   case 0:
                       // A payload whose first byte is 2 asks this side to open the FTP channel;
                       // setSendAction must have been called first.
                       if (stMessage.payload != null && stMessage.payload[0] == 2) {
                    	   sendAction.OpenFTPChannel(false, null);
                       }

                       return;
                   case 7:
                       System.out.println("rcpChannelConnectFail");
                       return;
                   case 8:
                       System.out.println("rcpChannelClose");
                       BackgroundImage frame2 = (BackgroundImage) AppContext.getInstance().getMainFrame();
                       // In launch modes "1" and "2" the session is kept and the viewer is only
                       // marked closed; in other modes the session is disconnected.
                       if (!"1".equals(AppContext.getInstance().getLaunchMode()) && !"2".equals(AppContext.getInstance().getLaunchMode())) {
                           frame2.disconnectSession();
                       }
                       else {
                     	  frame2.getBodyPanel().getScreenViewer().channelClosed = true;
                       }

                       return;
               }
           }
           break;
           case 202: {
               switch (stMessage.type) {
                   case 1:
                       if (stMessage.payload != null)
                           sendAction.m_nKeyMouseControlState = stMessage.payload[0] & 0xFF;
                       return;
               }
           }
           break;
           case 204: {
               switch (stMessage.type) {
                   case 30:
                       System.out.println("rcpDrawInteractiveStart");
                       frame.getBodyPanel().getUpperPanel().cmdForceCrossDrawStart();
                       return;
                   case 31:
                       System.out.println("rcpDrawInteractiveEnd");
                       frame.getBodyPanel().getUpperPanel().cmdForceCrossDrawEnd();
                       return;
               }
           }
           break;
           case 205: {
               switch (stMessage.type) {
                   case 1:
                       System.out.println("rcpMonitorsInfoResponse");
                       ((BackgroundImage) AppContext.getInstance().getMainFrame()).getBodyPanel().getScreenViewer().setMonitorsInfo(stMessage.payload);
                       return;
               }
           }
           break;
           case 206: {
               switch (stMessage.type) {
                   case 101:
                       System.out.println("rcpFavoriteCPList");
                       ((BackgroundImage) AppContext.getInstance().getMainFrame()).getBodyPanel().getScreenViewer().setFavoriteList(stMessage.payload, stMessage.length);
                       return;
               }
           }
           break;
           case 207: {
               switch (stMessage.type) {
                   case 3:
                       System.out.println("rcpSystemInfo");
                       ((BackgroundImage) AppContext.getInstance().getMainFrame()).getBodyPanel().getScreenViewer().setSystemInfo(stMessage.payload, stMessage.length);
                       return;
               }
           }
           break;
           case 208: {
               switch (stMessage.type) {
                   case 1:
                       System.out.println("rcpProcessList");
                       ((BackgroundImage) AppContext.getInstance().getMainFrame()).getBodyPanel().getScreenViewer().setProcessList(stMessage.payload);
                       return;
               }
           }
           break;
           case 212: {
               // Types 1 and 7 confirm a reboot reconnect and request it with mode "1" and code 3
               // or, for safe mode, code 6; rejections and failures are only logged.
               switch (stMessage.type) {
                   case 1:
                       System.out.println("rcpRebootConnectConfirm");
                       ((BackgroundImage) AppContext.getInstance().getMainFrame()).getBodyPanel().getScreenViewer().requestReconnect("1", 212, 3);
                       return;
                   case 2:
                       System.out.println("rcpRebootConnectReject");
                       return;
                   case 4:
                       System.out.println("rcpRebootConnectFail");
                       return;
                   case 7:
                       System.out.println("rcpRebootSafemodeConnectConfirm");
                       ((BackgroundImage) AppContext.getInstance().getMainFrame()).getBodyPanel().getScreenViewer().requestReconnect("1", 212, 6);
                       return;
                   case 8:
                       System.out.println("rcpRebootSafemodeConnectReject");
                       return;
                   case 9:
                       System.out.println("rcpRebootSafemodeConnectFail");
                       return;
               }

           }
           break;
           // Drag-and-drop transfers are only logged with their length here.
           case 210:
               System.out.println("channelConstants.rcpDragDropFTP");
               System.out.println("data size : " + stMessage.length);
               return;
           case 218: {
               // A confirm requests a reconnect with mode "2" and code 3, a reject tells the
               // viewer, and a failure is only logged.
               switch (stMessage.type) {
                   case 1:
                       System.out.println("rcpReConnectConfirm");
                       ((BackgroundImage) AppContext.getInstance().getMainFrame()).getBodyPanel().getScreenViewer().requestReconnect("2", 218, 3);
                       return;
                   case 2:
                       System.out.println("rcpReConnectReject");
                       ((BackgroundImage) AppContext.getInstance().getMainFrame()).getBodyPanel().getScreenViewer().onReconnectRejected();
                       return;
                   case 4:
                       System.out.println("rcpReConnectFail");
                       return;
               }

           }
           break;
           case 213: {
        	   BackgroundImage frame2;
               frame2 = (BackgroundImage) AppContext.getInstance().getMainFrame();
               // Type 1 starts session sharing in the viewer and type 2 tells the frame it was
               // rejected; other types are ignored.
               if (stMessage.type == 0x01) {
                  frame2.getBodyPanel().getScreenViewer().startSessionShare();
               }
               else if (stMessage.type == 0x02) {
                  frame2.rejectSessionShare();
               }
           }
           break;
           case 215: {
               // The expected order is type 3 (size and format), then type 2 chunks, then type 4.
               // Every branch returns, so control never reaches case 220.
               switch (stMessage.type) {
                   case 1:
                       System.out.println("rcpClipboardDataInfo : clipboard_type : " + (stMessage.payload != null ? stMessage.payload[0] : -1));
                       // The first info message only sets clipboardReady; later ones are forwarded
                       // to the clipboard.
                       if(stMessage.payload != null && clipboardReady == true){
                     	  AppContext.getInstance().getClipboard().setClipboardInfo(stMessage.payload);
                       }
                       clipboardReady = true;
                       return;
                   case 2:
                       System.out.println("rcpClipboardData");

                       // A chunk that arrives with no buffer allocated, that is without an earlier
                       // begin message with a positive size, is dropped.
                       if(clipboardBuffer != null && clipboardBuffer.length > 0){
	                       	byte[] decoded = AppContext.getInstance().getClipboard().decodeData(stMessage.payload);
	                       	// A chunk is appended only if it fits in the space left. Example:
	                       	// dataSize 100 and offset 60 leave 40 bytes, so a 30-byte chunk moves
	                       	// the offset to 90 and a 50-byte chunk is dropped.
	                       	if (decoded != null && clipboardOffset >= 0 && decoded.length <= clipboardBuffer.length - clipboardOffset) {
	                       		System.arraycopy(decoded, 0, clipboardBuffer, clipboardOffset, decoded.length);
	                       		clipboardOffset += decoded.length;
	                       	} else {
	                       		System.out.println("rcpClipboardData : data exceeds announced size");
	                       	}
                       }
                       return;
                   case 3:
                       System.out.println("rcpClipboardDataBegin");
                       if(stMessage.length > 0) {
                     	   ClipboardInfo clipboardData = new ClipboardInfo();
                     	   clipboardData.read(stMessage.payload,0);
                     	   AppContext.getInstance().getClipboard().setClipboardFormat(clipboardData.format);
                     	   clipboardOffset = 0;
                     	   // With a dataSize of 0 or less no buffer is allocated, so chunks are
                     	   // dropped and the end message passes whatever clipboardBuffer holds
                     	   // then, which is null after a completed transfer.
                     	   if(clipboardData.dataSize > 0){
                     		   clipboardBuffer = new byte[clipboardData.dataSize];
                     	   }
                       }
                       return;
                   case 4:
                       System.out.println("rcpClipboardDataEnd");
                       // Hands over the whole buffer even if fewer bytes arrived than were
                       // announced; the unfilled tail stays zero.
                       AppContext.getInstance().getClipboard().setContents(clipboardBuffer);
                       clipboardBuffer = null;
                       clipboardOffset = 0;
                       AppContext.getInstance().getClipboard().processLoop();
                       return;
                   default:
                	   System.out.println("clipboard : default");
                       return;
               }
           }
           case 220: {
               BackgroundImage frame2 = (BackgroundImage) AppContext.getInstance().getMainFrame();
               // On the first remote info after a launch in mode "1" or "2", the viewer is marked
               // reconnected and the mode is set to "0". Later closures and errors then take the
               // ordinary path in onMessage and handleSessionError.
               if ("1".equals(AppContext.getInstance().getLaunchMode()) || "2".equals(AppContext.getInstance().getLaunchMode())) {
                   frame2.getBodyPanel().getScreenViewer().reconnected = true;
                   AppContext.getInstance().setLaunchMode("0");
               }
               frame2.getBodyPanel().getScreenViewer().setRemoteInfo(stMessage.payload);
               frame2.getBodyPanel().getScreenViewer().setState(1);
               frame2.getBodyPanel().getScreenViewer().refresh();
               return;
           }
           case 221:
               frame.getBodyPanel().getScreenViewer().openChat();
               return;
           case 222: {
               // Types 0 and 1 suspend and resume screen updates; other types are ignored.
               switch (stMessage.type) {
                   case 0:
                       System.out.println("rcpScreenSuspend");
                       frame.getBodyPanel().getScreenViewer().screenControl.setSuspended(true);
                       return;
                   case 1:
                       System.out.println("rcpScreenResume");
                       frame.getBodyPanel().getScreenViewer().screenControl.setSuspended(false);
                       return;
               }
           }
           break;
           case 223: {
               BackgroundImage frame2 = (BackgroundImage) AppContext.getInstance().getMainFrame();
               // Type 0 stores the current resolution through a static JScreenViewer method, and
               // type 1 passes the available modes to this viewer.
               switch (stMessage.type) {
                   case 0:
                       System.out.println("rcpResolutionCurrentMode");
                       frame2.getBodyPanel().getScreenViewer();
                       JScreenViewer.setCurrentResolution(stMessage.payload);
                       return;
                   case 1:
                       System.out.println("rcpResolutionEnumMode");
                       frame2.getBodyPanel().getScreenViewer().setResolutionModes(stMessage.payload);
                       return;
               }
           }
           break;
           default:
               System.out.println("Data channel : default");
       }

   }

   private static void idle() {}
  
    /**
     * Clears running before interrupting, so run treats the resulting read failure as a requested
     * stop and not as a lost session. The keep-alive thread stops at its next 3-second check.
     */
    public final void shutdown() {
      this.deflater.end();
      this.running = false;
      if (this.worker != null) {
         this.worker.interrupt();
         this.worker = null;
      }
   }
   public final void setSendAction(SendAction sndAct){
	   sendAction = sndAct;
   }

   // Sends a nop request when nothing has been sent for a minute.
   static final class KeepAliveThread extends Thread {
      /**
       * The channel whose running flag and lastSentTime are polled.
       */
      private DataChannel owner;

      KeepAliveThread(DataChannel channel) {
         super();
         this.owner = channel;
      }

      @Override
      public final void run() {
         try {
            // Checks every 3 seconds, so a nop goes out just over 60 seconds, and at most about 63
            // seconds, after the last send. The loop ends within 3 seconds of running turning
            // false.
            while(this.owner.running) {
               sleep(3000L);
               if (60000L < System.currentTimeMillis() - this.owner.lastSentTime) {
            	   this.owner.sendNop(0);
            	   System.out.println("send rcpNopRequest");
            	   this.owner.lastSentTime = System.currentTimeMillis();
               }
            }
         } catch (Exception e) {
            // Any exception, an interrupt during sleep included, is reported as a session error
            // and ends this thread.
            handleSessionError();
         }
      }
   }
}

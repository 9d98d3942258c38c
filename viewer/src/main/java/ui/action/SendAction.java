/*
 * Turns AWT mouse and keyboard events into pointer and key payloads sent over a DataChannel, and
 * builds framed packets for the decoder. The bit field m_nKeyMouseControlState gates all input
 * forwarding: EnableKeyMouseControl changes it, and the send methods check it before sending
 * anything. Key events are first mapped from Java key codes to keysym-style values. Modifier
 * changes are then sent as separate key events, tracked in oldModifiers, before the key itself
 * goes out through __writeKeyEvent. The setters must attach the decoder, viewer and channels
 * first; pointerEvent, keyEvent and sendBuf are reused, so each send overwrites the previous
 * contents.
 */
package ui.action;

import app.AppContext;
import control.Converter;

import decorder.scapDec.DecoderBase;
import decorder.viewer.ScapViewer;
import decorder.viewer.channel.PointMessage;
import decorder.viewer.channel.FileTransferChannel;
import decorder.viewer.channel.DataChannel;
import decorder.viewer.channel.ExtendedHeader;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;

public class SendAction {
    
    /**
     * These match the bit values that InputEvent.getModifiers() reports for Shift (1), Ctrl (2),
     * Meta (4) and Alt (8).
     */
    static final int CTRL_MASK = 2;
    static final int SHIFT_MASK = 1;
    static final int META_MASK = 4;
    static final int ALT_MASK = 8;

    /**
     * Pointer button bits; the wheel reuses buttons 4 and 5, so one scroll step is a press and
     * release of one of those buttons.
     */
    static final int rfbButton1Mask = 1;
    static final int rfbButton2Mask = 2;
    static final int rfbButton3Mask = 4;
    static final int rfbButton4Mask = 8;
    static final int rfbButton5Mask = 16;
    static final int rfbWheelUpMask = rfbButton4Mask;
    static final int rfbWheelDownMask = rfbButton5Mask;
    static final int rfbWheelMask = (rfbWheelDownMask | rfbWheelUpMask); 
    
    /**
     * Persists between calls, so moves after a press still carry the pressed button bit until the
     * release clears it.
     */
    int buttonMask = 0;  

    byte[] eventBuf = new byte[72];
    /**
     * SendPacket writes 10 + datalen bytes here, so datalen must be at most 1014 to fit.
     */
    byte[] sendBuf = new byte[1024];

    // Control 객체 참조
    public DecoderBase decoder;
    public ScapViewer m_scap;
    public DataChannel m_dataChannel ;
    public FileTransferChannel m_ftpChannel ;
    private PointMessage pointerEvent = new PointMessage();
    private ExtendedHeader keyEvent = new ExtendedHeader();
    /**
     * Set by the press of one of the doubled keys and cleared by its release; SendKeyEvent uses it
     * to detect a release with no press before it.
     */
    boolean brokenKeyPressed = false;

    // bit 1: keyboard control, bit 2: mouse control, bit 4: control switched off
    public int m_nKeyMouseControlState = 0;

    /**
     * Last modifier set already sent to the remote side; __writeModifierKeyEvents sends only the
     * bits that differ from it.
     */
    int oldModifiers = 0;

    private Toolkit m_toolkit = null;
    
    
    public SendAction()
    {
    	m_toolkit = Toolkit.getDefaultToolkit();	
    }
    
    /**
     * The button state is updated before the connection check, so a press while disconnected is
     * still remembered for later moves.
     */
    public void SendMouseEvent(MouseEvent evt, int sx, int sy) {
		int modifiers = evt.getModifiers();

		// Multi-button events may be delivered as normal 1-button events
		// with ALT/META down, so the button is taken from the modifiers.
		if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
			if ((modifiers & META_MASK) != 0) {
			    buttonMask = rfbButton3Mask;
			} else if ((modifiers & ALT_MASK) != 0) {
			    buttonMask = rfbButton2Mask;
			} else {
			    buttonMask = rfbButton1Mask;
			}
		}     		
		else if (evt.getID() == MouseEvent.MOUSE_RELEASED) {
		    buttonMask = 0;
		}
		
		
		// Negative coordinates are clamped to zero; there is no upper bound before the cast to
		// short.
		int newXX = sx;
		int newYY = sy;
		
		if(sx<0){
		    newXX = 0;
		}
		
		if(sy<0){
		    newYY = 0;
		}
		if (m_dataChannel == null || !m_dataChannel.isConnected()) {
		    return;
		}
		
		
		// Pointer events go out only when bit 2 (mouse control) is set and bit 4 (switched off) is
		// clear.
		if (((m_nKeyMouseControlState & 2) == 2) && ((m_nKeyMouseControlState & 4) != 4)) {
	
			// Handle wheel rolls as if they were a separate kinds of buttons
			if (evt instanceof MouseWheelEvent) {
			    MouseWheelEvent mwe = (MouseWheelEvent)evt;
			    int wheelRotation = mwe.getWheelRotation();
			   
			    int flags = 0;
			    // Each wheel notch sends a press carrying the wheel bit and then a release without
			    // it; for example, a rotation of 2 produces four payloads. The release reuses the
			    // x and y set just before it.
			    for (; wheelRotation > 0; wheelRotation--) {
				flags = buttonMask | rfbWheelDownMask;
				pointerEvent.button = flags;
				pointerEvent.x = (short)newXX;
				pointerEvent.y = (short)newYY;
				m_dataChannel.sendPayload(202, 21, pointerEvent, 5);
				
				flags = buttonMask & ~rfbWheelDownMask;
    			pointerEvent.button = flags;
				m_dataChannel.sendPayload(202, 21, pointerEvent, 5);
			    }
			    for (; wheelRotation < 0; wheelRotation++) {
				flags = buttonMask | rfbWheelUpMask;
				pointerEvent.button = flags;
				pointerEvent.x = (short)newXX;
				pointerEvent.y =  (short)newYY;
				m_dataChannel.sendPayload(202, 21, pointerEvent, 5);
				
				flags = buttonMask & ~rfbWheelUpMask;
				pointerEvent.button = flags;
				m_dataChannel.sendPayload(202, 21, pointerEvent, 5);
			    }
			} else {
	
			    
			    // Ordinary moves, drags, presses and releases send the current buttonMask at the
			    // clamped position.
			    pointerEvent.button = buttonMask;
			    pointerEvent.x = (short)newXX;
			    pointerEvent.y = (short)newYY;
			    m_dataChannel.sendPayload(202, 21, pointerEvent, 5);
			}  
		}
    }
    
    /**
     * When languageType is 1 this taps the Hangul key through writeWindowSystemKey. Otherwise it
     * holds 0xffe7, the same code used for Meta, around a space tap.
     */
    public void clickLanguageKey() {
		if(!isMouseKeyboardControl()) return;
		if(AppContext.languageType == 1){
		    writeWindowSystemKey(KEY_HANGULE, true,0);//Hangule
		    writeWindowSystemKey(KEY_HANGULE, false,0);
		}else{
		    __writeKeyEvent(0xffe7, true, 0);		
		    __writeKeyEvent(KeyEvent.VK_SPACE, true, 0);
		    __writeKeyEvent(KeyEvent.VK_SPACE, false, 0);
		    __writeKeyEvent(0xffe7, false, 0);
		}
    }
    
    
    public void SendMouseEvent(MouseEvent evt) {

    	SendMouseEvent(evt, evt.getX(), evt.getY());
 
    }

    /**
     * True only when bit 1 (keyboard) is set and bit 4 is clear; bit 2 is not consulted.
     */
    public boolean isMouseKeyboardControl()
    {
		boolean ret = true;
		
		if( ( (m_nKeyMouseControlState & 1) == 1) == false ||
			( (m_nKeyMouseControlState & 4) == 4) )
			ret = false;
		
		return ret;
    }

    // Handle a key press or release for a character.  Since the keysym
    // values for ISO 8859-1 (Latin 1) match the Unicode values, we can do
    // this very straightforwardly.
    public void SendKeyEvent(KeyEvent evt) {
    	
    	if( (m_dataChannel != null) && m_dataChannel.isConnected()  == true ) {
    		
			if (((m_nKeyMouseControlState & 1) == 1) && ((m_nKeyMouseControlState & 4) != 4)) {
				    int keyCode = evt.getKeyCode();
				    char keyChar = evt.getKeyChar();
				    // A char of 0 is treated the same as CHAR_UNDEFINED, so the modifier-only
				    // filter below also catches it.
				    if( keyChar == 0 )
				    	keyChar = KeyEvent.CHAR_UNDEFINED;
				    // Modifier keys alone are not sent; they go out with the next key
				    if (keyChar == KeyEvent.CHAR_UNDEFINED && (keyCode == KeyEvent.VK_CONTROL || keyCode == KeyEvent.VK_SHIFT
				    		|| keyCode == KeyEvent.VK_META || keyCode == KeyEvent.VK_ALT))
				    	return;

				    // Anything other than KEY_PRESSED, including KEY_TYPED, is sent as a key-up.
				    boolean down = (evt.getID() == KeyEvent.KEY_PRESSED);

				    // The modifiers must equal Ctrl alone, so Ctrl+Shift+B does not match. The
				    // press toggles the language and the release is swallowed.
				    if (evt.getModifiers() == CTRL_MASK && keyCode == KeyEvent.VK_B) { //korean language shortcut
				    	
					if(down == true) clickLanguageKey();
					return ;
				    }

				    // Action keys are rewritten to keysym values; any action key not listed is
				    // dropped.
				    if (evt.isActionKey())
				    {
							switch (keyCode)
							{
								case KeyEvent.VK_CAPS_LOCK: keyCode = 0xffe5; break;
								case KeyEvent.VK_PAGE_UP: keyCode = 0xff55; break;
								case KeyEvent.VK_PAGE_DOWN: keyCode = 0xff56; break;								
								case KeyEvent.VK_END: keyCode = 0xff57; break;
								case KeyEvent.VK_HOME: keyCode = 0xff50; break;
								case KeyEvent.VK_LEFT: keyCode = 0xff51; break;
								case KeyEvent.VK_UP: keyCode = 0xff52; break;
								case KeyEvent.VK_RIGHT: keyCode = 0xff53; break;
								case KeyEvent.VK_DOWN: keyCode = 0xff54; break;
								case KeyEvent.VK_F1: keyCode = 0xffbe; break;
								case KeyEvent.VK_F2: keyCode = 0xffbf; break;
								case KeyEvent.VK_F3: keyCode = 0xffc0; break;
								case KeyEvent.VK_F4: keyCode = 0xffc1; break;
								case KeyEvent.VK_F5: keyCode = 0xffc2; break;
								case KeyEvent.VK_F6: keyCode = 0xffc3; break;
								case KeyEvent.VK_F7: keyCode = 0xffc4; break;
								case KeyEvent.VK_F8: keyCode = 0xffc5; break;
								case KeyEvent.VK_F9: keyCode = 0xffc6; break;
								case KeyEvent.VK_F10: keyCode = 0xffc7; break;
								case KeyEvent.VK_F11: keyCode = 0xffc8; break;
								case KeyEvent.VK_F12: keyCode = 0xffc9; break;
								case KeyEvent.VK_NUM_LOCK: keyCode = 0xff7f; break;
								case KeyEvent.VK_INSERT: keyCode = 0xff63; break;
								case KeyEvent.VK_WINDOWS: keyCode = 0x5b; break;
								default: return;
							}
				    } else if (keyCode < 0x20) {
							// Windows sends us a bit mangled extended keys so we'll try fix up for now
							// (with Ctrl too: the modifier goes as its own key)
					    	switch (keyCode) {
					    		case KeyEvent.VK_BACK_SPACE: keyCode = 0xff08; break;
					    		case KeyEvent.VK_TAB: keyCode = KEY_TAB; break;
					    		case KeyEvent.VK_ENTER: keyCode = 0xff0d; break;
					    		case KeyEvent.VK_CLEAR: keyCode = 0xff0b; break;
					    		case KeyEvent.VK_ESCAPE: keyCode = 0xff1b; break;
					    		default:
					    			// Fix control characters ie Ctrl A .. Ctrl Z
					    			if (evt.isControlDown()) {
					    				// Adds 96 to map a low control code to a lowercase letter,
					    				// for example 0x01 becomes 0x61.
					    				keyCode = keyCode + 96;
					    			}
					    	}
				    } else if (keyCode == KeyEvent.VK_DELETE) {
				    	keyCode = 0xffff; // DEL
				    } else if (keyCode <= 0xff) {
					// Plain Latin-1
				    } else if (keyCode < 0xff00 || keyCode > 0xffff) {
					// Outside the X11 keysym range; only currency symbols pass

				    	if ( keyCode>= 0x20a0 && keyCode <= 0x20af )
				    	{
				    		
				    	}
				    	else
				    		return;
					
				    }  
				    // These keys may arrive as a doubled pair of events;
				    // only the first occurrence is passed on
				    if (keyCode == 0xe5 || keyCode == 0xc5 || keyCode == 0xe4
				    		|| keyCode == 0xc4 || keyCode == 0xf6 || keyCode == 0xd6
				    		|| keyCode == 0xa7 || keyCode == 0xbd || keyCode == 0xa3 )
				    {
				    	// A press only sets the flag and still goes out below. A release with no
				    	// press before it first sends modifiers and a synthesized press, so the
				    	// remote side sees a full press and release.
				    	if (down)
				    		{
				    			brokenKeyPressed = true;
				    			
				    		}
				    	
						if (!down && !brokenKeyPressed) {
							__writeModifierKeyEvents(evt.getModifiers());
							__writeKeyEvent(keyCode,true, 0);
						}
						
						if (!down)
							brokenKeyPressed = false;

				    }
	
				    // Bit 1 reports Caps Lock as on, bit 8 reports Shift as held; both travel in
				    // the event's count field.
				    int key = keyCode;
				    int SpecialKeyState = 0;
				    if(m_toolkit == null) {
				    	
				    } else if (m_toolkit.getLockingKeyState(KeyEvent.VK_CAPS_LOCK)) {
				    	SpecialKeyState = SpecialKeyState | 1; // caps lock
				    }
	
				    if (evt.isShiftDown())
					SpecialKeyState = SpecialKeyState | 8; // shift
	
	
				    // Fake modifiers as separate keys.  This works best with apps
				    // that use the XKB extension.  Apps that do not use XKB seem
				    // to ignore the fake modifiers quite often.
				    __writeModifierKeyEvents(evt.getModifiers());
				    
				    // After a release, modifiers are reset to none, so every modifier still marked
				    // down in oldModifiers gets its own up event.
				    __writeKeyEvent(key, down, SpecialKeyState);
				    if (!down) {
					
					__writeModifierKeyEvents(0);
					
				    }
				    
			}  
    	}
		
    }
    
    /**
     * Prints several KeyEvent constants to standard output; it touches no instance state.
     */
    public static void main(String[] args)
    {        
    	System.out.println("key c value : " + KeyEvent.VK_A );
    	System.out.println("key c VK_ENTER : " + KeyEvent.VK_ENTER );
    	System.out.println("key c VK_ENTER : " + KeyEvent.VK_BACK_SLASH );
    	System.out.println("key c VK_ENTER : " + KeyEvent.VK_EQUALS );
    	System.out.println("key c VK_ENTER : " + KeyEvent.VK_BACK_QUOTE );
    	System.out.println("key c VK_ENTER : " + KeyEvent.VK_QUOTE );
    	System.out.println("key c VK_ENTER : " + 65312 );
    }
    
  
   /**
    * Keysym-style codes; KEY_ALT_L is also what __writeModifierKeyEvents sends for Alt.
    */
   final int KEY_HANGULE = 0xFFEB; //65515
   final int KEY_LWIN = 0xFFEC; //65516
   final int KEY_RWIN = 0xFFED; //65517
   final int KEY_HANJA = 0xFFF0; //65520
   final int KEY_ALT_L = 0xFFE9; //65513
   final int KEY_TAB = 0xFF09; 
   final int KEY_F4 = 0xFF94; 
   /**
    * Last sent state of KEY_LWIN and KEY_ALT_L, used to drop a repeated press or release of the
    * same key.
    */
   private boolean m_keyflag_win = false;
   private boolean m_keyflag_alt = false;
   /**
    * Sends only when bit 1 is set and bit 4 is clear. For example, a second KEY_LWIN press while
    * m_keyflag_win is true returns without sending anything.
    */
   public  void writeWindowSystemKey(int code, boolean down,int specialKey) {    
    
    if (((m_nKeyMouseControlState & 1) == 1) && ((m_nKeyMouseControlState & 4) != 4)) {
		
	    if(code == KEY_LWIN && down == m_keyflag_win){
		return;
	    }
	    
	    if(code == KEY_ALT_L && down == m_keyflag_alt){
		return;
	    }
	    
	    if(code == KEY_LWIN && down){
		m_keyflag_win = true;
	    }
	    else if(code == KEY_LWIN  && down == false){
		m_keyflag_win = false;
	    }
	    
	    
	    if(code == KEY_ALT_L && down){
		m_keyflag_alt = true;
	    }
	    else if(code == KEY_ALT_L  && down == false){
		m_keyflag_alt = false;
	    }
    	
		// Key payload: type 1 means press and 0 means release, value holds the code and count
		// holds the special-state bits; key events use subcommand 20, pointer events 21.
		keyEvent.type = (byte) (down ? 1 : 0);
		keyEvent.value = code;
		keyEvent.count = (short)specialKey;
		m_dataChannel.sendPayload(202, 20, keyEvent, keyEvent.size());
    }
   }
    /**
     * Numpad and operator codes are shifted to ASCII: VK_NUMPAD0 (0x60) minus 0x30 gives '0',
     * VK_SUBTRACT (0x6D) minus 0x40 gives '-', and VK_MULTIPLY (0x6A) gives '*' with the Shift bit
     * added.
     */
    private void __writeKeyEvent(int key, boolean down, int specialKeyState) {
		if (m_dataChannel == null) return;
	
			if (key >= KeyEvent.VK_NUMPAD0 && key <= KeyEvent.VK_NUMPAD9) {
			    key = key - 0x30;
			} else if (key == KeyEvent.VK_SUBTRACT || key == KeyEvent.VK_DIVIDE || key == KeyEvent.VK_DECIMAL) {
			    key = key - 0x40;
			} else if (key == KeyEvent.VK_MULTIPLY || key == KeyEvent.VK_ADD) {
			    key = key - 0x40;
			    specialKeyState |= 8; // shift
			} else if (key == KeyEvent.VK_BACK_QUOTE) {
			    key = 0x60;
			}
	
		// VK_QUOTE (0xDE) is sent as the ASCII apostrophe 0x27.
		if (key == KeyEvent.VK_QUOTE) {
		    key = 0x27;
		}

		keyEvent.type = (byte) (down ? 1 : 0);
		keyEvent.value = key;
		keyEvent.count = (short)specialKeyState;
		m_dataChannel.sendPayload(202, 20, keyEvent, keyEvent.size());
    }

    /**
     * Sends an up or down event only for modifier bits that changed, in the order Ctrl, Shift,
     * Meta, Alt, then records the new set.
     */
    private void __writeModifierKeyEvents(int newModifiers) {
		if ((newModifiers & CTRL_MASK) != (oldModifiers & CTRL_MASK)) {
		    __writeKeyEvent(0xffe3, (newModifiers & CTRL_MASK) != 0, 0);
		}
		if ((newModifiers & SHIFT_MASK) != (oldModifiers & SHIFT_MASK)) {
		    __writeKeyEvent(0xffe1, (newModifiers & SHIFT_MASK) != 0, 0);
		}
		if ((newModifiers & META_MASK) != (oldModifiers & META_MASK)) {
			__writeKeyEvent(0xffe7, (newModifiers & META_MASK) != 0, 0);
		}
		if ((newModifiers & ALT_MASK) != (oldModifiers & ALT_MASK)) {
			__writeKeyEvent(KEY_ALT_L, (newModifiers & ALT_MASK) != 0, 0);
		}
		
		oldModifiers = newModifiers;
    }

    private void __TraceKeyEvents(int newModifiers, int keyValue) {
    }

    /**
     * Frame layout: cmd byte, four-byte length from Converter, subcmd byte, and, when data is
     * present, a four-byte datalen followed by the data. For datalen 3, len is 13 minus 5, giving
     * 8, and 13 bytes are sent; for datalen 0, len is 1 and 6 bytes are sent.
     */
    public void SendPacket(int cmd, int subcmd, byte data[], int datalen) {
    	
    	if (decoder == null ) return;
        
        int len;

    	
        if (datalen > 0 ) {
        	len = 5+4+1+datalen;
        } else {
        	len = 5+1;
        }
        
        int pos = 0;
        // command
        len = len-5;
        sendBuf[pos++]= (byte)cmd;
        System.arraycopy(Converter.getBytesFromIntLE(len), 0, sendBuf, pos, 4);
        pos = pos+4;
        
        if (datalen > 0 ) {
            sendBuf[pos++]=(byte)subcmd;
        	System.arraycopy(Converter.getBytesFromIntLE(datalen), 0, sendBuf, pos, 4);
            pos= pos+4;
        	System.arraycopy(data, 0, sendBuf, pos, datalen);
        	pos = pos+datalen;
        } else {
        	sendBuf[pos++]= (byte)subcmd;
        }
        
        decoder.sendData(sendBuf, 0, pos);
    }
    
    

	/**
	 * Returns false when the channel is missing or disconnected, or when a command fails. Bits 1
	 * and 2 are set here only when leaving the switched-off state (bit 4); disabling sets bit 4
	 * and clears 1 and 2, but only if some bit was set.
	 */
	public boolean EnableKeyMouseControl(boolean bEnable)
	{
		if (m_dataChannel == null || m_dataChannel.isConnected() == false) 
			return false;
		
		if (bEnable)
		{
			if( m_nKeyMouseControlState == 0 ) {
				// From state 0, command 202/0 is sent first; the state field itself is left
				// unchanged on this path.
				if( !m_dataChannel.sendCommand( 202, 0) ) {
					return false;
				}
			}

			if( (m_nKeyMouseControlState & 4) == 4) {
				if( !m_dataChannel.sendCommand( 202, 4) ) {
					return false;
				}
			
				m_nKeyMouseControlState = (m_nKeyMouseControlState & ~ 4);
				m_nKeyMouseControlState = (m_nKeyMouseControlState | 2);
				m_nKeyMouseControlState = (m_nKeyMouseControlState | 1);
			}
		}
		else
		{	
			if( m_nKeyMouseControlState != 0 ) {
				if( !m_dataChannel.sendCommand( 202, 3) ) {
					return false;	
				}
				
				m_nKeyMouseControlState = (m_nKeyMouseControlState | 4);
				m_nKeyMouseControlState = (m_nKeyMouseControlState & ~ 2);
				m_nKeyMouseControlState = (m_nKeyMouseControlState & ~ 1);
			}
		}
		
		return true;
	}    
    
    
	/**
	 * Sends command 206/150 only while the data channel is connected.
	 */
	public void SendCtrlAltDel()
	{
		if( m_dataChannel!= null && m_dataChannel.isConnected() )
		{
			m_dataChannel.sendCommand(206, 150);
		}
	}
    
	/*
	 * open ftp channel to send data
	 */
    public void OpenFTPChannel(boolean bdown, ArrayList uploadfiles) {

	// Delegates to the viewer, so SetScap must have been called first.
	m_scap.openFtpChannel(bdown, uploadfiles);
	
    }
    
	
	public void requestClipboardData() {
		
		// Checks only that the channel is set, not that it is connected.
		if (m_dataChannel != null) {

			m_dataChannel.sendCommand(215, 0);
		}
	}
	
	public void RequestSendFile() {
		// Sends command 206/150's neighbour, 206/151; m_dataChannel must already be set.
		m_dataChannel.sendCommand(206, 151);
	}
  
    /**
     * These setters attach the collaborators the send methods use; none of them is null-checked
     * here.
     */
    public void SetScap(ScapViewer m) {
    	m_scap = m;
    }
    
    public void SetDecoder(DecoderBase d) {
    	decoder = d;
    }
    
	public void SetDataChannel(DataChannel d) 
	{ 
		m_dataChannel = d; 
	}
	
	public void SetFtpChannel(FileTransferChannel c) {
		m_ftpChannel = c;		
	}
	

	}

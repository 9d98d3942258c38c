package decorder.viewer.channel.model;

import decorder.clipboard.PrimaryHandler;
import decorder.clipboard.SecondaryHandler;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

/**
 * Clipboard dispatcher that delegates to PrimaryHandler (mode 0) or
 * SecondaryHandler (mode 1).
 */
public class TransferDispatcher {

    public PrimaryHandler primary;
    public SecondaryHandler secondary;

    private static short MODE_ZERO = 0;
    private static short MODE_TWO = 2;
    private static short MODE_THREE = 3;
    private static short MODE_ONE = 1;

    public int mode;

    /**
     * Mode stays 0 and both handlers stay null, so primary must be assigned before any mode-0
     * method is called.
     */
    public TransferDispatcher() { }

    /**
     * Only the handler for the given mode is created; any other mode leaves both null, and every
     * method then falls through to its default.
     */
    public TransferDispatcher(int iType){
        this.mode = iType;
        if(this.mode == 0) {
            primary = new PrimaryHandler();
        } else if(this.mode == 1) {
            secondary = new SecondaryHandler();
        }
    }

    /**
     * Clear, list and import exist only for mode 0; in mode 1 these calls do nothing.
     */
    public void clear(){
        if(this.mode == 0)
            primary.clear();
    }

    public void setList(List list_in){
        if(this.mode == 0)
            primary.setList(list_in);
    }

    public void setImage(Image image){
        if(this.mode == 0) {
            primary.setImage(image);
        } else if(this.mode == 1) {
            secondary.setImage(image);
        }
    }

    public void setBytes(byte[] bytes){
        if(this.mode == 0) {
            primary.setBytes(bytes);
        } else if(this.mode == 1) {
            secondary.setBytes(bytes);
        }
    }

    public void setText(String text){
        if(this.mode == 0) {
            primary.setText(text);
        } else if(this.mode == 1) {
            secondary.setText(text);
        }
    }

    /**
     * Mode 1 has no list, so it returns null exactly like an unknown mode.
     */
    public List getList(){
        if(this.mode == 0) {
            return primary.getList();
        } else if(this.mode == 1) {
            return null;
        }
        return null;
    }

    public Image getImage(){
        if(this.mode == 0) {
            return primary.getImage();
        } else if(this.mode == 1) {
            return secondary.getImage();
        }
        return null;
    }

    public byte[] getBytes() {
        if(this.mode == 0) {
            return primary.getBytes();
        } else if(this.mode == 1) {
            return secondary.getBytes();
        }
        return null;
    }

    public String getText(){
        if(this.mode == 0) {
            return primary.getText();
        } else if(this.mode == 1) {
            return secondary.getText();
        }
        return null;
    }

    public void importData(Clipboard clipboard, DataFlavor[] transferFlavors, Transferable transferable){
        if(this.mode == 0)
            primary.importData(clipboard, transferFlavors, transferable);
    }

    public short getType(){
        if(this.mode == 0) {
            return primary.getType();
        } else if(this.mode == 1) {
            return secondary.getType();
        }
        // 99 is returned for any mode other than 0 or 1.
        return 99;
    }

    /**
     * Direct puts exist only in mode 1; mode 0 returns early and other modes do nothing.
     */
    public void setSecondaryText(String text){
        if(this.mode == 0)
            return;
        if(this.mode == 1) {
            secondary.putText(text);
        }
    }

    public void setSecondaryBytes(byte[] bytes){
        if(this.mode == 0)
            return;
        if(this.mode == 1) {
            secondary.putBytes(bytes);
        }
    }

    public void appendText(String text){
    }
}

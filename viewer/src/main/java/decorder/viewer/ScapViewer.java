package decorder.viewer;

import app.AppContext;
import com.net.ByteSource;

import decorder.pipeline.Sink;
import decorder.scapDec.TileDecoder;
import decorder.viewer.channel.DataChannel;
import decorder.viewer.channel.FileTransferChannel;

import java.util.ArrayList;

import ui.action.SendAction;

/**
 * The channels of a connected session: the data channel on the session's connection, the screen
 * stream and file transfers on connections of their own, all wired to the SendAction.
 */
public class ScapViewer {
	private final ByteSource session;
	private final SendAction sendAction;
	private DataChannel dataChannel;
	private ScreenConnector screen;
	private FileTransferChannel ftpChannel;

	/** session: the connection SessionLauncher.createSession made (the data channel's). */
	public ScapViewer(ByteSource session, SendAction sendAction) {
		this.session = session;
		this.sendAction = sendAction;
	}

	/**
	 * Runs the data channel and opens the screen stream, decoded into output; the screen connector
	 * is registered with AppContext. Returns false if the screen stream could not be opened.
	 */
	public boolean start(Sink output) {
		dataChannel = new DataChannel();
		dataChannel.setSocket(session);
		dataChannel.setSendAction(sendAction);
		sendAction.SetScap(this);
		sendAction.SetDataChannel(dataChannel);
		dataChannel.start();

		ByteSource screenSource = new ByteSource();
		screenSource.setType(1);
		if (!screenSource.connect(true)) {
			return false;
		}
		TileDecoder decoder = new TileDecoder();
		decoder.setStream(screenSource, output);
		sendAction.SetDecoder(decoder);
		screen = new ScreenConnector(screenSource, decoder);
		AppContext.getInstance().setScreenConnector(screen);
		screen.start();
		return true;
	}

	/**
	 * Opens a file-transfer channel: send true sends the files (paths of files and folders),
	 * false receives into the download folder.
	 */
	public void openFtpChannel(boolean send, ArrayList files) {
		ByteSource ftpSource = new ByteSource();
		ftpSource.setType(2);
		if (!ftpSource.connect(true)) {
			return;
		}
		ftpChannel = new FileTransferChannel();
		ftpChannel.setSocket(ftpSource);
		ftpChannel.setPath(AppContext.getDownloadPath());
		ftpChannel.prepareSend(true, send);
		if (send && files != null) {
			ftpChannel.addPaths(files);
		}
		sendAction.SetFtpChannel(ftpChannel);
		ftpChannel.setSendAction(sendAction);
		ftpChannel.start();
	}

	/** Ends every channel of the session. */
	public void stop() {
		if (ftpChannel != null) {
			ftpChannel.shutdown();
		}
		if (screen != null) {
			screen.close();
		}
		if (dataChannel != null) {
			dataChannel.shutdown();
		}
		session.disconnect();
	}
}

/*
 * Runs one side of a file transfer over the socket inherited from ChannelBase, on a worker thread
 * started by start(). The sending side queues FileHeader entries through addPaths or collectFiles,
 * and the receiving side is given a target folder through setPath. run() first performs a type-3
 * handshake on index 209, answering index-201 heartbeats while it waits, and then calls either
 * sendFiles or receiveFiles. The sender announces totals, then sends each file as a header, waits
 * for a resume offset and streams chunks, optionally deflated. The receiver creates or resumes
 * each file under the base path, appends the chunks and records every finished file in user
 * Preferences.
 */
package decorder.viewer.channel;

import app.AppContext;
import control.Converter;
import control.DeflaterEx;
import control.InflaterEx;

import decorder.scapDec.ScapBlockDecoder;
import decorder.scapDec.ZipStateInflater;
import decorder.viewer.channel.model.FileCollector;
import decorder.viewer.channel.model.FileHeader;
import decorder.viewer.channel.model.IntPair;
import decorder.viewer.channel.model.ReceiverConfig;
import decorder.viewer.channel.model.SendStats;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.prefs.Preferences;
import java.util.zip.Deflater;

import ui.action.SendAction;

public final class FileTransferChannel extends ChannelBase implements Runnable {

    private boolean running= false;
    private Thread thread= null;
    private SendAction sendAction= null;

    private static int confirmCodeA= 0x03;
    private static int confirmCodeB= 0x04;
    private static int ackCodeA= 0x07;
    private static int ackCodeB= 0x09;
    private static int ackCodeC= 0x0d;
    private static int ackCodeD= 0x0e;
    private static int ackCodeE= 0x0f;
    private static int ackCodeF= 0x10;
    private static int maxPacketSize= 10240000;

    private static int stateIdle= 1;
    private static int stateActive= 2;

    /**
     * Queue of FileHeader entries filled by collectFiles and drained from the tail by sendFiles,
     * so files go out in the reverse of the order in which they were collected.
     */
    private LinkedList pendingFiles;
    /**
     * Totals grow with every collectFiles call until reset() clears them. sendFileHeader announces
     * them to the peer, and sendFiles compares the bytes it sent against totalBytes to set
     * allSent.
     */
    private long totalBytes;
    private long totalFiles;
    private long fileCount;
    private boolean allSent;

    private FileHeader fileHeader;
    private String basePath;
    /**
     * One inflater and one deflater are reused for every chunk of every file. shutdown() ends both
     * of them.
     */
    private ZipStateInflater codec;
    private DeflaterEx deflater;
    /**
     * Controls both the outgoing chunk layout in sendFile and how writeData parses incoming
     * payloads, so both ends must use the same setting.
     */
    private boolean compressEnabled;
    private boolean readyFlag;
    private boolean sendMode;

    /**
     * These two objects are reused by every receive loop, so only the worker thread may read into
     * them.
     */
    private IndexedValueMessage rxHeader= new IndexedValueMessage();
    private DataMessage rxPacket= new DataMessage();
    /**
     * Caps the raw file bytes carried by one outgoing chunk.
     */
    private byte[] fileBuffer= new byte[1024000];
    private SendStats sendStats= new SendStats();
    private byte[] sendBuffer;
    private byte[] compressBuffer;
    /**
     * In compressed mode, first holds the raw length and second the compressed length of one
     * chunk. It is written in front of the compressed bytes on send and read from the front of
     * each data payload on receive.
     */
    private IntPair chunkInfo;
    private ScapBlockDecoder blockDecoder;
    /**
     * Relative folder of the file now being received, taken from its header. It is used to build
     * the target path and the Preferences key.
     */
    private String subDir;

    /**
     * Output for the file now being received. A new header replaces it, and a data-end or end
     * message closes it.
     */
    private RandomAccessFile receiveStream;
    private File receiveFile;
    /**
     * Modification time, in milliseconds since 1970, decoded from the last header. It is applied
     * when the file is created and again after the final chunk.
     */
    private long fileTime;
    private int writtenBytes;

    public FileTransferChannel() {
        new InflaterEx();
        this.compressBuffer= new byte[maxPacketSize];
        // Holds 8 bytes more than compressBuffer. In compressed mode the chunk prefix is written
        // in front of the compressed bytes inside it.
        this.sendBuffer= new byte[10240008];
        this.chunkInfo= new IntPair();
        this.receiveStream= null;
        this.receiveFile= null;
        this.writtenBytes= 0;
        this.fileTime= 0;
        this.subDir= "";
        this.pendingFiles= new LinkedList();
        this.fileHeader= new FileHeader();
        this.codec= new ZipStateInflater((byte) 0);
        this.deflater= new DeflaterEx(Deflater.DEFAULT_COMPRESSION, true);
        this.sendMode= false;
        this.allSent= false;
        this.totalBytes= 0;
        this.totalFiles= 0;
        this.fileCount= 0;
        this.basePath= "";
        this.compressEnabled= false;
        this.readyFlag= true;
    }

    private static void printDebugMessage(int aNumber) {
        System.out.println("outputDebugMessage : " + aNumber);
    }

    /**
     * Interrupts any earlier worker and starts a new one running run(). The mode, file list and
     * base path must already be set, because run reads them straight away.
     */
    public final void start() {
        if (this.thread != null) {
            this.running= false;
            thread.interrupt();
        }
        this.running= true;
        thread= new Thread(this);
        thread.start();
    }

    /**
     * Leaves the room and disconnects, ignoring any failure. It then clears running and interrupts
     * the thread, so the condition of every receive loop fails.
     */
    private void stopThread() {
        if (this.socket != null) {
            try {
                this.socket.room.leave();
                this.socket.disconnect();
            }
            catch (Exception ex) {
            }
        }
        this.running= false;

        if (thread != null) {
            thread.interrupt();
            thread= null;
        }
    }

    /**
     * A sender opens by sending type 3. Both sides then wait for a 209 message of type 3,
     * answering heartbeats meanwhile, and the receiver echoes type 3 back. Only a confirmed
     * handshake leads on to sendFiles or receiveFiles, and cleanup runs in every case.
     */
    public final void run() {
        if (this.sendMode) {
            this.sendCommand(209, 3);
        }

        boolean confirmed= false;
        label:
        while ((this.running) && (!this.thread.isInterrupted())) {
            if (!this.socket.isConnected()) {
                this.stopThread();
                break;
            }
            if (!this.receive(this.rxHeader)) {
                break;
            }
            switch (this.rxHeader.index) {
                case 201: {

                    this.pollHeartbeat();
                    break;
                }
                case 209: {

                    if ((this.receiveMessage(this.rxPacket, this.rxHeader.value))
                            && (this.rxPacket.type == 3)) {
                        confirmed= this.sendMode ? true : this.sendCommand(209, 3);
                    }
                    // The labelled break leaves the whole loop, not just the switch. So the first
                    // 209 message ends the handshake whatever its type, and a wrong type leaves it
                    // unconfirmed.
                    break label;
                }
                default: {
                }
            }
        }
        if (confirmed) {
            if (this.sendMode) {
                this.sendFiles();
            }
            else {
                this.receiveFiles();
            }
        }

        this.cleanup();
    }

    /**
     * Index 202, type 1 copies the unsigned first payload byte into the send action's key/mouse
     * control state. setSendAction must have been called first. Other indices and types are
     * ignored.
     */
    @Override
    public final void onMessage(int anIndex, DataMessage aMessage) {
        switch (anIndex) {
            case 202: {

                switch (aMessage.type) {
                    case 1: {
                        this.sendAction.m_nKeyMouseControlState= aMessage.payload[0] & 0xff;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Ends both codecs before stopping the thread. cleanup() calls this, so every finished run
     * ends them.
     */
    public final void shutdown() {
        this.deflater.end();
        this.codec.end();
        this.stopThread();
    }

    public final void setSendAction(SendAction sndAct) {
        this.sendAction= sndAct;
    }

    private void markReady() {
        this.readyFlag= true;
    }

    public final void setEnabled(boolean enable) {
        this.readyFlag= true;
    }

    private boolean isReady() {
        return this.readyFlag;
    }

    private String getPath() {
        return basePath;
    }

    public final void setPath(String strPath) {
        basePath= strPath;
    }

    /**
     * Chooses the direction, turns compression on and clears the completion flag and file counter.
     * The queued files and totals are kept.
     */
    public final void prepareSend(boolean compressFlag, boolean sendFlag) {
        this.sendMode= sendFlag;
        this.compressEnabled= true;

        this.allSent= false;
        this.fileCount= 0;
    }

    private LinkedList getPendingFiles() {
        return pendingFiles;
    }

    private long getTotalFiles() {
        return totalFiles;
    }

    private long getFileCount() {
        return fileCount;
    }

    private boolean isAllSent() {	// Is file all sent? whether or not

        return allSent;
    }

    private long getPendingCount() {

        return this.pendingFiles.size();
    }

    public final boolean isSendMode() {

        return sendMode;
    }

    /**
     * Expands each path in list through collectFiles, then replaces the list's contents in place
     * with the resulting paths. As a side effect, every header is queued in pendingFiles.
     */
    public final void addPaths(ArrayList list) {

        ArrayList TempList= new ArrayList();

        for (int i= 0; i < list.size(); i++) {
            collectFiles((String) list.get(i), TempList);
        }
        list.clear();
        list.addAll(TempList);
    }

    /**
     * An osType of 0 selects the backslash and any other value selects '/'.
     */
    private static String getPathSeparator() {
        return (AppContext.osType == 0 ? "\\" : "/");
    }

    /**
     * For a folder, every collected entry gets a subPath that starts at the folder's own name, so
     * the receiver rebuilds the tree below its base path. For a single file, path is the argument
     * as given and subPath keeps its default.
     */
    public final void collectFiles(String strPath, ArrayList destList) {

        FileCollector collector= new FileCollector();
        String strBasePath= "";

        File tempFile= new File(strPath);

        if (tempFile.isDirectory()) {
            // strBasePath is the last path component. For example, "/data/photos" gives "photos".
            // If the separator is absent, lastIndexOf returns -1 and the whole string is kept.
            strBasePath= strPath.substring(strPath.lastIndexOf(getPathSeparator()) + 1);
            collector.addDirectory(new File(strPath), "*", true);
        }
        else {
            collector.addFile(strPath);
        }

        ArrayList list= collector.getFiles();

        for (int i= 0; i < list.size(); i++) {

            File testFile= (File) list.get(i);
            String fullPath= testFile.getAbsolutePath();

            if (testFile.isFile()) {
                // For a file, fullPath is cut back to its parent folder. The OS separator is tried
                // first, then '/', and if neither is found the path is left whole.
                int markerIndex= fullPath.lastIndexOf(getPathSeparator());
                if (markerIndex == -1) {
                    markerIndex= fullPath.lastIndexOf('/');
                }
                if (markerIndex != -1) {
                    fullPath= fullPath.substring(0, markerIndex);
                }
            }

            FileHeader fileHeader= new FileHeader();

            if (strBasePath.length() == 0) {
                fileHeader.path= strPath;
            }
            else {
                // The search starts where the root folder's name begins. For "/data/photos"
                // (length 12) and base "photos" (length 6), it searches from 6. For
                // "/data/photos/trip/a.jpg", fullPath is "/data/photos/trip", so subPath becomes
                // "photos/trip".
                int offset= fullPath.indexOf(strBasePath, tempFile.getAbsolutePath().length() - strBasePath.length());
                if (offset >= 0) {
                    fileHeader.subPath= fullPath.substring(offset);
                }
                if (testFile.isDirectory()) {
                    fileHeader.path= testFile.getAbsolutePath();
                }
                else {
                    fileHeader.path= testFile.getAbsolutePath();
                }
            }

            // Transfer mode 1 fills the header through the folder variant. Any other value uses
            // the per-file variant.
            if (AppContext.transferMode == 1) {
                fileHeader.fillFromFolder(testFile);
            }
            else {
                fileHeader.fillFromFile(testFile);
            }

            this.pendingFiles.add(fileHeader);
            destList.add(fileHeader.path);

        }
        // Totals come from the collector and add to earlier calls rather than replacing them.
        this.totalBytes += collector.getTotalSize();
        this.totalFiles += collector.getFileCount();
    }

    private void clearPending() {
        this.pendingFiles.clear();
    }

    private static boolean isSupported() {

        return true;
    }

    private static boolean isAvailable() {

        return true;
    }

    /**
     * Restores the defaults for mode, totals, path and flags. pendingFiles is left as it is.
     */
    private void reset() {
        this.sendMode= false;
        this.allSent= false;
        this.totalBytes= 0;
        this.totalFiles= 0;
        this.fileCount= 0;
        this.basePath= "";
        this.compressEnabled= false;
        this.readyFlag= true;
    }

    /**
     * Runs at the end of every run(). It ends the codecs, stops the worker, drops any queued files
     * and disconnects and releases the socket.
     */
    public final void cleanup() {
        this.shutdown();

        this.pendingFiles.clear();

        if (socket != null) {
            this.socket.disconnect();
            this.socket= null;
        }
    }

    private static void doNothing() {
    }

    private boolean sendHeader(FileHeader header) {

        if (header == null) {
            return false;
        }

        return this.sendPayload(209, 4, header, header.size());
    }

    /**
     * Sends one file and returns the raw bytes accounted for, counting any resumed offset. It
     * returns 0 for a null header, a folder or an unreadable file, for a failed header send, or
     * for an unknown reply type. The header goes out first, then the loop waits for the receiver's
     * type-5 offset, after which it streams chunks until the whole length has been counted.
     */
    private long sendFile(FileHeader header, boolean sending) {

        long offset= 0;
        long totalSize= 0;
        RandomAccessFile file= null;

        if (header == null) {
            return 0;
        }

        String fileName= header.path;
        File target= new File(fileName);

        if (target.isDirectory()) {
            return 0;
        }
        if (!target.canRead()) {
            return 0;
        }

        long totalSent= 0;

        try {
            file= new RandomAccessFile(target, "r");

            boolean send;
            send= this.sendPayload(209, 4, header, header.size());

            if (!send) {
                return 0;
            }

            // set once the receiver has answered with the offset to resume from; until then the
            // loop waits on the answer
            boolean rewindFlag= false;

            label:
            while ((this.running) && (!this.thread.isInterrupted())) {

                if (!this.socket.isConnected()) {
                    this.stopThread();
                    break;
                }

                // Until the offset arrives, every pass blocks on receive. After that, incoming
                // messages are read only when bytes are already waiting, so chunk streaming does
                // not stall on a silent peer.
                if ((!rewindFlag) || (this.available() > 0)) {
                    if (!this.receive(this.rxHeader)) {
                        break;
                    }
                    switch (this.rxHeader.index) {
                        case 201: {
                            this.pollHeartbeat();
                            break;
                        }
                        case 209: {
                            if (this.receiveMessage(this.rxPacket, this.rxHeader.value)) {
                                switch (this.rxPacket.type) {
                                    // A type-6 reply skips the rest of this file and reports its
                                    // full length as sent.
                                    case 6: {
                                        System.out.println("[RCLibrary] WriteFile rcpSFTPNext");
                                        return file.length();
                                    }
                                    case 10: {

                                        System.out.println("[RCLibrary] WriteFile rcpSFTPCancel");
                                        sending= false;
                                        break;
                                    }
                                    case 2: {

                                        System.out.println("[RCLibrary] WriteFile rcpSFTPReject");
                                        System.out.println("[RCLibrary] WriteFile rcpSFTPCancel");
                                        sending= false;
                                        break;
                                    }
                                    case 11: {

                                        System.err.println("[RCLibrary] WriteFile rcpSFTPError");
                                        sending= false;
                                        break;
                                    }
                                    case 5: {

                                        // The offset is read as a little-endian long and the file
                                        // is positioned there. If the receiver already holds 4000
                                        // bytes, reading starts at byte 4000 and totalSent starts
                                        // at 4000.
                                        totalSize= Converter.readLongLittleEndian(this.rxPacket.payload, 0);
                                        rewindFlag= true;
                                        totalSent= Math.max(0L, totalSize);
                                        file.seek(totalSize);
                                        break;
                                    }
                                    default: {
                                        System.out.println("[RCLibrary] WriteFile default");
                                        return 0;
                                    }
                                }
                            }
                            else {
                                System.out.println("[RCLibrary] WriteFile Channel_InvalidData");
                            }
                        }
                    }

                    if (!sending) {
                        break;
                    }
                }
                if (rewindFlag) {
                    long length= file.length();
                    int bytesRead= 0;

                    // Reads at most 1024000 bytes from the current position. A 2500000-byte file
                    // therefore goes out as chunks of 1024000, 1024000 and 452000 bytes.
                    bytesRead= file.read(this.fileBuffer, 0, this.fileBuffer.length);

                    if (bytesRead == -1) {

                        System.out.println("[RCLibrary] WriteFile Read false");
                        break;
                    }

                    // Both buffers are zeroed before each chunk, so no bytes from an earlier chunk
                    // remain in the space that is sent.
                    Arrays.fill(this.compressBuffer, (byte) 0);
                    Arrays.fill(this.sendBuffer, (byte) 0);

                    if (bytesRead > 0) {
                        int outLen;
                        // A compressed chunk is laid out as the chunk prefix (raw length,
                        // compressed length) followed by the compressed bytes, and outLen covers
                        // both. An uncompressed chunk is just the raw bytes.
                        if (this.compressEnabled) {
                            this.deflater.setInput(this.fileBuffer, 0, bytesRead);

                            int size= this.deflater.deflate(this.compressBuffer);
                            if (size <= 0) {
                                System.out.println("[RCLibrary] Compress");
                                break label;
                            }

                            this.chunkInfo.first= bytesRead;
                            this.chunkInfo.second= size;
                            this.chunkInfo.write(this.sendBuffer, 0);

                            offset= 0 + this.chunkInfo.size();
                            System.arraycopy(this.compressBuffer, 0, this.sendBuffer, (int) offset, size);

                            offset= this.chunkInfo.size() + size;
                            outLen= (int) offset;
                        }
                        else {
                            outLen= bytesRead;
                            System.arraycopy(this.fileBuffer, 0, this.sendBuffer, 0, bytesRead);
                        }

                        if (!this.sendMessage(209, 7, this.sendBuffer, outLen)) {
                            System.out.println("[RCLibrary] fault!!!! rcpSFTP, rcpSFTPData");
                            break;
                        }
                        // Only raw bytes are counted, so the comparison with the file length below
                        // holds whether or not compression is used.
                        totalSent += bytesRead;
                    }

                    // The file ends once the counted bytes reach its length. For a resumed file
                    // this includes the skipped offset.
                    if (totalSent >= length) {
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {

            ex.printStackTrace();
        }
        finally {
            if (file != null) {
                try {
                    file.close();
                }
                catch (IOException e) {
                }
            }
        }
        return totalSent;
    }

    private boolean sendDataEnd() {
        return this.sendCommand(209, 8);
    }

    private boolean sendFinish() {
        return this.sendCommand(209, 9);
    }

    /**
     * Sends a type-0 message carrying total bytes and file count, then waits for one 209 reply. It
     * returns true only when that reply is type 1, the confirmation, and heartbeats in the
     * meantime are answered without ending the wait.
     */
    private boolean sendFileHeader() {

        boolean result= false;

        if (!this.socket.isConnected()) {
            return false;
        }
        this.sendStats.totalBytes= this.totalBytes;
        this.sendStats.fileCount= (int) this.totalFiles;
        if (!this.sendPayload(209, 0, this.sendStats, this.sendStats.size())) {

            return false;
        }

        while ((this.running) && (!this.thread.isInterrupted())) {

            if (!this.socket.isConnected()) {
                this.stopThread();
                break;
            }

            boolean rcSet= false;

            if (!this.receive(this.rxHeader)) {
                break;
            }
            switch (this.rxHeader.index) {
                case 201: {
                    this.pollHeartbeat();
                    break;
                }
                case 209: {
                    if (this.receiveMessage(this.rxPacket, this.rxHeader.value)) {
                        if (this.rxPacket.type == 1) {
                            result= true;
                        }
                        else {
                            System.out.println("[RCLIBRARY] SendPacket, not rcpSFTPConfirm");
                            result= false;
                        }
                    }
                    // Any 209 message ends the wait, even if its body failed to read. In that case
                    // result stays false.
                    rcSet= true;
                }
            }
            if (rcSet) {
                break;
            }

        }

        return result;
    }

    /**
     * Returns false if the announcement is not confirmed or if the thread is stopped mid-queue.
     * Disconnects and send failures only end the loop. An end message (type 9) is sent in every
     * case where the announcement was confirmed.
     */
    private boolean sendFiles() { // true if file send succeed

        boolean ret= true;

        if (!this.sendFileHeader()) {
            ret= false;
        }
        else {
            long sentFromHeader= 0;
            this.fileCount= 0;
            try {
                while (this.pendingFiles.size() > 0) { // if fileList exist

                    // Headers are taken from the tail, and each one is removed before the stop
                    // checks run.
                    FileHeader header= (FileHeader) this.pendingFiles.removeLast();
                    if ((!this.running) || (this.thread.isInterrupted())) {
                        ret= false;
                        break;
                    }
                    if (!this.socket.isConnected()) {
                        this.stopThread();
                        break;
                    }
                    long sendSize= this.sendFile(header, true); // File

                    if (sendSize >= 0) {
                        sentFromHeader += sendSize;
                    }

                    this.fileCount++; // FileCount
                    // A data end (type 8) follows every file, including ones that sent nothing, so
                    // the receiver closes its current output each time. If this send fails, the
                    // queue is abandoned.
                    if (!this.sendCommand(209, 8)) {
                        break;
                    }
                    // A short pause separates consecutive files.
                    Thread.sleep(10L);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            // allSent is set only when the bytes accounted for, counting resumed offsets, reach
            // the announced total.
            if (sentFromHeader >= this.totalBytes) { // file transfer complete

                this.allSent= true;
            }
            this.sendCommand(209, 9); // end of file send

        }
        return ret;
    }

    /**
     * Drains incoming messages, answering a type-0 heartbeat on index 201 with sendNop(1). It
     * stops on a type 9 or 10 message, a failed reply or a failed read, and always returns true.
     */
    private boolean receiveNop() {
        byte[] index= new byte[1];
        byte[] type= new byte[1];

        while ((this.running) && (!this.thread.isInterrupted())) {
            int size= -1;
            label:
            {
                IndexedValueMessage header= new IndexedValueMessage();
                DataMessage message= new DataMessage();

                index[0]= -1;
                type[0]= -1;

                if (!this.receive(header)) {
                    size= -1;
                    break label;
                }
                // A positive value means a 5-byte body follows, and the type and length are read
                // from it.
                if (header.value > 0) {
                    byte[] buffer= this.receiveBytes(5);
                    if (buffer == null) {
                        size= -1;
                        break label;
                    }
                    message.applyRange(buffer, 0, 0, 5);

                    type[0]= message.type;
                    index[0]= (byte) header.index;
                    size= message.length;
                }
                else {
                    type[0]= message.type;
                    index[0]= (byte) header.index;
                    size= message.length;
                }
            }
            if (size < 0) {
                break;
            }
            if ((index[0] & 0xFF) == 201) {
                boolean confirmed= true;
                if (type[0] == 0) {
                    if (!this.sendNop(1)) {
                        confirmed= false;
                        System.out.println("SendNop error - CRCSFTPChannel::rcpNoopConfirm)");
                    }
                }
                if (!confirmed) {
                    return true;
                }
            }
            else {
                switch (type[0]) {
                    case 9:
                    case 10: {
                        return true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Handles the receiving side until an end or cancel message arrives, a data write fails, or
     * the thread stops. The result is whatever the last handled step returned: true after an end,
     * the header result after a header, or false after a failed write.
     */
    private boolean receiveFiles() { // true if file recv succeed

        boolean rc= false;
        this.fileCount= 0L;

        try {
            label:
            while ((this.running) && (!this.thread.isInterrupted())) {
                if (!this.receive(this.rxHeader)) {
                    break;
                }
                switch (this.rxHeader.index) {
                    case 201: {
                        this.pollHeartbeat();
                        break;
                    }
                    case 209: {
                        if (!this.receiveMessage(this.rxPacket, this.rxHeader.value)) {
                            break;
                        }
                        switch (this.rxPacket.type) {
                            case 0: {
                                System.out.println("FTP Receive Channel : rcpSFTP : rcpSFTPRequest");
                                // A type-0 request, the sender's totals announcement, is answered
                                // with the type-1 confirmation that sendFileHeader waits for.
                                this.sendCommand(209, 1);
                                break;
                            }
                            // Cancel has no break and falls through to the end handling, so it
                            // also closes the file, echoes type 9 and opens the base folder.
                            case 10: {

                                System.out.println("FTP Receive Channel : rcpSFTP : rcpSFTPCancel");
                            }
                            case 9: {

                                System.out.println("FTP Receive Channel : rcpSFTP : rcpSFTPEnd");

                                this.sendCommand(209, 9);
                                this.closeAndOpenFolder(this.receiveStream);

                                rc= true;
                                break label;
                            }
                            case 4: {
                                System.out.println("FTP Receive Channel : rcpSFTP : rcpSFTPHeader");

                                // Any output still open from the previous file is closed before
                                // the new header opens the next one.
                                this.closeFile(this.receiveStream);
                                rc= this.receiveHeader(this.rxPacket);
                                break;
                            }
                            case 7: {

                                // A failed write ends the whole receive loop, not just the current
                                // file.
                                rc= this.writeData(this.rxPacket);
                                if (!rc) {
                                    break label;
                                }
                                break;
                            }
                            case 8: {
                                System.out.println("FTP Receive Channel : rcpSFTP : rcpSFTPDataEnd");

                                // After the last chunk, the file gets its header time back and is
                                // recorded in Preferences.
                                this.closeReceivedFile(this.receiveStream);
                                break;
                            }
                            default: {
                                System.out.println("FTP Receive Channel : rcpSFTP : default");
                            }
                        }

                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return rc;
    }

    /**
     * Resets the per-file byte count and closes the stream, ignoring errors. The field still
     * refers to the closed stream afterwards.
     */
    private boolean closeFile(RandomAccessFile aFile) {
        try {
            if (aFile != null) {
                this.writtenBytes= 0;
                aFile.close();
            }
        }
        catch (Exception ee) {
        }
        return true;
    }

    private boolean closeAndOpenFolder(RandomAccessFile aFile) {
        try {
            if (aFile != null) {
                this.writtenBytes= 0;
                aFile.close();
            }
        }
        catch (Exception ee) {
        }

        openFolder(this.basePath);
        return true;
    }

    /**
     * Opens the platform file browser on dir, choosing the command by osType. Launch failures are
     * ignored.
     */
    public static void openFolder(String dir) {

        String commandString;
        if (AppContext.osType == 0) {
            commandString= "explorer " + dir;
        }
        else {
            commandString= "Open -a Finder " + dir;
        }
        try {
            Runtime.getRuntime().exec(commandString);
        }
        catch (Exception e) {
        }

    }

    /**
     * Returns the bytes before the first pair of zero bytes found at an even offset, which is a
     * UTF-16 terminator. The input must contain such a pair. For example, bytes 'A',0,'B',0,0,0
     * give a 4-byte result.
     */
    private static byte[] extractBytes(byte[] data) {
        int i= 0;

        while ((data[i] != 0) || (data[(i + 1)] != 0)) {
            i += 2;
        }
        byte[] bb= new byte[i];
        System.arraycopy(data, 0, bb, 0, bb.length);

        return bb;
    }

    /**
     * Encodes the string with the platform default charset and cuts it at the first two
     * consecutive zero bytes. For example, bytes 'a','b',0,0 give "ab".
     */
    private static String trimUtf16String(String source) {
        byte[] sourceBytes= source.getBytes();

        int targetLen= 0;

        for (int i= 0; i < sourceBytes.length; i++) {
            if ((sourceBytes[i] == 0) && (sourceBytes[(i + 1)] == 0)) {
                targetLen= i;
                break;
            }
        }
        byte[] target= new byte[targetLen];
        System.arraycopy(sourceBytes, 0, target, 0, targetLen);

        return new String(target);
    }

    private String getSubPathPrefix() {
        String pathPrefix= "";
        if (this.subDir.length() > 0) {
            pathPrefix= this.subDir + getPathSeparator();
        }

        return pathPrefix;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. With base "/in",
     * "/in/../x" resolves outside and fails. The separator appended to base keeps "/inbox" from
     * matching "/in". Any I/O error counts as outside.
     */
    private boolean isUnderBasePath(File target) {
        try {
            String base= new File(this.basePath + getPathSeparator()).getCanonicalPath();
            String path= target.getCanonicalPath();
            if (path.equals(base)) {
                return true;
            }
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return path.startsWith(base);
        }
        catch (IOException ex) {
            return false;
        }
    }

    /**
     * Clears the output reference and answers type 2, which the sender's loop treats as a reject
     * and stops on.
     */
    private boolean rejectHeader() {
        this.receiveStream= null;
        this.sendCommand(209, 2);
        return false;
    }

    /**
     * Sets subDir the same way receiveHeader does. It creates the folder only when the folder lies
     * under the base path, and never rejects.
     */
    private void prepareDirectory() {
        if (this.fileHeader.subPath.length() > 0) {
            this.subDir= trimUtf16String(this.fileHeader.subPath);
            String fullDirName= this.basePath + getPathSeparator()
                    + trimUtf16String(this.fileHeader.subPath);
            File subDirFile= new File(fullDirName);
            if (isUnderBasePath(subDirFile)) {
                try {
                    subDirFile.mkdirs();
                }
                catch (Exception ex) {
                }
            }
        }
        else {
            this.subDir= "";
        }
    }

    /**
     * Parses a header, checks that both the subfolder and the final file path resolve under
     * basePath, and opens the output. It replies with a type-5 offset: 0 for a new or replaced
     * file, or the current length when the existing file's time matches. Rejections and open
     * failures answer type 2 and return false.
     */
    private boolean receiveHeader(DataMessage msg) {
        if ((this.running) && (!this.thread.isInterrupted())) {
            // Exactly fileHeader.size() bytes are parsed from the front of the payload, and the
            // rest is ignored.
            byte[] temp= new byte[this.fileHeader.size()];
            System.arraycopy(msg.payload, 0, temp, 0, temp.length);
            this.fileHeader.read(temp, 0);
            if (this.fileHeader.subPath.length() > 0) {
                this.subDir= trimUtf16String(this.fileHeader.subPath);
                String fullDirName= this.basePath + getPathSeparator()
                        + trimUtf16String(this.fileHeader.subPath);
                File subDirFile= new File(fullDirName);
                if (!isUnderBasePath(subDirFile)) {
                    this.subDir= "";
                    return rejectHeader();
                }
                try {
                    subDirFile.mkdirs();
                }
                catch (Exception ex) {
                }
            }
            else {
                this.subDir= "";
            }

            String tmpFileName= null;
            byte[] tempbytes2= null;
            try {
                // The name is stored as NUL-terminated UTF-16LE in the header.
                byte[] tempbytes= extractBytes(this.fileHeader.fileInfo.nameBytes);
                tmpFileName= new String(tempbytes, "UTF-16LE");
                System.out.println(tmpFileName);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                tempbytes2= tmpFileName.getBytes("UTF-8");
                String realFileName= new String(tempbytes2, "UTF-8");
                String realDirName= this.basePath + getPathSeparator()
                        + ((this.subDir.length() > 0) ? this.subDir + getPathSeparator() : "");
                String fullFileName= realDirName + realFileName;
                this.receiveFile= new File(fullFileName);
            }
            catch (Exception ex) {
            }

            // The check applies to the full file path as well, so a name that climbs out of the
            // folder is refused even when the subfolder passed.
            if (!isUnderBasePath(this.receiveFile)) {
                return rejectHeader();
            }

            boolean exists= this.receiveFile.exists();
            long writeSeek= 0;
            try {
                int timeHigh= this.fileHeader.fileInfo.timeHigh;
                int timeLow= this.fileHeader.fileInfo.timeLow;
                // 100 ns ticks since 1601 converted to milliseconds since 1970
                long timeValue= (long) timeHigh << 32 | timeLow & 0xffffffffL;

                // Dividing by 10000 turns 100 ns ticks into milliseconds. For example,
                // 116444736000000000 ticks give 11644473600000 ms, and subtracting the offset then
                // gives 0.
                long jmtime= timeValue / 10000L;
                long streamMTime= jmtime - 11644473600000L;
                this.fileTime= streamMTime;

                // A matching modification time is taken to mean the same file, partly received, so
                // writing resumes at its end. Any other existing file is recreated empty.
                if (exists) {
                    long existedFileTime= this.receiveFile.lastModified();
                    if (existedFileTime == this.fileTime) {
                        writeSeek= this.receiveFile.length();
                        this.receiveStream= new RandomAccessFile(this.receiveFile, "rw");
                    }
                    else {
                        writeSeek= 0L;
                        this.receiveFile.delete();
                        this.receiveFile.createNewFile();
                        this.receiveFile.setLastModified(this.fileTime);
                        this.receiveStream= new RandomAccessFile(this.receiveFile, "rw");
                    }
                }
                else {
                    this.receiveFile.delete();
                    this.receiveFile.createNewFile();
                    this.receiveFile.setLastModified(this.fileTime);
                    this.receiveStream= new RandomAccessFile(this.receiveFile, "rw");
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return rejectHeader();
            }
            // Sends the resume offset as an 8-byte little-endian long. The sender seeks to it, as
            // shown in sendFile.
            return sendMessage(209, 5, Converter.getBytesFromLongLE(writeSeek), 8);
        }
        return false;
    }

    /**
     * Appends one data chunk to the current output. It fails on an empty message, a failed inflate
     * or any I/O error. In compressed mode the chunk prefix sizes the output buffer, and
     * writtenBytes counts the inflated bytes.
     */
    private boolean writeData(DataMessage msg) {
        if (msg.length <= 0) {
            return false;
        }
        try {
            if (this.compressEnabled) {
                byte[] temp= new byte[this.chunkInfo.size()];
                System.arraycopy(msg.payload, 0, temp, 0, temp.length);
                this.chunkInfo.read(temp, 0);
                byte[] buffer= new byte[this.chunkInfo.first];
                int count= inflateChunk(this.codec, msg, buffer);
                if (count <= 0) {
                    return false;
                }

                // Writing always starts at the current end, so resumed files continue after their
                // existing bytes.
                this.receiveStream.seek(this.receiveStream.length());
                this.receiveStream.write(buffer);
                this.writtenBytes += count;
            }
            else {
                this.receiveStream.seek(this.receiveStream.length());
                this.receiveStream.write(msg.payload, 0, msg.length);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Restores the header time after the data has changed the file, so a later header carrying the
     * same time can resume against it. It then records the file in Preferences.
     */
    private boolean closeReceivedFile(RandomAccessFile aFile) {
        this.closeFile(aFile);

        if (this.receiveStream != null) {
            this.receiveFile.setLastModified(this.fileTime);
            this.notifyReceived();
        }
        return true;
    }

    private static boolean isReadyStatic() {
        return true;
    }

    private static int compareLongs(long l1, long l2) {
        return 0;
    }

    private static void doNothingStatic() {
    }

    private static boolean isSupportedFlag() {

        return true;
    }

    /**
     * Runs the same handshake as run() but only reports whether it was confirmed. On the receiving
     * side, confirmation also requires the echoed type 3 to be sent.
     */
    private boolean waitForConfirm() {
        label:
        while ((this.running) && (!this.thread.isInterrupted())) {
            if (!this.socket.isConnected()) {
                this.stopThread();
                break;
            }

            if (!this.receive(this.rxHeader)) {
                break;
            }
            switch (this.rxHeader.index) {
                case 201: {

                    this.pollHeartbeat();
                    break;
                }
                case 209: {

                    if ((this.receiveMessage(this.rxPacket, this.rxHeader.value))
                            && (this.rxPacket.type == 3)) {
                        if (this.sendMode) {
                            return true;
                        }
                        return this.sendCommand(209, 3);
                    }
                    break label;
                }
            }
        }

        return false;
    }

    private static boolean isAvailableFlag() {

        return true;
    }

    private static void unusedHook() {
    }

    private void noopLong(long value) {
    }

    private static void spareHook() {
    }

    private static boolean isSupportedAlways() {

        return true;
    }

    private static void reservedHook() {
    }

    private static boolean isEnabledAlways() {

        return true;
    }

    /**
     * Inflates the bytes after the chunk prefix into decompressedData, limited to the announced
     * raw length. It returns -1 when stopped or when the input or prefix is unusable. If an
     * exception occurs, count stays 0, which writeData also treats as a failure.
     */
    private int inflateChunk(ZipStateInflater inflater, DataMessage aPacket, byte[] decompressedData) {

        if ((!(this.running)) || (this.thread.isInterrupted())) {
            return -1;
        }
        if ((inflater == null) || (aPacket.length <= 0)) {
            return -1;
        }
        int count;

        // A prefix with a zero or Integer.MAX_VALUE length is refused before any buffer is sized
        // from it.
        if ((this.chunkInfo == null)
                || (this.chunkInfo.second == 0)
                || (this.chunkInfo.first == 0)
                || (this.chunkInfo.second == Integer.MAX_VALUE)
                || (this.chunkInfo.first == Integer.MAX_VALUE)) {
            return -1;
        }

        count= 0;
        // The compressed part is the payload length minus the prefix. For a 300000-byte compressed
        // chunk, the payload length is the prefix size plus 300000.
        byte[] tmp= new byte[aPacket.length - this.chunkInfo.size()];
        System.arraycopy(aPacket.payload, this.chunkInfo.size(), tmp, 0, tmp.length);
        try {
            inflater.setOutput(decompressedData, 0, this.chunkInfo.first);
            inflater.setInput(tmp, 0, tmp.length);
            count= inflater.inflateOutput();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    private static void emptyHook() {
    }

    /**
     * Answers a type-0 heartbeat with sendNop(1). It returns false only when that reply fails.
     */
    private boolean sendNopIfZero(byte fromRemote) {

        if (fromRemote == 0) {
            if (!this.sendNop(1)) {
                System.out.println("SendNop error - CRCSFTPChannel::rcpNoopConfirm)");
                return false;
            }
        }
        return true;
    }

    /**
     * Repeats run()'s handshake and dispatch as a method and always returns true after cleanup.
     */
    private boolean processLoop() {
        boolean activateSend= false;

        label:
        while ((this.running) && (!this.thread.isInterrupted())) {
            if (!this.socket.isConnected()) {
                this.stopThread();
                break;
            }
            if (!this.receive(this.rxHeader)) {
                break;
            }
            switch (this.rxHeader.index) {
                case 201:
                    this.pollHeartbeat();
                    break;
                case 209: {
                    if ((this.receiveMessage(this.rxPacket, this.rxHeader.value))
                            && (this.rxPacket.type == 3)) {
                        if (this.sendMode) {
                            activateSend= true;
                        }
                        else {
                            activateSend= this.sendCommand(209, 3);
                        }
                    }

                    break label;
                }
            }
        }

        if (activateSend) {
            if (this.sendMode) {
                this.sendFiles();
            }
            else {
                this.receiveFiles();
            }
        }

        this.cleanup();

        return true;
    }

    /**
     * Stores each received file in the user Preferences node for the package of ReceiverConfig,
     * keyed by its relative name with the receipt time in milliseconds as the value. Names longer
     * than the 80-character Preferences key limit are stored as values under generated keys
     * instead.
     */
    private void notifyReceived() {
        Preferences prefs= Preferences.userNodeForPackage(ReceiverConfig.class);

        if (this.receiveFile.getName().equals("..")) {
            return;
        }
        String fullName= this.receiveFile.getName();
        if (this.subDir.length() > 0) {
            fullName= this.subDir + getPathSeparator() + fullName;
        }
        if (fullName.length() <= 80) {
            System.out.println("receiveFile.getName() : " + this.receiveFile.getName());
            prefs.put(fullName, System.currentTimeMillis() + "");
        }
        else {
            long stamp= System.currentTimeMillis();
            // The timestamp is raised until no existing key uses it, so two long names received in
            // the same millisecond get distinct keys.
            while (prefs.get("#fileNameTooLong#" + stamp, null) != null) {
                stamp++;
            }
            prefs.put("#fileNameTooLong#" + stamp, fullName);
        }
    }
}

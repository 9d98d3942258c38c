package decorder.scapDec;

import javax.swing.JPanel;

public interface ScapSink
{
    final int FLAG_ONE = 1;
    final int FLAG_TWO = 2;
    final int FLAG_THREE = 3;
    
    
    
    
    
    public void start();
    
    public void stop();
    public boolean isReady();
    
    public boolean isClosed();
    
     public void submit(decorder.pipeline.DataRecord record, byte[] payload, int off);
    
    public void setFilter(decorder.pipeline.Filter filter);
    
    public void setSink(decorder.pipeline.Sink sink);
    
    public byte[] getKey();
    
    public byte[] getIv();
    
    public void setListener(final decorder.pipeline.Listener listener);
    
     public int fillBuffer(byte[] buffer);
    
   
    public byte[] getPayload();
    
    public void setPayload(byte[] payload);
    
    public byte[] getChecksum();
    
    public void setChecksum(byte[] checksum);
    
	public decorder.model.Header getHeader();

	public decorder.model.Frame getFrame();

	public boolean attachView(decorder.model.Frame frame, JPanel panel);

	public int getSlot(decorder.pipeline.StreamDescriptor stream);

	public void setConfig(decorder.pipeline.Config config);
    

	public void writeBytes(byte[] bytes, int length);

	public void setCallback(decorder.pipeline.Callback callback);
    
}

package dalveRo;

/**
 *
 * Command model for the MCU32 bootloader commands.
 * The packet processors pack the command and data payload into data;
 * the received bytes are held in dataRead.
 *         
 */

public class CommandModelPIC32 {
    public byte command;
    public byte[] dataPayload;
    public int writeLength;
    public byte[] data;
    public int readLengthExpected;
    public byte[] dataRead;
    public boolean errorStatus = false;
    
    /**
     * Set writeLength and readLengthExpected first; each call replaces both buffers with new
     * zero-filled arrays.
     */
    public void allocateReadWriteBufferMemory(){
        
        data = new byte[writeLength];
        dataRead = new byte[readLengthExpected];
    }

}

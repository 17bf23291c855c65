/*
 * Mutable holder for one write-style command. setParameters fills the fields but does not
 * allocate, so allocateReadWriteBufferMemory must run afterwards to size data from writeLength and
 * dataRead from readLengthExpected.
 */
package dalveRo;

public class CommandModelWrite {
    public byte command;
    public long length;
    public long address;
    public byte[] dataPayload;
    public int writeLength;
    public byte[] data;
    public int readLengthExpected;
    public byte[] dataRead;
    public boolean errorStatus = false;
    
    public void allocateReadWriteBufferMemory(){
        
        data = new byte[writeLength];
        dataRead = new byte[readLengthExpected];
    }
    
    public void setParameters(byte command, long length, long address, byte[] dataPayload, int writeLength, int readLengthExpected){
        
        this.command = command;
        this.length = length;
        this.address = address;
        this.dataPayload = dataPayload;
        this.writeLength = writeLength;
        this.readLengthExpected = readLengthExpected;        
    }
}

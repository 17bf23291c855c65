/*
 * Turns a CommandModelWrite into bytes in its preallocated data buffer. packPacket copies command,
 * length, address and payload out of the model and rejects a length that needs more than three
 * bytes. It then converts length and address to four little-endian bytes each. Finally it hands
 * the model's data array to the subclass pack, which lays out the packet.
 */
package packetprocessor;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Packs the fields of a CommandModelWrite into its data buffer.
 */

public abstract class APacketProcessor implements IPacketProcessor{
    
    protected byte command;
    protected long length;
    protected long address;
    protected byte[] lengthProcess;
    protected byte[] addressProcess;
    protected byte[] dataPayload;
    private static final Logger LOGGER = Logger.getLogger(APacketProcessor.class.getName());
    
    protected abstract void pack(byte[] data);

    @Override
    public void packPacket(Object whatModel, int timeOut) throws ValidationException{
        
        this.command = ((CommandModelWrite) whatModel).command;
        this.length = ((CommandModelWrite) whatModel).length;
        this.address = ((CommandModelWrite) whatModel).address;
        this.dataPayload = ((CommandModelWrite) whatModel).dataPayload;

        validatePacket();
        
        lengthProcess = longTobyteArray(length);
        addressProcess = longTobyteArray(address);

        pack(((CommandModelWrite) whatModel).data);

    }
    
    public void validatePacket() throws ValidationException{
        
        // Any bit at position 24 or above fails: 0x01000000 shifts to 1 and throws, while
        // 0x00FFFFFF passes. Negative lengths shift to -1 and also throw.
        if(length>>24 != 0){
            LOGGER.log(Level.SEVERE, "Internal packet length field more than three bytes.");
            throw new ValidationException("Internal packet length field more than three bytes.");
        }
    }
    
    // little-endian, lowest 4 bytes
    public byte[] longTobyteArray(long data){
        
        byte[] dataConverted = new byte[4];
        
        for(int i=0; i<4; i++){
            
            // Example: 0x12345678 yields {0x78, 0x56, 0x34, 0x12}; bits above 32 are dropped.
            dataConverted[i] = (byte) data;
            data = data>>8;
        }
        
        return dataConverted;
    }
}

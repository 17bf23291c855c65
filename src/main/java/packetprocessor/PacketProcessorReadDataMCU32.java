package packetprocessor;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelPIC32;

import java.util.logging.Level;
import java.util.logging.Logger;

/*
Validates a received packet against the expected read length.
*/
public class PacketProcessorReadDataMCU32 {
    
    int lengthReceived;
    private static final Logger LOGGER = Logger.getLogger(PacketProcessorReadDataMCU32.class.getName());
    
    /**
     * whatModel must be a CommandModelPIC32; timeOut is not used. Only the received count is
     * compared, and dataRead is never inspected.
     */
    public void unpackPacket(int lengthReceived, Object whatModel, int timeOut) throws ValidationException{
        
        this.lengthReceived = lengthReceived;
        validatePacket((CommandModelPIC32)whatModel); // convert the object pointer into the appropriate class before passing it on to the method
    }
    
    void validatePacket(CommandModelPIC32 commandModel) throws ValidationException{
        
        // Requires an exact match; any other count is logged at SEVERE and then thrown.
        if(commandModel.readLengthExpected != lengthReceived){
            LOGGER.log(Level.SEVERE, "Packet length received does not match the expected length.");
            throw new ValidationException("Packet length received does not match the expected length.");
        }
    }
    
}

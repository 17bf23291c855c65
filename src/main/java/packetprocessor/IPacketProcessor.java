/*
 * Contract for packing a command model object into its outgoing byte buffer.
 */
package packetprocessor;

import exceptionclasses.ValidationException;

public interface IPacketProcessor {
    
    public void packPacket(Object whatModel, int timeOut) throws ValidationException;
}

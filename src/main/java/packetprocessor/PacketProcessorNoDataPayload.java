/*
 * Writes 9 bytes: the command, four little-endian length bytes, then four little-endian address
 * bytes, with nothing after them.
 */
package packetprocessor;

public class PacketProcessorNoDataPayload extends APacketProcessor{
    
    @Override
    protected void pack(byte[] packedData){
        
        packedData[0] = command;
        
        for(int i = 1; i<5; i++){
            
            packedData[i] = lengthProcess[i - 1];
        }
        
        for(int i = 5; i<9; i++){
            
            packedData[i] = addressProcess[i - 5];
        }

    }

}

/*
 * Payload packet with a leading 0x55 and the command. Length sits at 2–5 with 4 and 5 forced to
 * 0x55 and 0xAA, address at 6–9, and the payload from 10. The buffer therefore needs 10 plus the
 * payload length, e.g. 74 for a 64-byte block.
 */
package packetprocessor;

public class PacketProcessorWithDataPayloadUART extends APacketProcessor{
    
    @Override
    protected void pack(byte[] packedData){
        
        packedData[0] = (byte)0x55;
        packedData[1] = command;
        
        for(int i = 2; i<6; i++){ // 4 bytes for length
            
            packedData[i] = lengthProcess[i - 2];
        }
        
        // fixed marker bytes in the upper two length bytes
        packedData[4] = (byte)0x55;
        packedData[5] = (byte)0xAA;

        for(int i = 6; i<10; i++){
            
            packedData[i] = addressProcess[i - 6];
        }
        
        for(int i = 10; i<dataPayload.length + 10; i++){
            
            packedData[i] = dataPayload[i - 10];
        }
                                            
    }
    
}

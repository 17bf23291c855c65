/*
 * Lays out 9 bytes: the command, then four length bytes whose upper two are overwritten with 0x55
 * and 0xAA, then four little-endian address bytes. No payload follows.
 */
package packetprocessor;

public class PacketProcessorEraseNoDataPayload extends APacketProcessor{
    
    @Override
    protected void pack(byte[] packedData){
        
        packedData[0] = command;
        
        for(int i = 1; i<5; i++){
            
            packedData[i] = lengthProcess[i - 1];
        }
        
        // fixed marker bytes in the upper two length bytes
        packedData[3] = (byte)0x55;
        packedData[4] = (byte)0xAA;

        for(int i = 5; i<9; i++){
            
            packedData[i] = addressProcess[i - 5];
        }

    }

}

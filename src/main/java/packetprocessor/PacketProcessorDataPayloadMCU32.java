package packetprocessor;

/**
 * Layout: SOF, command, payload, CRC low, CRC high, EOT, with a DLE before each CRC byte that
 * equals SOF, EOT, COMMAND or DLE. The buffer must have the size computed in
 * APacketProcessorMCU32.
 */
public class PacketProcessorDataPayloadMCU32 extends APacketProcessorMCU32{

    @Override
    protected void pack(byte[] packedData){
        
        packedData[0] = SOF;
        packedData[1] = command;

        System.arraycopy(dataPayload, 0, packedData, 2, dataPayload.length);
        
        // i is the next free position after the payload.
        int i = 2 + dataPayload.length;
        
        byte[] crcData = new byte[dataPayload.length + 1]; // + 1 for command byte
        int dleByte = 0;
        boolean dleSkipByte = false;
        
        // Reads the command and the payload back from packedData, index 1 to payload length + 1,
        // using the same unescaping as the sizing code, so both arrive at the same CRC.
        for(int loopCount = 0; loopCount<=dataPayload.length; loopCount++){
                            
            // add the unescaped bytes to the crcData byte array for crc finding.
            byte readByte = packedData[loopCount + 1]; 

            if((readByte == DLE) && (dleSkipByte == false)){
                dleByte = dleByte + 1;
                dleSkipByte = true; // If there is another DLE byte following the first, that one's value needs to be saved. Hence skip this one.

            }
            else{
                dleSkipByte = false;
                crcData[loopCount - dleByte] = readByte;
            }                            
        }

        long crcResult = crc_Calculator(crcData, crcData.length - dleByte);

        // escape each CRC byte that equals SOF, EOT, COMMAND or DLE with a DLE

        if((byte)crcResult == SOF){
            packedData[i++] = DLE;
        }
       
        if((byte)crcResult == EOT){
            packedData[i++] = DLE;
        }
        
        if((byte)crcResult == COMMAND){
            packedData[i++] = DLE;
        }
        
        if((byte)crcResult == DLE){
            packedData[i++] = DLE;
        }
        
        // The low CRC byte goes first.
        packedData[i++] = (byte)crcResult;
        
        if((byte)(crcResult>>8) == SOF){
            packedData[i++] = DLE;
        }
       
        if((byte)(crcResult>>8) == EOT){
            packedData[i++] = DLE;
        }
        
        if((byte)(crcResult>>8) == COMMAND){
            packedData[i++] = DLE;
        }
        
        if((byte)(crcResult>>8) == DLE){
            packedData[i++] = DLE;
        }
        
        packedData[i++] = (byte)(crcResult>>8);
        
        // Finally form the EOT
        packedData[i++] = EOT;
                                            
    }
    
}

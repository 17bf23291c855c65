/*
 * Builds a 5-byte frame: SOF, the command, the CRC-16 of the command byte low then high, and EOT.
 * The CRC bytes are written without DLE escaping.
 */
package packetprocessor;

public class PacketProcessorResetMCU32 extends APacketProcessorMCU32{

    @Override
    protected void pack(byte[] packedData){
        
        int packedIndex = 0;
        
        packedData[packedIndex++] = SOF;
        packedData[packedIndex++] = command;
        
        
        byte[] crcData = new byte[1];
        System.arraycopy(packedData, 1, crcData, 0, crcData.length);
        long crcResult = crc_Calculator(crcData,crcData.length);
        
        packedData[packedIndex++] = (byte)crcResult;
        packedData[packedIndex++] = (byte)(crcResult>>8);
        
        packedData[packedIndex++] = EOT;
    }
}

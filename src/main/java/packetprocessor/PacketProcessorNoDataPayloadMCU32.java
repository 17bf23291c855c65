/*
 * Builds a payload-free frame: SOF, DLE, command, CRC low byte, an optional DLE, CRC high byte,
 * then EOT. The CRC covers only the command byte. The extra DLE appears only for command 1, so
 * that frame is 7 bytes long and every other command's frame is 6.
 */
package packetprocessor;

public class PacketProcessorNoDataPayloadMCU32 extends APacketProcessorMCU32{

    @Override
    protected void pack(byte[] packedData){

        int packedIndex = 0;
        
        packedData[packedIndex++] = SOF;
        packedData[packedIndex++] = DLE;
        packedData[packedIndex++] = command;

        // only command 1 gets a DLE before the CRC high byte
        boolean dataStuffingStatus = false;
        if(command != 1){ 

            dataStuffingStatus = true;   
        }

        // CRC over the command byte only
        byte[] crcData = new byte[1];
        System.arraycopy(packedData, 2, crcData, 0, crcData.length);
        long crcResult = crc_Calculator(crcData,crcData.length);

        packedData[packedIndex++] = (byte)crcResult;

        if(!dataStuffingStatus){

            packedData[packedIndex++] = DLE;
        }
        packedData[packedIndex++] = (byte)(crcResult>>8);

        packedData[packedIndex++] = EOT;
    }
}

package packetprocessor;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelPIC32;

/*
    When writeLength is 0 for command 3 or 4, the data buffer is sized here:
    payload length + SOF, command, two CRC bytes and EOT, plus one DLE
    for each CRC byte that equals SOF/EOT/COMMAND/DLE.
    The CRC is calculated over the command byte and the payload with the
    escaping DLE bytes removed.
*/
public abstract class APacketProcessorMCU32 implements IPacketProcessor{
    
    protected byte command;
    protected byte[] lengthProcess;
    protected byte[] addressProcess;
    protected byte[] dataPayload;    
    
    /**
     * Framing bytes; any CRC byte equal to one of these is sent with a DLE in front.
     */
    public static final byte SOF = (byte)0x01;
    public static final byte EOT = (byte)0x04;
    public static final byte COMMAND = (byte)0x03;
    public static final byte DLE = (byte)0x10;
    
    protected abstract void pack(byte[] data);

    @Override
    public void packPacket(Object whatModel, int timeOut) throws ValidationException{
        
        this.command = ((CommandModelPIC32) whatModel).command;
        this.dataPayload = ((CommandModelPIC32) whatModel).dataPayload;

        validatePacket();
        
        // For other commands, or a non-zero writeLength, the buffer already allocated on the model
        // is used unchanged.
        if(((CommandModelPIC32) whatModel).writeLength == 0){
        
            if(command == 3 || command == 4){
                
                int modifier = 5; // SOF + command + 2 CRC bytes + EOT
                // dataPayload must be non-null here and is treated as already DLE-escaped.
                byte[] crcCheckData = new byte[((CommandModelPIC32) whatModel).dataPayload.length + 1]; // +1 is for command byte
                crcCheckData[0] = command;
                int dleByte = 0;
                // Example: payload {0x10, 0x10, 0x05} gives crcCheckData {command, 0x10, 0x05}
                // with dleByte 1; the second DLE is the escaped value and is kept.
                boolean dleSkipByte = false;

                for(int loopCount = 1; loopCount<=((CommandModelPIC32) whatModel).dataPayload.length; loopCount++){

                    // add the unescaped bytes to the crcCheckData byte array for crc finding.
                    byte readByte = ((CommandModelPIC32) whatModel).dataPayload[loopCount-1];
                    
                    if((readByte == DLE) && (dleSkipByte == false)){
                        dleByte = dleByte + 1;
                        dleSkipByte = true; // If there is another DLE byte following the first, that one's value needs to be saved. Hence skip this one.
                    }
                    else{
                        dleSkipByte = false;

                        // Subtracting dleByte packs the kept bytes together; the unused trailing
                        // slots are excluded by the length passed to crc_Calculator.
                        crcCheckData[loopCount - dleByte] = readByte;

                    }
                }

                // find the checksum value
                long crcCheck = crc_Calculator(crcCheckData, crcCheckData.length - dleByte);

                // check to see if the CRC value has any of the following values: SOF, EOT, DLE, COMMAND
                if((byte)crcCheck == SOF){
                    // A CRC byte can match at most one of the four values, so each CRC byte adds
                    // at most one DLE. Example: payload of 6 bytes and CRC 0x1004 gives a low byte
                    // equal to EOT and a high byte equal to DLE, so modifier is 7 and the buffer
                    // is 13 bytes.
                    modifier = modifier + 1;
                }

                if((byte)crcCheck == EOT){
                    modifier = modifier + 1;
                }

                if((byte)crcCheck == COMMAND){
                    modifier = modifier + 1;
                }

                if((byte)crcCheck == DLE){
                    modifier = modifier + 1;
                }

                // These checks repeat the ones above for the high CRC byte. They must stay in step
                // with PacketProcessorDataPayloadMCU32.pack, or the packet will not fit the buffer
                // exactly.
                if((byte)(crcCheck>>8) == SOF){
                    modifier = modifier + 1;
                }

                if((byte)(crcCheck>>8) == EOT){
                    modifier = modifier + 1;
                }

                if((byte)(crcCheck>>8) == COMMAND){
                    modifier = modifier + 1;
                }

                if((byte)(crcCheck>>8) == DLE){
                    modifier = modifier + 1;
                }

                ((CommandModelPIC32) whatModel).data = new byte[((CommandModelPIC32) whatModel).dataPayload.length + modifier];
            }
        }
       
        pack(((CommandModelPIC32) whatModel).data);

    }
    
    /**
     * Performs no checks, so every MCU32 packet passes.
     */
    public void validatePacket() throws ValidationException{
        
    }
    
    // little-endian, lowest 4 bytes
    public static byte[] longTobyteArray(long data){
        
        byte[] dataConverted = new byte[4];
        
        for(int i=0; i<4; i++){
            
            dataConverted[i] = (byte) data;
            data = data>>8;
        }
        
        return dataConverted;
    }
    
    // CRC-16 (polynomial 0x1021), processed a nibble at a time
    public static long crc_Calculator(byte[] crcData, int length){
        
        int[] crcTable = new int[]
        {
            0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7,
            0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef,
        };
        
        int j = 0;
        int crcValue = 0;
        long tempValue;

        // Processes crcData[0] to crcData[length - 1]; a length of 0 returns 0.
        while(length-- != 0){
            // Only the low four bits of tempValue index the table. The sign extension of a
            // negative byte and the bits crcValue gains above 16 from the left shifts therefore
            // never change the result.
            tempValue = (crcValue >>> 12) ^ (crcData[j] >>> 4);
            crcValue = crcTable[(int)tempValue & 0x0f] ^ (crcValue << 4);
            tempValue = (crcValue >>> 12) ^ (crcData[j]);
            crcValue = crcTable[(int)tempValue & 0x0f] ^ (crcValue << 4);

            j++;
        }

        // The mask keeps 16 bits; callers send the low byte first.
        return crcValue & 0xffff;

    }

}

package packetprocessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static priroRa.TestLink.hex;

import dalveRo.CommandModelPIC32;
import dalveRo.CommandModelWrite;

import exceptionclasses.ValidationException;

import org.junit.Test;

/**
 * The framing rules the commands rest on.
 */
public class PacketRulesTest {

    /**
     * Frames the payload as command 3 and returns the bytes that packPacket leaves in model.data.
     */
    private static byte[] mcu32Frame(String payload) throws ValidationException {
        CommandModelPIC32 model = new CommandModelPIC32();
        model.command = 3;
        model.dataPayload = hex(payload);
        new PacketProcessorDataPayloadMCU32().packPacket(model, 100);
        return model.data;
    }

    @Test
    public void lengthFieldOverThreeBytesIsRefused() {
        CommandModelWrite model = new CommandModelWrite();
        // 1L << 24 is 0x1000000, the smallest value that does not fit in three bytes.
        model.setParameters((byte) 2, 1L << 24, 0, null, 10, 11);
        model.allocateReadWriteBufferMemory();

        assertThrows(ValidationException.class, () -> new PacketProcessorNoDataPayloadUART().packPacket(model, 100));
    }

    @Test
    public void mcu32CrcBytesThatLookLikeControlBytesAreEscaped() throws Exception {
        // CRC 0x7701: low byte is SOF
        assertArrayEquals(hex("01 03 13 10 01 77 04"), mcu32Frame("13"));
        // CRC 0x3304: low byte is EOT
        assertArrayEquals(hex("01 03 BC 10 04 33 04"), mcu32Frame("BC"));
        // CRC 0x03C6: high byte is 0x03
        assertArrayEquals(hex("01 03 36 C6 10 03 04"), mcu32Frame("36"));
        // CRC 0x6110: low byte is DLE
        assertArrayEquals(hex("01 03 21 10 10 61 04"), mcu32Frame("21"));
    }

    @Test
    public void mcu32EscapingDleIsLeftOutOfTheCrc() throws Exception {
        // the CRC is that of 03 01: 0x4572
        assertArrayEquals(hex("01 03 10 01 72 45 04"), mcu32Frame("10 01"));
    }
}

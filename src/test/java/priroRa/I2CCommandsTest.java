package priroRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static priroRa.TestLink.addresses;
import static priroRa.TestLink.hex;
import static priroRa.TestLink.memory;

import dalveRo.BootloaderModel;
import dalveRo.DeviceArchitecture;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import valroVex.MemoryModel;

/**
 * The 8-bit commands over I2C, through an interface the caller hands in.
 */
public class I2CCommandsTest {

    private final BootloaderModel bootloader = new BootloaderModel();
    private final MemoryModel memory = memory(DeviceArchitecture.PIC18);

    @Test
    public void readVersionStoresTheReply() throws Exception {
        byte[] reply = new byte[25];
        reply[9] = 0x08;
        TestLink link = new TestLink(reply);
        CommandReadVersionProtocolUSB command = new CommandReadVersionProtocolUSB(link, memory);
        command.setBootloaderModel(bootloader);

        assertEquals(0, command.execute());
        assertArrayEquals(hex("00 00 00 00 00 00 00 00 00"), link.written.toByteArray());
        assertEquals("\0\0\0\0\0\0\0\0\0\u0008" + "\0".repeat(15), bootloader.getVersion());
    }

    @Test
    public void eraseSendsTheRowsFromTheBootloader() throws Exception {
        TestLink link = new TestLink(new byte[10]);
        CommandEraseDevice command = new CommandEraseDevice(link, memory);
        command.setBootloaderModel(bootloader);

        assertEquals(0, command.execute());
        assertArrayEquals(hex("03 02 00 55 AA 20 00 00 00"), link.written.toByteArray());
    }

    @Test
    public void writeFlashSendsEveryBlockWithTheStartBlockLast() throws Exception {
        memory.byteAlignedProgramMemory[0x3F] = 0x12;
        TestLink link = new TestLink(new byte[4 * 10]);
        CommandWriteDeviceFlash command = new CommandWriteDeviceFlash(link, memory);
        command.setBootloaderModel(bootloader);

        assertEquals(0, command.execute());
        byte[] written = link.written.toByteArray();
        assertEquals(List.of(0x28, 0x30, 0x38, 0x20), addresses(written, 17, 5));
        assertArrayEquals(hex("02 08 00 55 AA 38 00 00 00 FF FF FF FF FF FF FF 12"),
                Arrays.copyOfRange(written, 34, 51));
    }

    @Test
    public void writeEepromSendsTheDataAtItsOffset() throws Exception {
        memory.setbyteAlignedeepromMemoryOffset(0xF000);
        memory.setbyteAlignedeepromSize(8);
        memory.createEEPROMMap();
        memory.byteAlignedEeprom[7] = 0x01;
        TestLink link = new TestLink(new byte[10]);
        CommandWriteDeviceEE command = new CommandWriteDeviceEE(link, memory);
        command.setBootloaderModel(bootloader);

        assertEquals(0, command.execute());
        assertArrayEquals(hex("05 08 00 55 AA 00 F0 00 00 FF FF FF FF FF FF FF 01"), link.written.toByteArray());

        // a short reply: the block is sent again and the next reply taken
        link = new TestLink(new SequenceInputStream(new ByteArrayInputStream(new byte[5]), new ByteArrayInputStream(new byte[10])));
        command = new CommandWriteDeviceEE(link, memory);
        command.setBootloaderModel(bootloader);
        assertEquals(0, command.execute());
        assertEquals(2 * 17, link.written.size());
    }

    @Test
    public void checksumAcceptsTheImagesChecksum() throws Exception {
        memory.byteAlignedProgramMemory[0x20] = 0x00;
        // 15 blank words and 0xFF00: 0xEFFF1 + 0xFF00 = 0xFFEF1
        byte[] reply = new byte[11];
        reply[9] = (byte) 0xF1;
        reply[10] = (byte) 0xFE;
        TestLink link = new TestLink(reply);
        CommandChecksum command = new CommandChecksum(link, memory);

        assertEquals(0, command.execute());
        assertArrayEquals(hex("08 20 00 00 00 20 00 00 00"), link.written.toByteArray());
    }

    @Test
    public void resetIsWrittenWithoutReadingAReply() throws Exception {
        TestLink link = new TestLink(new byte[0]);
        CommandResetDevice command = new CommandResetDevice(link, memory);

        assertEquals(0, command.execute());
        assertArrayEquals(hex("09 00 00 00 00 00 00 00 00"), link.written.toByteArray());
    }

    @Test
    public void chainRunsTheCommandsInOrder() throws Exception {
        TestLink link = new TestLink(new byte[10]);
        CommandEraseDevice erase = new CommandEraseDevice(link, memory);
        erase.setBootloaderModel(bootloader);
        erase.setNextCommand(new CommandResetDevice(link, memory));

        erase.executeChain();
        assertArrayEquals(hex("03 02 00 55 AA 20 00 00 00 09 00 00 00 00 00 00 00 00"), link.written.toByteArray());
    }
}

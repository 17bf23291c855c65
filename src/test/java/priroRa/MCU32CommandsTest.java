/*
 * Each test gives a PIC32 command a ByteArrayInputStream of reply bytes and checks the exact bytes
 * it writes to a ByteArrayOutputStream. UART frames run SOF 01, command, payload, two CRC bytes,
 * EOT 04. The USB commands send the same frame padded with zeros to a 64-byte transfer, and they
 * read 64-byte replies. The reply length passed to replies() is the length each command expects: 6
 * bytes for a version reply, 5 for erase and write, and 64 over USB. A too-short reply drives the
 * failure case.
 */
package priroRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static priroRa.TestLink.hex;

import dalveRo.BootloaderModel;
import dalveRo.DeviceArchitecture;

import exceptionclasses.TransactionFailureException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

import protocol.nextchunkgetter.GetNextHexLine;

import valroVex.MCU32MemoryModel;
import valroVex.MemoryModel;

/**
 * The PIC32 commands over UART and over USB (the same frames in 64-byte transfers).
 */
public class MCU32CommandsTest {

    /**
     * JUnit creates a new instance for each test, so every test starts with an empty output.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final BootloaderModel bootloader = new BootloaderModel();
    /**
     * The field is named hex, like the static hex(String) helper. Java keeps fields and methods
     * apart, so hex(...) still calls the helper and a bare hex means this model.
     */
    private final MCU32MemoryModel hex = new MCU32MemoryModel();

    private static InputStream replies(int length) {
        // The bytes are all zero; only the reply length matters to these commands.
        return new ByteArrayInputStream(new byte[length]);
    }

    private static byte[] usb(String frame) {
        // Arrays.copyOf pads the frame with zeros up to one 64-byte USB transfer.
        return Arrays.copyOf(hex(frame), 64);
    }

    /** Program memory 0x20-0x23 holds 34 12 01 00: the checksum is 0x1235. */
    private static MemoryModel image() {
        MemoryModel memory = new MemoryModel(DeviceArchitecture.PIC32);
        // The bootloader offset is set at 0x20, so only the last four bytes of the 0x24-byte
        // memory fall under the checksum: the words 0x1234 + 0x0001 give 0x1235.
        memory.setbyteAlignedprogramMemorySize(0x24);
        memory.setbyteAlignedbootloaderOffset(0x20);
        memory.createProgramMemoryMap();
        System.arraycopy(hex("34 12 01 00"), 0, memory.byteAlignedProgramMemory, 0x20, 4);
        return memory;
    }

    @Test
    public void readVersionSendsTheRequestAndChecksTheReplyLength() throws Exception {
        assertEquals(0, new CommandReadVersionProtocolUARTMCU32(replies(6), out, hex).execute());
        assertArrayEquals(hex("01 10 01 21 10 10 04"), out.toByteArray());

        CommandReadVersionProtocolUARTMCU32 shortReply = new CommandReadVersionProtocolUARTMCU32(replies(5), out, hex);
        // A single retry lets the 5-byte reply fail once and end in TransactionFailureException.
        shortReply.setRetryCount(1);
        assertThrows(TransactionFailureException.class, shortReply::execute);
    }

    @Test
    public void readVersionOverUsbSendsA64ByteTransfer() throws Exception {
        assertEquals(0, new CommandReadVersionProtocolUSBMCU32(replies(64), out, hex).execute());
        assertArrayEquals(usb("01 10 01 21 10 10 04"), out.toByteArray());
    }

    @Test
    public void eraseSendsTheEraseFrame() throws Exception {
        assertEquals(0, new CommandEraseDeviceMCU32(replies(5), out, hex).execute());
        // Erase carries no payload: command 02, its CRC bytes 42 20, then EOT.
        assertArrayEquals(hex("01 02 42 20 04"), out.toByteArray());
    }

    @Test
    public void eraseOverUsbSendsA64ByteTransfer() throws Exception {
        assertEquals(0, new CommandEraseDeviceUSBMCU32(replies(64), out, hex).execute());
        assertArrayEquals(usb("01 02 42 20 04"), out.toByteArray());
    }

    @Test
    public void writeFlashSendsEachHexLineOnce() throws Exception {
        // The map is created before the two raw records are put under keys 0 and 1.
        hex.createProgramMemoryMap();
        hex.hexFile.put(0, hex("02 00 00 04 1D 00 DD"));
        hex.hexFile.put(1, hex("00 00 00 01 FF"));

        // Three 5-byte replies are offered for two lines, yet the written bytes show each line
        // sent once, in key order.
        CommandWriteDeviceFlashMCU32 uart = new CommandWriteDeviceFlashMCU32(replies(3 * 5), out, hex);
        uart.setBootloaderModel(bootloader);
        assertEquals(0, uart.execute());
        assertArrayEquals(hex("01 03 02 00 00 04 1D 00 DD 85 79 04 01 03 00 00 00 01 FF 21 E3 04"), out.toByteArray());

        ByteArrayOutputStream usbOut = new ByteArrayOutputStream();
        CommandWriteDeviceFlashUSBMCU32 usb = new CommandWriteDeviceFlashUSBMCU32(replies(3 * 64), usbOut, hex);
        usb.setBootloaderModel(bootloader);
        assertEquals(0, usb.execute());
        byte[] transfers = usbOut.toByteArray();
        assertEquals(2 * 64, transfers.length);
        // The second transfer starts with the second line's 10-byte frame, at offset 64.
        assertArrayEquals(hex("01 03 00 00 00 01 FF 21 E3 04"), Arrays.copyOfRange(transfers, 64, 74));

        // a second pass over the same lines
        GetNextHexLine lines = new GetNextHexLine();
        lines.setMemoryModel(hex);
        // The empty loop drains the getter until it returns null.
        while (lines.getData() != null) {
        }
        // The call after null starts again at key 0, so the getter can walk the same lines a
        // second time.
        assertArrayEquals(hex.hexFile.get(0), lines.getData().data);
    }

    @Test
    public void checksumAcceptsTheChecksumOfTheMemoryModelGiven() throws Exception {
        byte[] reply = new byte[9];
        // The checksum sits little-endian in the last two reply bytes: 35 12 reads as 0x1235.
        reply[7] = 0x35;
        reply[8] = 0x12;
        CommandChecksumMCU32 command = new CommandChecksumMCU32(new ByteArrayInputStream(reply), out, hex);
        // The checksum is taken over the model given here rather than the one passed to the
        // constructor.
        command.setMemoryModel(image());

        assertEquals(0, command.execute());
        // address 0x20 and 4 bytes, the EOT-like byte escaped
        assertArrayEquals(hex("01 08 20 00 00 00 10 04 00 00 00 66 98 04 00"), out.toByteArray());
    }

    @Test
    public void checksumOverUsbReadsTheChecksumAtTheEndOfTheTransfer() throws Exception {
        byte[] reply = new byte[64];
        // Over USB the checksum is the last two bytes of the 64-byte transfer, at 62 and 63.
        reply[62] = 0x35;
        reply[63] = 0x12;
        CommandChecksumUSBMCU32 command = new CommandChecksumUSBMCU32(new ByteArrayInputStream(reply), out, hex);
        command.setMemoryModel(image());

        assertEquals(0, command.execute());
        assertArrayEquals(usb("01 08 20 00 00 00 10 04 00 00 00 66 98 04"), out.toByteArray());
    }

    @Test
    public void resetSendsTheResetFrame() throws Exception {
        // a serial port answers 0 to a read of zero bytes
        assertEquals(0, new CommandResetDeviceMCU32(InputStream.nullInputStream(), out, hex).execute());
        assertArrayEquals(hex("01 05 A5 50 04"), out.toByteArray());
    }

    @Test
    public void resetOverUsbIsWrittenWithoutReadingAReply() throws Exception {
        // An empty stream is enough, because the USB reset reads no reply.
        assertEquals(0, new CommandResetDeviceUSBMCU32(replies(0), out, hex).execute());
        assertArrayEquals(usb("01 05 A5 50 04"), out.toByteArray());
    }
}

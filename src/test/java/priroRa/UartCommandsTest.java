/*
 * Runs the 8-bit UART commands against prepared replies in a ByteArrayInputStream and checks every
 * byte written to a ByteArrayOutputStream. A frame starts with a ten-byte header: 0x55, command, a
 * two-byte little-endian length, two bytes that erase, write and reset fill with 55 AA, and a
 * four-byte little-endian address. Any data follows the header. Replies echo that header, so a
 * zeroed reply of 11 bytes fits erase and each write block, 12 fits checksum and 26 fits version.
 * Most tests take the TestLink memory layout, with 0x40 bytes of program memory and the bootloader
 * at 0x20. The last tests cover chaining, retries, failure messages and the console-text queue.
 */
package priroRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static priroRa.TestLink.addresses;
import static priroRa.TestLink.hex;
import static priroRa.TestLink.memory;

import dalveRo.BootloaderModel;
import dalveRo.DeviceArchitecture;

import exceptionclasses.TransactionFailureException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import observers.ABootloaderObserver;

import org.junit.Test;

import valroVex.MCU32MemoryModel;
import valroVex.MemoryModel;

/**
 * The 8-bit commands over UART, through a caller's streams.
 */
public class UartCommandsTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final BootloaderModel bootloader = new BootloaderModel();
    /**
     * The listener fills this list with the name of each change it hears, so a test can assert
     * which events fired and in what order.
     */
    private final List<String> heard = new ArrayList<>();

    private final ABootloaderObserver listener = new ABootloaderObserver() {
        @Override
        public void handleEvent(BootloaderModel model, String whatChanged, String updateValue) {
            heard.add(whatChanged);
        }
    };

    /**
     * A zeroed reply is accepted by erase and write; the tests expect 0 from execute on such
     * replies.
     */
    private static ByteArrayInputStream replies(int length) {
        return new ByteArrayInputStream(new byte[length]);
    }

    private static byte[] versionReply() {
        byte[] reply = new byte[26];
        // Byte 0 echoes the 0x55 of the request; the rest of the header stays zero.
        reply[0] = 0x55;
        reply[10] = 0x08;
        // Offsets 20 and 21 hold the erase row size and write latches. A zero at offset 20 is what
        // the format-failure case below uses.
        reply[20] = 0x40;
        reply[21] = 0x20;
        return reply;
    }

    /** Program memory 0x20-0x23 holds 34 12 01 00: the checksum is 0x1235. */
    private static MemoryModel checksummed() {
        MemoryModel memory = memory(DeviceArchitecture.PIC18);
        // The program memory shrinks to 0x24 bytes, and the map is built again for that size
        // before the four bytes are copied to 0x20.
        memory.setbyteAlignedprogramMemorySize(0x24);
        memory.createProgramMemoryMap();
        System.arraycopy(hex("34 12 01 00"), 0, memory.byteAlignedProgramMemory, 0x20, 4);
        return memory;
    }

    @Test
    public void readVersionStoresTheReplyAndTellsObservers() throws Exception {
        bootloader.addPropertyChangeListener(listener);
        CommandReadVersionProtocolUART command = new CommandReadVersionProtocolUART(
                new ByteArrayInputStream(versionReply()), out, memory(DeviceArchitecture.PIC18));
        command.setBootloaderModel(bootloader);

        assertEquals(0, command.execute());
        // The version request carries neither a length nor the 55 AA pair.
        assertArrayEquals(hex("55 00 00 00 00 00 00 00 00 00"), out.toByteArray());
        // ISO_8859_1 maps each byte to one char, so the whole 26-byte reply is kept as the version
        // string, header included.
        assertEquals(new String(versionReply(), StandardCharsets.ISO_8859_1), bootloader.getVersion());
        assertEquals(List.of("Version"), heard);
    }

    @Test
    public void eraseSendsTheRowsFromTheBootloaderAndReportsToTheConsole() throws Exception {
        bootloader.addConsolePropertyChangeListener(listener);
        CommandEraseDeviceUART command = new CommandEraseDeviceUART(replies(11), out, memory(DeviceArchitecture.PIC18));
        command.setBootloaderModel(bootloader);

        assertEquals(0, command.execute());
        // The length field counts rows: (0x40 - 0x20) / 16 = 2 rows from the bootloader to the end
        // of memory, starting at address 0x20.
        assertArrayEquals(hex("55 03 02 00 55 AA 20 00 00 00"), out.toByteArray());
        assertEquals(List.of("Console"), heard);
    }

    @Test
    public void eraseEepromCoversTheRowsFromItsOffset() throws Exception {
        // No EEPROM map is built, and the erase still succeeds. 0x80 bytes of EEPROM in 64-byte
        // rows give a length of 2, sent at 0x310000 as 00 00 31 00.
        MemoryModel memory = new MemoryModel(DeviceArchitecture.PIC18);
        memory.setbyteAlignedeepromMemoryOffset(0x310000);
        memory.setbyteAlignedeepromSize(0x80);
        memory.setbyteAlignedEraseRowSize(64);
        CommandEraseDeviceEEPROM command = new CommandEraseDeviceEEPROM(memory);
        // This command takes its streams through setters instead of its constructor.
        command.setInputStream(replies(11));
        command.setOutputStream(out);
        command.setBootloaderModel(bootloader);

        assertEquals(0, command.execute());
        assertArrayEquals(hex("55 03 02 00 55 AA 00 00 31 00"), out.toByteArray());
    }

    @Test
    public void writeFlashSendsEveryBlockWithTheStartBlockLast() throws Exception {
        MemoryModel memory = memory(DeviceArchitecture.PIC18);
        // Blocks of 8 from 0x20 give four 18-byte frames at 0x20, 0x28, 0x30 and 0x38. The block
        // holding the bootloader start, 0x20, is expected last.
        memory.byteAlignedProgramMemory[0x28] = 0x12;
        CommandWriteDeviceFlashUART command = new CommandWriteDeviceFlashUART(replies(4 * 11), out, memory);
        command.setBootloaderModel(bootloader);

        assertEquals(0, command.execute());
        byte[] written = out.toByteArray();
        // Each frame is 18 bytes long, 10 of header and 8 of data, and its address field starts at
        // byte 6.
        assertEquals(List.of(0x28, 0x30, 0x38, 0x20), addresses(written, 18, 6));
        assertArrayEquals(hex("55 02 08 00 55 AA 28 00 00 00 12 FF FF FF FF FF FF FF"),
                Arrays.copyOf(written, 18));
    }

    @Test
    public void writeFlashSkipsBlankBlocksWhenAsked() throws Exception {
        MemoryModel memory = memory(DeviceArchitecture.PIC18);
        // A byte of 0x00 makes the block at 0x30 the only non-blank one, so with skipping on it is
        // the only frame written, ahead of even the start block 0x20.
        memory.byteAlignedProgramMemory[0x30] = 0x00;
        memory.setskipErasedFlashLocationsFlag(true);
        CommandWriteDeviceFlashUART command = new CommandWriteDeviceFlashUART(replies(4 * 11), out, memory);
        command.setBootloaderModel(bootloader);

        assertEquals(0, command.execute());
        assertEquals(List.of(0x30), addresses(out.toByteArray(), 18, 6));
    }

    @Test
    public void writeFlashHalvesPic16Addresses() throws Exception {
        CommandWriteDeviceFlashUART command = new CommandWriteDeviceFlashUART(replies(4 * 11), out,
                memory(DeviceArchitecture.PIC16));
        command.setBootloaderModel(bootloader);

        assertEquals(0, command.execute());
        // PIC16 addresses are sent halved: 0x28 goes out as 0x14, and 0x20 as 0x10.
        assertEquals(List.of(0x14, 0x18, 0x1C, 0x10), addresses(out.toByteArray(), 18, 6));
    }

    @Test
    public void writeEepromSendsTheDataAtItsOffset() throws Exception {
        MemoryModel memory = memory(DeviceArchitecture.PIC18);
        memory.setbyteAlignedeepromMemoryOffset(0x310000);
        memory.setbyteAlignedeepromSize(8);
        memory.createEEPROMMap();
        // In the frame below this byte appears second in the data, behind the blank 0xFF at offset
        // 0.
        memory.byteAlignedEeprom[1] = 0x5A;
        CommandWriteDeviceEEUART command = new CommandWriteDeviceEEUART(replies(11), out, memory);
        command.setBootloaderModel(bootloader);

        assertEquals(0, command.execute());
        assertArrayEquals(hex("55 05 08 00 55 AA 00 00 31 00 FF 5A FF FF FF FF FF FF"), out.toByteArray());

        // a short reply: the block is sent again and the next reply taken
        command = new CommandWriteDeviceEEUART(new SequenceInputStream(replies(5), replies(11)), out, memory);
        command.setBootloaderModel(bootloader);
        assertEquals(0, command.execute());
        assertEquals(3 * 18, out.size());
    }

    @Test
    public void writeConfigSendsTheConfigurationWords() throws Exception {
        MemoryModel memory = memory(DeviceArchitecture.PIC18);
        memory.setbyteAlignedconfigurationWordsOffset(0x300000);
        memory.setbyteAlignedconfigurationWordsSize(2);
        memory.createConfigurationWordsMap();
        // The second configuration byte stays at the blank 0xFF, as the expected frame shows.
        memory.byteAlignedConfigurationWords[0] = 0x08;
        CommandWriteDeviceConfigUART command = new CommandWriteDeviceConfigUART(replies(11), out, memory);
        command.setBootloaderModel(bootloader);

        assertEquals(0, command.execute());
        assertArrayEquals(hex("55 07 02 00 55 AA 00 00 30 00 08 FF"), out.toByteArray());
    }

    @Test
    public void writeConfig32bitSendsTheWordsOfTheMemoryModelGiven() throws Exception {
        MemoryModel memory = new MemoryModel(DeviceArchitecture.PIC32);
        memory.setbyteAlignedconfigurationWordsOffset(0x1FC02FF0);
        memory.setbyteAlignedconfigurationWordsSize(4);
        // The words are assigned directly, with no map built. Set through setMemoryModel, this
        // model's words and address replace those of the MCU32MemoryModel passed to the
        // constructor.
        memory.byteAlignedConfigurationWords = hex("55 FF FF 0F");
        CommandWriteDeviceConfigUART32bit command = new CommandWriteDeviceConfigUART32bit(new MCU32MemoryModel());
        command.setInputStream(replies(11));
        command.setOutputStream(out);
        command.setBootloaderModel(bootloader);
        command.setMemoryModel(memory);

        assertEquals(0, command.execute());
        assertArrayEquals(hex("55 07 04 00 55 AA F0 2F C0 1F 55 FF FF 0F"), out.toByteArray());
    }

    @Test
    public void checksumAcceptsTheImagesChecksum() throws Exception {
        byte[] reply = new byte[12];
        // The checksum of the image, 0x1235, sits little-endian at offsets 10 and 11, after the
        // echoed header.
        reply[10] = 0x35;
        reply[11] = 0x12;
        CommandChecksumUART command = new CommandChecksumUART(new ByteArrayInputStream(reply), out, checksummed());

        assertEquals(0, command.execute());
        // The checksum request puts the byte count 4 in the length field and 0x20 in the address
        // field.
        assertArrayEquals(hex("55 08 04 00 00 00 20 00 00 00"), out.toByteArray());
    }

    @Test
    public void resetIsWrittenWithoutReadingAReply() throws Exception {
        // Reset reads nothing, so an empty reply stream still yields 0.
        CommandResetDeviceUART command = new CommandResetDeviceUART(replies(0), out, memory(DeviceArchitecture.PIC18));

        assertEquals(0, command.execute());
        assertArrayEquals(hex("55 09 00 00 55 AA 00 00 00 00"), out.toByteArray());
    }

    @Test
    public void chainRunsTheCommandsInOrder() throws Exception {
        // Reads come in chain order: 26 bytes for the version and 11 zeros for the erase. Reset
        // reads none.
        byte[] replies = Arrays.copyOf(versionReply(), 26 + 11);
        ByteArrayInputStream in = new ByteArrayInputStream(replies);
        MemoryModel memory = memory(DeviceArchitecture.PIC18);
        CommandReadVersionProtocolUART version = new CommandReadVersionProtocolUART(in, out, memory);
        CommandEraseDeviceUART erase = new CommandEraseDeviceUART(in, out, memory);
        CommandResetDeviceUART reset = new CommandResetDeviceUART(in, out, memory);
        version.setBootloaderModel(bootloader);
        erase.setBootloaderModel(bootloader);
        version.setNextCommand(erase);
        erase.setNextCommand(reset);

        version.executeChain();
        // The three frames appear back to back, in chain order.
        assertArrayEquals(hex("55 00 00 00 00 00 00 00 00 00 55 03 02 00 55 AA 20 00 00 00 55 09 00 00 55 AA 00 00 00 00"),
                out.toByteArray());
    }

    @Test
    public void failuresAreRetriedThenEndTheTransaction() {
        // a checksum mismatch is asked again each retry
        CommandChecksumUART checksum = new CommandChecksumUART(replies(3 * 12), out, checksummed());
        // Each of the three tries gets a 12-byte zero reply whose checksum 0 differs from 0x1235.
        // The 10-byte request is therefore sent three times, 30 bytes in all.
        checksum.setRetryCount(3);
        TransactionFailureException mismatch = assertThrows(TransactionFailureException.class, checksum::execute);
        assertTrue(mismatch.getMessage().contains("Checksum does not match."));
        assertEquals(3 * 10, out.size());

        // a reply of the wrong length
        CommandReadVersionProtocolUART shortReply = new CommandReadVersionProtocolUART(replies(5), out,
                memory(DeviceArchitecture.PIC18));
        TransactionFailureException length = assertThrows(TransactionFailureException.class, shortReply::execute);
        assertTrue(length.getMessage().contains("does not match the expected length"));

        // a version reply of the wrong format
        byte[] notAVersion = versionReply();
        // A zero erase row size is what makes this reply fail the format check.
        notAVersion[20] = 0;
        CommandReadVersionProtocolUART format = new CommandReadVersionProtocolUART(
                new ByteArrayInputStream(notAVersion), out, memory(DeviceArchitecture.PIC18));
        // The stream holds a single reply, so only one try is allowed.
        format.setRetryCount(1);
        TransactionFailureException wrongFormat = assertThrows(TransactionFailureException.class, format::execute);
        assertTrue(wrongFormat.getMessage().contains("Bootloader Version format not correct"));

        // an I/O error on the link
        OutputStream broken = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("port closed");
            }
        };
        CommandEraseDeviceUART erase = new CommandEraseDeviceUART(replies(11), broken, memory(DeviceArchitecture.PIC18));
        erase.setBootloaderModel(bootloader);
        TransactionFailureException io = assertThrows(TransactionFailureException.class, erase::execute);
        assertTrue(io.getMessage().contains("port closed"));
    }

    @Test
    public void consoleTextIsHandedBackOldestFirst() {
        bootloader.setConsoleText("first");
        bootloader.setConsoleText("second");

        // Console text comes back oldest first: each get returns the next stored string in the
        // order it was set.
        assertEquals("first", bootloader.getConsoleText());
        assertEquals("second", bootloader.getConsoleText());
    }
}

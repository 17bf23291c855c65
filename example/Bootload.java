/*
 * Reads a raw image file, places it in a PIC18 program-memory model at the bootloader offset, then
 * runs a chain of UART commands against BootloaderDeviceUART: read version, erase, write flash,
 * checksum and reset. All five commands share one memory model and the device's one pair of
 * streams. An observer on the bootloader model prints every change it hears as hex bytes. A
 * TransactionFailureException from executeChain is caught and printed in place of the success
 * line.
 */
import dalveRo.BootloaderModel;
import dalveRo.DeviceArchitecture;

import device.BootloaderDeviceUART;

import exceptionclasses.TransactionFailureException;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import observers.ABootloaderObserver;

import priroRa.CommandChecksumUART;
import priroRa.CommandEraseDeviceUART;
import priroRa.CommandReadVersionProtocolUART;
import priroRa.CommandResetDeviceUART;
import priroRa.CommandWriteDeviceFlashUART;

import valroVex.MemoryModel;

/**
 * Bootloads a raw binary image into a PIC18 over UART, here the device
 * stand-in of stubs/. After the build:
 * java -cp target/classes example/Bootload.java image.bin
 */
public class Bootload {

    public static void main(String[] args) throws Exception {
        // The first argument names the image; its bytes are copied as they are, with no hex-record
        // parsing.
        byte[] image = Files.readAllBytes(Path.of(args[0]));

        MemoryModel memory = new MemoryModel(DeviceArchitecture.PIC18);
        memory.setbyteAlignedprogramMemorySize(0x8000);
        // The image lands at 0x800, so it can hold at most 0x8000 - 0x800 = 0x7800 bytes before
        // the copy below throws IndexOutOfBoundsException.
        memory.setbyteAlignedbootloaderOffset(0x800);
        memory.setbyteAlignedEraseRowSize(64);
        // The sizes must be set before the map is built, because the copy on the next line writes
        // into that map.
        memory.createProgramMemoryMap();
        System.arraycopy(image, 0, memory.byteAlignedProgramMemory, memory.byteAlignedBootloaderOffset, image.length);

        BootloaderModel bootloader = new BootloaderModel();
        bootloader.addPropertyChangeListener(new ABootloaderObserver() {
            @Override
            public void handleEvent(BootloaderModel model, String whatChanged, String updateValue) {
                StringBuilder reply = new StringBuilder();
                for (char c : updateValue.toCharArray()) {
                    // Each char of the reply becomes two hex digits and a space, so a char of 0x08
                    // prints as "08 ".
                    reply.append(String.format("%02X ", (int) c));
                }
                System.out.println(whatChanged + ": " + reply);
            }
        });

        // The 64 matches the erase row size given to the memory model, so an erase clears the same
        // span on both sides.
        BootloaderDeviceUART device = new BootloaderDeviceUART(64);
        InputStream in = device.getInputStream();
        OutputStream out = device.getOutputStream();
        CommandReadVersionProtocolUART version = new CommandReadVersionProtocolUART(in, out, memory);
        CommandEraseDeviceUART erase = new CommandEraseDeviceUART(in, out, memory);
        CommandWriteDeviceFlashUART write = new CommandWriteDeviceFlashUART(in, out, memory);
        CommandChecksumUART checksum = new CommandChecksumUART(in, out, memory);
        CommandResetDeviceUART reset = new CommandResetDeviceUART(in, out, memory);
        // Only the version, erase and write commands are given the bootloader model.
        version.setBootloaderModel(bootloader);
        erase.setBootloaderModel(bootloader);
        write.setBootloaderModel(bootloader);
        version.setNextCommand(erase);
        erase.setNextCommand(write);
        write.setNextCommand(checksum);
        checksum.setNextCommand(reset);

        try {
            // The chain starts at its head, the version command.
            version.executeChain();
            System.out.println("Checksum verified.");
        } catch (TransactionFailureException ex) {
            System.out.println("Stopped: " + ex.getMessage());
        }
    }
}

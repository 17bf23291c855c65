package com.microchip.mcu8.commandcore;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.BootloaderModel;
import dalveRo.DeviceArchitecture;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.IPacketProcessor;
import packetprocessor.PacketProcessorReadData;
import packetprocessor.PacketProcessorReadDataMCU32;

import valroVex.MCU32MemoryModel;
import valroVex.MemoryModel;

/**
 *
 * Abstract Base class from which bootloader command operations inherit. This
 * contains all the command and operation processing logic.
 */
public abstract class ACommandBase implements ICommandBase {

    /**
     * Time out for any IO
     */
    protected int timeOut = 100;
    /**
     * Retry count for IO operations
     */
    protected int retryCount = 5;
    /**
     * data value and Version from the bootloader are these instances Process
     * the version specific Response read.
     */
    protected PacketProcessorReadData processReadData;
    /**
     * For MCU32
     */
    protected PacketProcessorReadDataMCU32 processReadDataMCU32;
    /**
     * Each command utilizes a specific packet processor which converts the
     * Models back and forth to Transaction Bytes as need for communication.
     */
    protected IPacketProcessor commandSpecificPacketProcessor;
    /**
     * The model instance controlling the in-memory representation of Processor
     * Bootlaoder Communication commands.
     */
    public BootloaderModel modelBootloader = null;
    /**
     * The model of the device's memory Map
     */
    public MemoryModel deviceMemoryModel = null;
    /**
     * The input Stream over which communication with the Microcontroller's
     * Bootloader are processed.
     */
    public InputStream bootloaderInputStream = null;
    /**
     * The Output Stream over which communication with the Microcontroller's
     * Bootloader are processed.
     */
    public OutputStream bootloaderOutputStream = null;
    /**
     * The model of the mcu32 device's memory Map
     */
    public MCU32MemoryModel mcu32DeviceMemoryModel = null;
    /**
     * Chained commands can be added, these will be executed in order from
     * beginning to end.
     */

    ACommandBase nextCommand;

    /**
     * All commands will each validate the level of validation to be conducted
     * on them.
     *
     * @return
     * @throws ValidationException
     */
    public abstract int validateLevel2() throws ValidationException;

    /**
     * All commands will process their actions
     *
     * @return
     * @throws TransactionFailureException
     */
    public abstract int process() throws TransactionFailureException;

    /**
     * Each command will indicate which data payload style packet processing
     * they rely on.
     */
    protected abstract void setPacketProcessorToUse();

    /**
     * The data payload version of the packet processor is always instantiated
     * in case there are both varieties of packet processor expected to be
     * utilized.
     */
    public void setProcessReadData() {
        // Subclasses that unpack a reply use processReadData without creating it, so this must be
        // called before process(). Otherwise the unpack step throws NullPointerException.
        this.processReadData = new PacketProcessorReadData();
    }

    /**
     * For MCU32, created a set method
     */
    public void setProcessReadDataMCU32() {
        // The MCU32 subclasses unpack only through processReadDataMCU32, so they need this call
        // before process().
        this.processReadDataMCU32 = new PacketProcessorReadDataMCU32();
    }

    /**
     * Chaining of commands is possible.
     *
     * @param nextCommand
     */
    public void setNextCommand(ACommandBase nextCommand) {
        // Links form a singly linked list run front to back. A chain that loops back on itself
        // makes executeChain recurse until the stack is exhausted.
        this.nextCommand = nextCommand;
    }

    /**
     * Command execution is automatically chained, called in order of addition
     * and execute each command without need to specifically manage each.
     *
     * @throws TransactionFailureException
     */
    public void executeChain() throws TransactionFailureException {
        // The status returned by execute() is dropped. A TransactionFailureException stops the
        // chain here, and later commands never run.
        this.execute();
        if (this.nextCommand != null) {
            // Recursion depth equals the chain length, one stack frame per link.
            this.nextCommand.executeChain();
        }
    }

    /**
     * Bootloader Model to be associated with a command
     *
     * @param model
     */
    public void setBootloaderModel(BootloaderModel model) {
        this.modelBootloader = model;
    }

    /**
     * The InputStream used by the bootloader communication stuff is set here.
     *
     * @param receiveStream
     */
    public void setInputStream(InputStream receiveStream) {
        this.bootloaderInputStream = receiveStream;
    }

    /**
     * Accessor method for bootloader Input Stream instance
     *
     * @return
     */
    public InputStream getInputStream() {
        return this.bootloaderInputStream;
    }

    /**
     * The OutputStream used by the bootloader communication stuff is set here.
     *
     * @param transmitStream
     */
    public void setOutputStream(OutputStream transmitStream) {
        this.bootloaderOutputStream = transmitStream;
    }

    /**
     * Accessor method for bootloader Output Stream instance
     *
     * @return
     */
    public OutputStream getOutputStream() {
        return this.bootloaderOutputStream;
    }

    /**
     * Executes this command by running its process step.
     *
     * @return
     * @throws TransactionFailureException
     */
    @Override
    public int execute() throws TransactionFailureException {
        return this.process();
    }

    /**
     * The model of the device's memory Map
     *
     * @param deviceMemoryModel
     */
    @Override
    public void setMemoryModel(MemoryModel deviceMemoryModel) {
        this.deviceMemoryModel = deviceMemoryModel;
    }

    /**
     * Define the memory model to use with the command
     *
     * @param whichDeviceFamily
     */
    @Override
    public void setDeviceArchitecture(DeviceArchitecture whichDeviceFamily) {
        // This writes into the current memory model, so setMemoryModel must be called first. With
        // no model set it throws NullPointerException.
        deviceMemoryModel.deviceFamily = whichDeviceFamily;
    }

    /**
     * Update the time out with a specified value
     *
     * @param timeOut
     */
    @Override
    public void setTimeout(int timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * Update the retry count with the specified value
     *
     * @param retryCount
     */
    @Override
    public void setRetryCount(int retryCount) {
        // Subclass loops run while this is nonzero and spend one retry per failed attempt, without
        // refilling it. The remainder carries over to later calls on this instance, and 0 makes
        // process() return 0 with nothing sent.
        this.retryCount = retryCount;
    }
}

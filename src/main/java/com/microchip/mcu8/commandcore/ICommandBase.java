package com.microchip.mcu8.commandcore;

import exceptionclasses.TransactionFailureException;

import dalveRo.DeviceArchitecture;

import valroVex.MemoryModel;

/**
 * Interface for the Generic Command Protocol Implementation
 */
public interface ICommandBase {
    
    /**
     * Execute the current command
     * @return
     * @throws TransactionFailureException 
     */
    public int execute() throws TransactionFailureException ;
    
    /**
     * The model of the device's memory Map
     * @param deviceMemoryModel 
     */
    public void setMemoryModel(MemoryModel deviceMemoryModel);
    
    /**
     * Define the memory model to use with the command
     * @param whichDeviceFamily 
     */
    public void setDeviceArchitecture(DeviceArchitecture whichDeviceFamily);
    
    /**
     * Update the time out with a specified value
     * @param timeOut 
     */
    public void setTimeout(int timeOut);

    /**
     * Update the retry count with the specified value
     * @param retryCount 
     */
    public void setRetryCount(int retryCount);
}

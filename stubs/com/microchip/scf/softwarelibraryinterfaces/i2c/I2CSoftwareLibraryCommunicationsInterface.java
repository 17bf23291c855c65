/*
 * Stand-in for Microchip's I2C software library interface, which no registry
 * serves. It holds only the members the I2C command bases call; the caller of
 * the library hands in an implementation.
 */
package com.microchip.scf.softwarelibraryinterfaces.i2c;

import java.io.IOException;

public interface I2CSoftwareLibraryCommunicationsInterface {

    /**
     * Writes the bytes to the device.
     *
     * @param data bytes to write
     * @param timeOut time out for the transfer
     * @throws IOException
     */
    public void WriteI2cData(byte[] data, int timeOut) throws IOException;

    /**
     * Reads bytes from the device into data.
     *
     * @param data buffer to fill
     * @param timeOut time out for the transfer
     * @return the number of bytes read
     * @throws IOException
     */
    public int ReadI2cData(byte[] data, int timeOut) throws IOException;
}

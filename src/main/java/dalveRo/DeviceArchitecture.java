/*
 * Four device architecture families, as plain enum constants.
 */
package dalveRo;

public enum DeviceArchitecture {
    PIC18,
    PIC16,
    PIC24,
    PIC32
}

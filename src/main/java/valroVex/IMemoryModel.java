package valroVex;

/**
 * Common type for the firmware memory image models. This interface is implemented by the "MCU32MemoryModel" class.
 */
public interface IMemoryModel {

}

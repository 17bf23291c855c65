package exceptionclasses;

/**
 * Thrown when a packet to send or a reply received fails validation.
 */
public class ValidationException extends Exception {

    /**
     * What failed, reported by the command bases when a transaction fails.
     */
    public String whatException;

    /**
     * @param whatException what failed
     */
    public ValidationException(String whatException) {
        super(whatException);
        // Holds the same text as getMessage(), so both give the failure.
        this.whatException = whatException;
    }
}

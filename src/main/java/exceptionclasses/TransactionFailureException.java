package exceptionclasses;

/**
 * Thrown when a command's retries are used up.
 */
public class TransactionFailureException extends Exception {

    /**
     * @param message why the transaction failed
     */
    public TransactionFailureException(String message) {
        // The caller reads the reason back through getMessage(), as Bootload prints it.
        super(message);
    }
}

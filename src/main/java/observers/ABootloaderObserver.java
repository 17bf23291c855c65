/*
 * Callback receiving the model, a change tag and the new value.
 */
package observers;

import dalveRo.BootloaderModel;

public abstract class ABootloaderObserver {
    
    public abstract void handleEvent(BootloaderModel model, String whatChanged, String updateValue);
}

/*
 * Holds the bootloader's version string and a queue of console messages, and pushes each change to
 * registered observers. setVersion notifies the model observer list with the tag "Version".
 * setConsoleText appends to the queue and notifies the separate console observer list with
 * "Console". A listener can then drain messages oldest first through getConsoleText. Observers are
 * called in registration order and receive this model.
 */
package dalveRo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import observers.ABootloaderObserver;

public class BootloaderModel {
    
    public boolean updateValueFlag = true;
        
    private String version = null;
    /**
     * First-in, first-out queue of console lines; append and removal both synchronize on this
     * model.
     */
    private List<String> console = new ArrayList<>();
    List<ABootloaderObserver> modelObserver = new ArrayList<>();
    List<ABootloaderObserver> consoleObserver = new ArrayList<>();
    
    public void setVersion(String version){
        
        this.version = version;
        callObservers("Version", version);
    }
    
    public String getVersion(){
        
        return version;
    }
    
    public synchronized void setConsoleText(String text){
        
        console.add(text);
        callConsoleObservers("Console", text);
    }
    
    // Removes and returns the oldest queued console message.
    public synchronized String getConsoleText(){
         
        Iterator<String> iterate = console.iterator();
        // Throws NoSuchElementException when the queue is empty, so call this only once per queued
        // message.
        String element = iterate.next();
        iterate.remove();
        return element;
    }
    
    public void addPropertyChangeListener(ABootloaderObserver listener){
        
        modelObserver.add(listener);
    }
    
    public void addConsolePropertyChangeListener(ABootloaderObserver listener){
        
        consoleObserver.add(listener);
    }
    
    public void callObservers(String whatChanged, String changed){
        
        for(ABootloaderObserver observer : modelObserver){
            observer.handleEvent(this, whatChanged, changed);
        }
    }
    
    public void callConsoleObservers(String whatChanged, String changed){
        
        for(ABootloaderObserver observer : consoleObserver){
            observer.handleEvent(this, whatChanged, changed);
        }
    }
    
    

}

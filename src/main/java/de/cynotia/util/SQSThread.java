/*
 * Thread subclass whose constructors bump a shared static counter and rename the thread to "SQS-",
 * then the given name (or "Thread" when none is given), then the counter left-padded to five
 * digits.
 */
package de.cynotia.util;

public class SQSThread 
extends Thread {
    /**
     * Incremented before naming, so the first thread gets 00001; shared by all constructors and
     * never reset.
     */
    private static Long internalID = 0L;
    public final static String threadPrefix = "SQS-";
    
    public SQSThread(){
        super();
        internalID++;
        setMyName();
    }
    
    public SQSThread(Runnable target){
        super(target);
        internalID++;
        setMyName();
    }

    public SQSThread(String name){
        super(name);
        internalID++;
        setMyName(name);
    }

    public SQSThread(ThreadGroup group, Runnable target){
        super(group, target);
        internalID++;
        setMyName();
    }

    public SQSThread(ThreadGroup group, String name){
        super(group, name);
        internalID++;
        setMyName(name);
    }

    public SQSThread(Runnable target, String name){
        super (target, name);
        internalID++;
        setMyName(name);
    }

    public SQSThread(ThreadGroup group, Runnable target, String name){
        super(group, target, name);
        internalID++;
        setMyName(name);
    }

    public SQSThread(ThreadGroup group, Runnable target, String name, long stackSize){
        super(group, target, name, stackSize);
        internalID++;
        setMyName(name);
    }

    /**
     * Left-pads q with zeros up to len characters; longer strings are kept whole, so ID 123456
     * stays six digits.
     */
    private String convert(String q, int len){
        String result = q;
        while(result.length() < len){
            result = "0"+result;
        }
        return result;
    }
    
    public void setMyName(){
        setMyName("");
    }
    
    /**
     * A name that already starts with "SQS-" keeps the name the Thread constructor set. An empty
     * name becomes, for example, "SQS-Thread00002", and "Worker" becomes "SQS-Worker00002".
     */
    public void setMyName(String name) {
        if (name.length() > 0 && (! name.startsWith(threadPrefix)))
            setName(threadPrefix + name + convert(internalID.toString(), 5));
        else if (name.length() == 0)
            setName(threadPrefix + "Thread" + convert(internalID.toString(), 5));
    }
}

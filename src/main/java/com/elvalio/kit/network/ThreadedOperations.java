/*
 * Runs queued operations one at a time, in enqueue order, on a thread started by the constructor;
 * getInstance lazily creates one shared instance, but each direct construction starts its own
 * thread and queue. Exceptions from an operation are swallowed. After abort the queue still
 * drains, then the thread ends.
 */
package com.elvalio.kit.network;

import java.util.Vector;

public class ThreadedOperations implements Runnable {
    private static ThreadedOperations threadPool;

    private volatile boolean running = true;
    private final Vector<ThreadedOperation> operations = new Vector<ThreadedOperation>();

    public ThreadedOperations() {
        new Thread(this).start();
    }

    public static synchronized ThreadedOperations getInstance() {
        if (threadPool == null)
        {
            threadPool = new ThreadedOperations();
        }
        return threadPool;
    }

    public void enqueueOperation(ThreadedOperation nextOperation){
        operations.addElement(nextOperation);
        synchronized(this) {
            notify();
        }
    }

    public void abort()
    {
        running = false;
        synchronized(this){
            notify();
        }
    }

    @Override
    public void run() {

        while(running){
            while(operations.size() > 0){
                try{
                    operations.firstElement().execute();
                }
                catch(Exception ex){

                }
                operations.removeElementAt(0);
            }

            synchronized(this){
                try {
                    // Checking size under the lock pairs with enqueue's notify, so an operation
                    // added just before waiting is never missed.
                    if (operations.size() == 0 && running) wait();
                } catch (InterruptedException e) { }
            }
        }

    }
}

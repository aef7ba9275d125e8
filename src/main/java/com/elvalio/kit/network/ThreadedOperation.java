package com.elvalio.kit.network;

/**
 * Defines a basic unit of work for ThreadedOperations.
 */
public interface ThreadedOperation {
    /**
     * This function represents the work done by a generic operation
     */
    void execute();
}

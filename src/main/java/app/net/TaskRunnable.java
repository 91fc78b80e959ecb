/*
 * A job takes no input and returns nothing, so each implementation carries its own data and
 * reports its own outcome.
 */
package app.net;

/**
 * A job that can be run again: PayUtils keeps each billing job as one and executes it once the
 * billing client is connected.
 */
public interface TaskRunnable {
    void execute();
}

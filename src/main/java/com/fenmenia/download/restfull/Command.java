/*
 * Contract for asynchronous commands: execute starts the work, cancel stops it, and getErrorCode
 * reports 0 on success.
 */
package com.fenmenia.download.restfull;

public interface Command {
    public final static int ERR_SUCCESS = 0;

    public interface OnComListener {
        public void respComCompleted(Command cmd);
    }

    public void execute();
    public void cancel();
    public int getErrorCode();
}

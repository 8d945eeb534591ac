/*
 * Runs handleCommand on a new thread, then posts message 0, and the handler's thread calls Fire
 * unless cancel ran first. cancel sets the flag under the object lock, then waits for the worker
 * to finish.
 */
package com.fenmenia.download.restfull;

import android.os.Message;

public abstract class ThreadCommand extends TestCom implements Runnable { 
	
	protected Thread thread = null;
	protected boolean cancelled = false;
	
	public ThreadCommand() {
	}
	
	public void execute() {
		thread = new Thread(this);
		thread.start();
	}
	
	@Override
	public void cancel() {
		// A second cancel, or one made before execute, returns at once.
		if (thread == null || cancelled)
			return;
		
		synchronized(this) {
			cancelled = true;
		}
		
		try {
			// Blocks the caller until handleCommand returns; since handleMessage checks the flag
			// under the same lock, a completion already queued is dropped.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		thread = null;
	}
	
	abstract public void handleCommand();
	
	@Override
	public void run() {
		handleCommand();
		
		sendMessage(obtainMessage(0));
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 0:
			synchronized(this) {
				if (cancelled)
					return;
				Fire();
			}
			break;
		}

		super.handleMessage(msg);
		return;
	}
}

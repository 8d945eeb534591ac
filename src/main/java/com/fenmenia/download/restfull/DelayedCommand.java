/*
 * Calls Fire on the handler's thread after the given delay in milliseconds; cancel removes the
 * pending message, so the listener is not called.
 */
package com.fenmenia.download.restfull;

import android.os.Message;

public class DelayedCommand extends TestCom {
	final int DELAY_MESSAGE = 1;
	long delayTime;
	
	public DelayedCommand(long aDelayTime) {
		delayTime = aDelayTime;
	}
	
	@Override
    public void handleMessage(Message msg) {
		switch(msg.what) {
		case DELAY_MESSAGE:
			Fire();
			break;
		
		default:
			super.handleMessage(msg);
			break;
		}
	}
	
	public void cancel() {
		removeMessages(DELAY_MESSAGE);
	}
	
	/**
	 * A delay of zero or less still goes through the message queue, so Fire never runs inside
	 * execute.
	 */
	public void execute() {
		if (delayTime > 0) {
			sendMessageDelayed(obtainMessage(DELAY_MESSAGE), delayTime);
		} else {
			sendMessage(obtainMessage(DELAY_MESSAGE));
		}
	}
}

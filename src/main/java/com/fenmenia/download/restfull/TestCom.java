/*
 * Base for commands: a Handler that keeps the listener and the error code, whose Fire reports to
 * the listener, if one is set, on the calling thread.
 */
package com.fenmenia.download.restfull;

import android.os.Handler;

public abstract class TestCom extends Handler implements Command{
	protected OnComListener onComListener;
	protected int errorCode = ERR_SUCCESS;
	
	public Object data = null;
	public int tag = 0;
	
	public void setOnCommandResult(OnComListener aListener) {
		onComListener = aListener;
	}

	public int getErrorCode() {
		return errorCode;
	}
	

	public void Fire() {
		if (onComListener != null) {
			onComListener.respComCompleted(this);
		}
	}

}

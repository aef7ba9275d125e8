/*
 * Callbacks for stream completion, percentage progress and failure messages.
 */
package com.elvalio.kit.json;

public interface JsonStreamerListener {

	public abstract void onStreamComplete();
	public abstract void onProgress(int percent);
	public abstract void onStreamFailed(String message);
	
}

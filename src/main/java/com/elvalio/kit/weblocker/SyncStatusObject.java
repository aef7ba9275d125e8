/*
 * Holds mutable sync progress (a step description, float current and total step counts, an
 * activity description and a step number), which clear resets together.
 */
package com.elvalio.kit.weblocker;

public class SyncStatusObject {
	
	String syncStepDesc;
	float progressCurrentStep;
	float progressTotalSteps;
	private String syncActivityDesc;
	private int syncStep;

	/**
	 * Sets the strings to null and the numbers to zero, so progress then reads zero of zero steps.
	 */
	void clear() {
		syncStepDesc = null;
		setSyncActivityDesc(null);
		progressCurrentStep = 0;
		progressTotalSteps = 0;
		setSyncStep (0);	
	}

	public String getSyncActivityDesc() {
		return syncActivityDesc;
	}

	public void setSyncActivityDesc(String syncActivityDesc) {
		this.syncActivityDesc = syncActivityDesc;
	}

	public int getSyncStep() {
		return syncStep;
	}

	public void setSyncStep(int syncStep) {
		this.syncStep = syncStep;
	}
}

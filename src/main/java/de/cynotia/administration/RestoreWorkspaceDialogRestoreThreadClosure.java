package de.cynotia.administration;

import de.cynotia.util.ContextHelper;

/**
 * Runnable showing the current restore message and incrementing the ProgressBar.
 * 
 */
class RestoreWorkspaceDialogRestoreThreadClosure implements Runnable {

	final RestoreWorkspaceDialog.RestoreThread restoreThread;

	RestoreWorkspaceDialogRestoreThreadClosure(RestoreWorkspaceDialog.RestoreThread rt) {
		this.restoreThread = rt;
	}

	/**
	 * incrementing the process
	 */
	public void run() {
        // detailed messages to see what's going on during the restore
		if (restoreThread.message != null && restoreThread.message.length() > 0) {
			restoreThread.mPBD.addDetailedMessage(restoreThread.message+ContextHelper.NEW_LINE_LOCAL);
		}
		// The bar advances once per run, even when the message was null or empty and no detail
		// line was added.
		restoreThread.mPBD.increaseProgressBarCount();
	}
}

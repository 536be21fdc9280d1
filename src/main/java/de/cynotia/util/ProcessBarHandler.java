package de.cynotia.util;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Writes each log record as a line into the details of a
 * {@link ProcessBarDialog}.
 */
public class ProcessBarHandler extends Handler {

	private final ProcessBarDialog dialog;

	public ProcessBarHandler(ProcessBarDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void publish(LogRecord record) {
		if (isLoggable(record))
			dialog.addDetailedMessageLine(record.getMessage());
	}

	@Override
	public void flush() {
		// the dialog shows each line at once
	}

	@Override
	public void close() {
		// the dialog is closed by its owner
	}
}

/*
 * Abstract unchecked exception base that only passes its message to RuntimeException.
 */
package com.wa.sdk.wa;

public abstract class SdkRuntimeException extends RuntimeException {
	public SdkRuntimeException(String msg) {
		super(msg);
	}
}

/*
 * Contract for showing an error or an informational message.
 */
package com.wa.sdk.wa;

public abstract class TipView {

	public abstract void showError(CharSequence message);

	public abstract void showInfo(CharSequence message);
}

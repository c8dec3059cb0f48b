/*
 * Callbacks that MaAskDialog.react runs for a yes or ok answer and for a no answer, before
 * closing.
 */
package ixbevik.lib;

public interface MaAskDialogInterface {
	void askDialogYes();
	void askDialogNo();
}

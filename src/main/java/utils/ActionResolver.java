/*
 * Interface through which shared code asks the platform for dialogs, toasts, tracking, screen
 * setup, XML reader and writer instances, texture packing and file naming details.
 * showYesNoQuestion takes one DialogCallback for each answer.
 */
package utils;

import xml.IXMLReader;
import xml.IXMLWriter;

public interface ActionResolver {

	public void track(String s);

	public void showToast(CharSequence text, int duration);

	public void showAlertBox(String alertBoxTitle, String alertBoxMessage, String alertBoxButtonText);

	public void showFullVersionQuestion(String string, boolean exit);

	public void startMethodTracing(String string);

	public void stopMethodTracing();

	public void openFullVersion();

	public void openThisVersion();

	public interface DialogCallback {
		void onClick();
	}

	public void showYesNoQuestion(String question, DialogCallback yesCallback, DialogCallback noCallback);

	public float convertMMtoPixels(float mm);

	public void lightsOut();

	public void setupScreen();

	public IXMLReader createXMLReader();

	public IXMLWriter createXMLWriter();

	public boolean isLandscape();

	public String getPackageName();

	public void packTextures(String srcFolder);

	public String getAudioExtension();

	public String getExternalPrefix();
}

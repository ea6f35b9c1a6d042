/*
 * Desktop implementation of the action resolver. Dialogs, toasts, tracking and method tracing do
 * nothing here, and a few methods return fixed desktop values. setupScreen sizes a window to the
 * Debug desktop resolution, and XML handling uses the Java reader and writer. packTextures
 * regenerates an atlas from its unpacked images only when one of them is newer than the packed
 * PNG.
 */
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.tools.imagepacker.TexturePacker2;

import utils.ActionResolver;
import utils.Debug;

import xml.IXMLReader;
import xml.IXMLWriter;
import xml.java.JavaXMLReader;
import xml.java.JavaXMLWriter;

public abstract class ActionResolverDesktop implements ActionResolver {
    @Override
    public void openFullVersion() {
    }

    @Override
    public void openThisVersion() {
    }

    @Override
    public void showAlertBox(final String alertBoxTitle, final String alertBoxMessage, final String alertBoxButtonText) {
    }

    @Override
    public String getPackageName() {
        return "rico";
    }

    @Override
    public void track(final String site) {
    }

    @Override
    public void showToast(final CharSequence toastMessage, final int toastDuration) {
    }

    @Override
    public void showYesNoQuestion(final String question, final DialogCallback yes, final DialogCallback no) {
    }

    @Override
    public void showFullVersionQuestion(final String notAvailableFunction, final boolean plural) {
    }

    @Override
    public void startMethodTracing(final String name) {
    }

    @Override
    public void stopMethodTracing() {
    }

    @Override
    public boolean isLandscape() {
        return false;
    }

    @Override
    public float convertMMtoPixels(float mm) {
        // Fixed scale of 10 pixels per millimetre, independent of the actual screen, so 2.5 mm
        // gives 25 px.
        return mm * 10;
    }

    @Override
    public void lightsOut() {
    }

    @Override
    public void setupScreen() {
        Gdx.graphics.setDisplayMode(Debug.DESKTOP_RES_X, Debug.DESKTOP_RES_Y, false);
    }

    @Override
    public IXMLReader createXMLReader() {
        return new JavaXMLReader(this);
    }

    @Override
    public IXMLWriter createXMLWriter() {
        return new JavaXMLWriter();
    }

    @Override
    public String getAudioExtension() {
        return "ogg";
    }

    @Override
    public String getExternalPrefix() {
        return ".Nubs/";
    }

    @Override
    public void packTextures(String atlas) {
        String inputDir = Debug.ABSOLUTE_UNPACKED_PATH + atlas + "/";
        // Holds the newest modification time among the entries of the unpacked folder; because it
        // starts at 0, an empty folder never triggers packing.
        long lastModifiedInput = 0;
        FileHandle inputHandle = Gdx.files.absolute(inputDir);
        // These checks run only when the JVM has assertions enabled.
        assert (inputHandle.exists());
        for (FileHandle inner : inputHandle.list()) {
            if (inner.lastModified() > lastModifiedInput) {
                lastModifiedInput = inner.lastModified();
            }
        }

        String outputDir = Debug.ABSOLUTE_ASSETS_PATH + atlas;
        FileHandle outputHandle = Gdx.files.absolute(outputDir + "/" + atlas + ".png");
        assert (outputHandle.exists());
        long lastModifiedOutput = outputHandle.lastModified();

        // For example, if the newest input is at time 200 and the PNG at 150, the atlas is
        // repacked into outputDir under the atlas name; equal times skip packing.
        if (lastModifiedInput > lastModifiedOutput) {
            TexturePacker2.process(inputDir, outputDir, atlas);
        }
    }
}

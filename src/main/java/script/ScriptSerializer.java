/*
 * Writes a list of script steps as an XML script file named at construction, wrapped in a Script
 * with both flags false. The file name is built as path + filename, so path must end with a
 * separator. The file is overwritten, serialization errors are rethrown unchecked, and the stream
 * is closed in every case.
 */
package script;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.OutputStream;
import java.util.List;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class ScriptSerializer
{
	private final String filename;
	
	public ScriptSerializer(String filename)
	{
		this.filename = filename;
	}
	
	public void write(String path, List<ScriptObject> objects)
	{
		Serializer s = FileUtils.getSerializer(false);
		FileHandle fh = null;
		fh = Gdx.files.absolute(path + filename + ".xml");
				
		OutputStream os = fh.write(false);
		try
		{
			s.write(new Script(objects, false, false),os);
		} catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		} finally
		{
			StreamUtils.closeQuietly(os);
		}
	}
}

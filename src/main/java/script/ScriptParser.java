/*
 * Loads scripts/<name>.xml from internal files and deserializes it into a Script. A missing file
 * or XML that fails to parse prints the stack trace and returns an empty script with both flags
 * false, which setScript then discards.
 */
package script;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.LinkedList;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class ScriptParser
{
	public Script read(String filename)
	{
		Serializer s = FileUtils.getSerializer(false);
		FileHandle fh = FileUtils.internal("scripts/" + filename + ".xml");
		try
		{
			String src = fh.readString();
			Script result = null;
			try
			{
				result = s.read(Script.class, src);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				result = new Script(new LinkedList<ScriptObject>(),false,false);
			}
			return result;
		}
		catch ( GdxRuntimeException e)
		{
			e.printStackTrace();
			return new Script(new LinkedList<ScriptObject>(),false,false);
		}
	}
}

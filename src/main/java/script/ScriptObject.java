/*
 * Base type for every script step that Script's XML union can produce.
 */
package script;

public class ScriptObject
{
	public ScriptObject()
	{
	}
}

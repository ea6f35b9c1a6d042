/*
 * Receives, in order, each script step that ScriptManager does not handle itself.
 */
package script;

public interface IScriptable
{
	public void actOn(ScriptObject so);
}

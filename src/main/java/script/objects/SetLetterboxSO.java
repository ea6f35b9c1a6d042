/*
 * Script step with a required enable flag and an optional instant flag that defaults to false.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class SetLetterboxSO extends ScriptObject {
    @Attribute
    public boolean enable;
    @Attribute(required = false)
    public boolean instant;
}

/*
 * Script step carrying required text plus a tip type and a button, both enums declared in HUD.
 */
package script.objects;

import hud.HUD;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class ControlTipSO extends ScriptObject {
    @Attribute
    public String text;
    @Attribute
    public HUD.ControlTipType type;
    @Attribute
    public HUD.ControlTipButton button;
}

package script.objects;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Both are required; type must name a Hero.MovementType constant exactly.
 */
public class MovementTypeSO extends ScriptObject {
    // type of the hero
    @Attribute
    public Hero.MovementType type;
    // sid of the hero
    @Attribute
    public long sid;
}

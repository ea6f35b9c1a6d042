/*
 * Script step naming an entity by sid, one axis, a comparator and a float threshold; the axis and
 * comparator are read from XML as constants of the two nested enums, and all four are required.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class SleepUntilPositionSO extends ScriptObject {
    @Attribute
    public long sid;
    @Attribute
    public Coordinate coordinate;
    @Attribute
    public Comparator comparator;
    @Attribute
    public float value;

    public enum Coordinate {
        X, Y
    }

    public enum Comparator {
        GTE, LTE
    }
}

/*
 * Converts between XML attribute strings and typed values. Each attribute parser fetches its
 * string through getValue, which throws when a required attribute is missing. When an optional
 * attribute is absent, the parser returns the caller's default, null or an empty collection. The
 * serializers produce matching strings: sets joined by commas, lists joined by "$$$", and vectors
 * written as "x,y".
 */
package xml;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XMLUtils {

	/**
	 * An absent optional attribute comes back as null; only a missing required one throws.
	 */
	public static String getValue(IAttributesWrapper atts, String name, boolean required) {
		String v = atts.getValue(name);
		if (v == null && required) {
			throw new RuntimeException("Couldn't find attribute " + name + ", but is required!");
		}
		return v;
	}

	public static boolean parseBoolean(IAttributesWrapper atts, String name, boolean required, boolean _default) {
		String s = getValue(atts, name, required);
		if (s != null) {
			return Boolean.parseBoolean(s);
		} else{
			return _default;
		}
	}

	/**
	 * Enum.valueOf needs the exact constant name and throws IllegalArgumentException otherwise;
	 * only null input yields the default.
	 */
	public static <E extends Enum<E>> E parseEnum(Class<E> e, String s, E _default) {
		if (s != null) {
			return Enum.valueOf(e, s);
		} else{
			return _default;
		}
	}

	public static <E extends Enum<E>> E parseEnum(Class<E> e, IAttributesWrapper atts, String name, boolean required, E _default) {
		String s = getValue(atts, name, required);
		return parseEnum(e, s, _default);
	}

	public static float parseFloat(IAttributesWrapper atts, String name, boolean required, float _default) {
		String s = getValue(atts, name, required);
		if (s != null) {
			return Float.parseFloat(s);
		} else{
			return _default;
		}
	}

	/**
	 * A non-numeric string throws NumberFormatException rather than falling back to the default.
	 */
	public static int parseInteger(String s, int _default) {
		if (s != null) {
			return Integer.parseInt(s);
		} else{
			return _default;
		}
	}

	public static int parseInteger(IAttributesWrapper atts, String name, boolean required, int _default) {
		String s = getValue(atts, name, required);
		return parseInteger(s, _default);
	}

	public static long parseLong(IAttributesWrapper atts, String name, boolean required, long _default) {
		String s = getValue(atts, name, required);
		if (s != null) {
			return Long.parseLong(s);
		} else{
			return _default;
		}
	}

	/**
	 * An empty or absent attribute yields an empty set. Pieces are not trimmed, so "a,b" gives
	 * ep("a") and ep("b"), and duplicates collapse.
	 */
	public static <E> Set<E> parseSet(IAttributesWrapper atts, String name, boolean required, ElementParser<E> ep) {
		String s = getValue(atts, name, required);
		Set<E> set = new HashSet<E>();
		if (s != null && s.length() > 0) {
			for (String element : s.split(",")) {
				set.add(ep.parse(element));
			}
			return set;
		} else {
			return set;
		}
	}

	/**
	 * Appends a comma after each element and then drops the final one: {1,2} builds "1,2," and
	 * returns "1,2". The order follows the set's iteration order.
	 */
	public static <E> String serializeSet(Set<E> set) {
		String s = "";
		for (E e : set) {
			s += e.toString() + ",";
		}
		if (s.length() > 0) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * Joins with "$$$" and strips the last three characters: ["a","b"] gives "a$$$b", and an empty
	 * list gives an empty string.
	 */
	public static <E> String serializeList(List<E> list, ElementSerializer<E> es) {
		String s = "";
		for (E e : list) {
			s += es.serialize(e) + "$$$";
		}
		if (s.length() > 0) {
			s = s.substring(0, s.length() - 3);
		}
		return s;
	}

	public static <E> ArrayList<E> parseList(IAttributesWrapper atts, String name, boolean required, ElementParser<E> ep) {
		String s = getValue(atts, name, required);
		ArrayList<E> list = new ArrayList<E>();
		if (s != null && s.length() > 0) {
			// Each $ is escaped because split takes a regex, where $ is an end anchor.
			for (String element : s.split("\\$\\$\\$")) {
				list.add(ep.parse(element));
			}
			return list;
		} else {
			return list;
		}
	}
	public static Vector2 parseVector(IAttributesWrapper atts, String name, boolean required) {
		String str = getValue(atts, name, required);
		return parseVector(str);
	}

	public static Vector2 parseVector(String str) {
		if (str != null) {
			// Expects "x,y" with spaces around each part trimmed, so "1.5, 2" gives (1.5, 2).
			String[] tmp = str.split(",");
			final float x = new Float(tmp[0].trim());
			final float y = new Float(tmp[1].trim());
			return new Vector2(x, y);
		} else {
			return null;
		}
	}

	public static String serializeBoolean(boolean b) {
		return String.valueOf(b);
	}

	public static <E> String serializeEnum(E e) {
		return e.toString();
	}

	public static String serializeFloat(float f) {
		return String.valueOf(f);
	}

	public static String serializeInteger(int i){
		return String.valueOf(i);
	}

	public static String serializeLong(long i){
		return String.valueOf(i);
	}

	public static String serializeVector(Vector2 v) {
		return String.valueOf(v.x) + "," + String.valueOf(v.y);
	}

	public interface ElementParser<E> {
		public E parse(String s);
	}

	public interface ElementSerializer<E> {
		public String serialize(E e);
	}

}

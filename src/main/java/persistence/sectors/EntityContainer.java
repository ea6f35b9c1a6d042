/*
 * Wraps a sector's list of entity data so the XML serializer can store it as the required element
 * "list". The constructor copies the given list.
 */
package persistence.sectors;

import entities.Entity.EntityData;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class EntityContainer {
	public EntityContainer(
			@ElementList(name = "list") List<EntityData> l) 
	{
		list.addAll(l);
	}
	private final List<EntityData> list = new ArrayList<>();
	@ElementList(name = "list")
	public List<EntityData> getList() {
		return list;
	}

}

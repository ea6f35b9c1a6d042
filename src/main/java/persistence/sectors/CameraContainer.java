/*
 * Holds a sector's camera attractors and pushers for XML. Attractors are required, so the
 * constructor needs a non-null collection for them. Pushers may be absent from a file, and then
 * the list stays empty.
 */
package persistence.sectors;

import camera.Attractor;
import camera.Pusher;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.ElementList;

public class CameraContainer {
	public CameraContainer(
			@ElementList(name = "attractors") Collection<Attractor> a, 
			@ElementList(name = "pushers", required = false) Collection<Pusher> p) {
		attractors.addAll(a);
		if(p!=null)
			pushers.addAll(p);
	}
	@ElementList(name = "attractors")
	public Collection<Attractor> getAttractors() {
		return attractors;
	}
	@ElementList(name = "pushers", required = false)
	public Collection<Pusher> getPushers() {
		return pushers;
	}
	private final Collection<Attractor> attractors = new ArrayList<>();
	private final Collection<Pusher> pushers = new ArrayList<>();
}

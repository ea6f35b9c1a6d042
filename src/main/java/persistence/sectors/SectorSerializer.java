package persistence.sectors;

public class SectorSerializer {
	private final EntitySerializer es;
	private final MapSerializer ms;
	private final CameraSerializer cs;
	private final BGSerializer bs;
	
	public SectorSerializer(EntitySerializer es, MapSerializer ms, CameraSerializer cs, BGSerializer bs) {
		this.es = es;
		this.ms = ms;
		this.cs = cs;
		this.bs = bs;
	}

	public void serialize() {
		ms.write("/Users/devuser/Projects/Nubs/NubsAndroid/assets/sectors/", true);
		es.write("/Users/devuser/Projects/Nubs/NubsAndroid/assets/sectors/");
		cs.write("/Users/devuser/Projects/Nubs/NubsAndroid/assets/sectors/");
		bs.write("/Users/devuser/Projects/Nubs/NubsAndroid/assets/sectors/");
	}
}

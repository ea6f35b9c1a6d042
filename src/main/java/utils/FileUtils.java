package utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.CycleStrategy;

/**
 * file wrapper which enabled loading internal or external (depending on DEBUG.LOAD_EXTERNAL_FILE)
 */
public class FileUtils {
	
	private static Serializer simpleSerializer = null;
	private static Serializer cycleSerializer = null;
	
	/**
	 * @param file to load file will always internal android assets <br> 
	 * 				this automatically gets resolved to external by Debug.LOAD_EXTERNAL_FILE
	 * @return fileHandle (internal vs external)
	 */
	public static FileHandle internal(String file){
		// Only a desktop build with LOAD_EXTERNAL_FILE reads from the absolute assets path. Every
		// other platform always reads internal files.
		if(!(Gdx.app.getType() == Application.ApplicationType.Desktop) || !Debug.LOAD_EXTERNAL_FILE){
			return Gdx.files.internal(file);		
		}else{
			return Gdx.files.absolute(Debug.ABSOLUTE_ASSETS_PATH+file);			
		}
	}
	
	
	/**
	 * gives a lazily created, shared serializer
	 * @param cycle if true a cycle strategy is used
	 * @return
	 */
	public static Serializer getSerializer(boolean cycle){
		// Each serializer is created once and reused. The cycle variant writes id/ref attributes
		// so shared and cyclic object graphs round-trip.
		if(cycle){
			if(cycleSerializer == null){
				cycleSerializer = new Persister(new CycleStrategy("id", "ref"));
			}
			return cycleSerializer;
		}else{
			if(simpleSerializer == null){
				simpleSerializer = new Persister();
			}
			return simpleSerializer;
		}
	}
}

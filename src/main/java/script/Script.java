/*
 * Maps a script XML file, rooted at a "script" element, onto an ordered list of script steps plus
 * two optional flags, using Simple XML annotations. Each child element's name selects the
 * ScriptObject subclass it becomes, and inline lists mean the steps sit directly under the root
 * with no wrapper element. ScriptParser reads files into this class, ScriptSerializer writes it
 * back out, and ScriptManager walks list from first to last, running one step at a time.
 */
package script;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

import script.objects.CameraFreezeSO;
import script.objects.CameraPositionSO;
import script.objects.CameraShakeSO;
import script.objects.CameraZoomSO;
import script.objects.ChangeSectorSO;
import script.objects.ControlSO;
import script.objects.ControlTipSO;
import script.objects.DisableControlsSO;
import script.objects.EnableControlsSO;
import script.objects.FadeBlackSO;
import script.objects.HideSO;
import script.objects.HighlightSO;
import script.objects.LabelSO;
import script.objects.MoveSO;
import script.objects.MovementTypeSO;
import script.objects.PlayAnimationSO;
import script.objects.PositionSO;
import script.objects.SetLetterboxSO;
import script.objects.ShowMarkSO;
import script.objects.SleepSO;
import script.objects.SleepUntilPositionSO;
import script.objects.SpawnParticleSO;
import script.objects.SpawnWispSO;
import script.objects.SpawnWormSO;

@Root(name = "script")
public class Script
{
	/**
	 * Each entry name maps one child element name to its concrete class, and document order is
	 * kept, so the list order is the run order. A new step type must be added both here and to the
	 * identical union on the constructor parameter, since Simple matches constructor parameters to
	 * fields by their annotations.
	 */
	@ElementListUnion(value =
	{
		@ElementList(entry="disableControls",type=DisableControlsSO.class, inline=true),			
		@ElementList(entry="enableControls",type=EnableControlsSO.class, inline=true),
		@ElementList(entry="sleep",type=SleepSO.class, inline=true),
		@ElementList(entry="fadeBlack",type=FadeBlackSO.class, inline=true),
		@ElementList(entry="playAnimation",type=PlayAnimationSO.class, inline=true),
		@ElementList(entry="setLetterbox",type=SetLetterboxSO.class, inline=true),
		@ElementList(entry="move",type=MoveSO.class, inline=true),
		@ElementList(entry="movementType",type=MovementTypeSO.class, inline=true),
		@ElementList(entry="control",type=ControlSO.class, inline=true),
		@ElementList(entry="cameraPosition",type=CameraPositionSO.class, inline=true),
		@ElementList(entry="cameraZoom",type=CameraZoomSO.class, inline=true),
		@ElementList(entry="cameraFreeze",type=CameraFreezeSO.class, inline=true),
		@ElementList(entry="highlight",type=HighlightSO.class, inline=true),
		@ElementList(entry="sleepUntilPosition",type=SleepUntilPositionSO.class, inline=true),
		@ElementList(entry="spawnWorm",type=SpawnWormSO.class, inline=true),
		@ElementList(entry="spawnWisp",type=SpawnWispSO.class, inline=true),
		@ElementList(entry="position",type=PositionSO.class, inline=true),
		@ElementList(entry="hide",type=HideSO.class, inline=true),
		@ElementList(entry="changeSector",type=ChangeSectorSO.class, inline=true),
		@ElementList(entry="spawnParticle",type=SpawnParticleSO.class, inline=true),
		@ElementList(entry="cameraShake",type=CameraShakeSO.class, inline=true),
		@ElementList(entry="showMark",type=ShowMarkSO.class, inline=true),
		@ElementList(entry="controlTip", type=ControlTipSO.class, inline=true),
		@ElementList(entry="label", type=LabelSO.class, inline=true)
	})
	List<ScriptObject> list = new ArrayList<ScriptObject>();
	/**
	 * When the attribute is absent this stays null, which ScriptManager treats like false; when
	 * true, the game is saved after the last step runs.
	 */
	@Attribute(required=false)
	final Boolean saveAtEnd;
	/**
	 * When true, ScriptManager passes the script name to SaveManager.addFinishedScript after the
	 * last step. setScript checks SaveManager.isScriptFinished before loading a script.
	 */
	@Attribute(required=false)
	final Boolean onlyOnce;
	
	/**
	 * Used by Simple when reading, with each parameter bound through its annotation so the final
	 * flags can be set. ScriptParser and ScriptSerializer also call it directly, passing false for
	 * both flags.
	 */
	public Script(
		@ElementListUnion(value =
		{
			@ElementList(entry="disableControls",type=DisableControlsSO.class, inline=true),
			@ElementList(entry="enableControls",type=EnableControlsSO.class, inline=true),
			@ElementList(entry="sleep",type=SleepSO.class, inline=true),
			@ElementList(entry="fadeBlack",type=FadeBlackSO.class, inline=true),
			@ElementList(entry="playAnimation",type=PlayAnimationSO.class, inline=true),
			@ElementList(entry="setLetterbox",type=SetLetterboxSO.class, inline=true),
			@ElementList(entry="move",type=MoveSO.class, inline=true),
			@ElementList(entry="movementType",type=MovementTypeSO.class, inline=true),
			@ElementList(entry="control",type=ControlSO.class, inline=true),
			@ElementList(entry="cameraPosition",type=CameraPositionSO.class, inline=true),
			@ElementList(entry="cameraZoom",type=CameraZoomSO.class, inline=true),
			@ElementList(entry="cameraFreeze",type=CameraFreezeSO.class, inline=true),
			@ElementList(entry="highlight",type=HighlightSO.class, inline=true),
			@ElementList(entry="sleepUntilPosition",type=SleepUntilPositionSO.class, inline=true),
			@ElementList(entry="spawnWorm",type=SpawnWormSO.class, inline=true),
			@ElementList(entry="spawnWisp",type=SpawnWispSO.class, inline=true),
			@ElementList(entry="position",type=PositionSO.class, inline=true),
			@ElementList(entry="hide",type=HideSO.class, inline=true),
			@ElementList(entry="changeSector",type=ChangeSectorSO.class, inline=true),
			@ElementList(entry="spawnParticle",type=SpawnParticleSO.class, inline=true),
			@ElementList(entry="cameraShake",type=CameraShakeSO.class, inline=true),
			@ElementList(entry="showMark",type=ShowMarkSO.class, inline=true),
			@ElementList(entry="controlTip", type=ControlTipSO.class, inline=true),
			@ElementList(entry="label", type=LabelSO.class, inline=true)
		})
		List<ScriptObject> so,
		@Attribute(required=false,name="saveAtEnd")
		Boolean saveAtEnd,
		@Attribute(required=false,name="onlyOnce")
		Boolean onlyOnce
	)
	{
		// Copies the entries into this object's own list, so the script does not share the
		// caller's list.
		list.addAll(so);
		this.saveAtEnd = saveAtEnd;
		this.onlyOnce = onlyOnce;
	}
}

/*
 * Places a default spawnpoint at the half-grid-snapped cursor on each left click, with no further
 * options.
 */
package mapeditor.modes;

import static camera.Camera.ConstraintSettings.ToHalfGrid;

import entities.factories.EntityAssembler;
import entities.spawn.DefaultSpawnpoint;

import servicelocator.SL;

/** Mode for {@link DefaultSpawnpoint}s. Controls:
 * <ul><li>LMB: place spawnpoint at position</li></ul> */
public class SpawnpointMode extends DefaultPlacingMode {

    public SpawnpointMode(int key) {
        super("Spawnpoint", key, ToHalfGrid, ToHalfGrid);
    }

    @Override
    protected void create() {
        // The second value is always 0.
        SL.get(EntityAssembler.class).assemble(
                new DefaultSpawnpoint.DefaultSpawnpointData(curPos, 0));
    }
}

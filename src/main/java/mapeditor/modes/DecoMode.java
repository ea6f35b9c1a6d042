/*
 * Places decorations chosen by a type and an index into DecoRepo. Keys 1 and 2 step the index and
 * key 3 cycles the type. Each click passes the selection, the snapped cursor and the map to
 * DecoRepo to build the entity data.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.deco.DecoRepo;
import entities.factories.EntityAssembler;

import map.Map;

import servicelocator.SL;

public class DecoMode extends DefaultPlacingMode {

    public DecoMode(int key, final Map map) {
        // Unlike the other placing modes here, y also snaps with the half-grid setting.
        super("Deco", key, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        this.map = map;
        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                index++;
                // Clamps to the last entry of the type, then to 0, so a type with no entries gives
                // 0 rather than -1; with 3 entries, index 2 stays 2.
                if (index >= DecoRepo.getNum(type)) {
                    index = DecoRepo.getNum(type) - 1;
                }
                index = Math.max(0, index);
            }
        });
        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                index--;
                index = Math.max(0, index);
            }
        });
        addCommand(Input.Keys.NUM_3, new Command() {
            @Override
            public void action() {
                type++;
                // After the last type the cycle wraps to 0, and the index is clamped again because
                // the new type may have fewer entries.
                if (type > DecoRepo.getNumTypes() - 1) {
                    type = 0;
                }
                if (index >= DecoRepo.getNum(type)) {
                    index = DecoRepo.getNum(type) - 1;
                }
                index = Math.max(0, index);
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(DecoRepo.createData(type, index, curPos, map));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Type", DecoRepo.getType(type));
        text(sb, "Index", index);
    }

    private int index = 0, type = 0;
    private final Map map;

}

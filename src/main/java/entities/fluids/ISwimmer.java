package entities.fluids;

/** Something that can be in a fluid: a fluid tells its swimmers when they enter (the fluid) and leave (null). */
public interface ISwimmer {
	void setFluid(Fluid<?> fluid);
}

/*
 * Holds one component's trace level, fixed at creation.
 */
package PrineVel.Tracing;

// The trace level of one component.
public class TraceObject
{
	private int level;

	public TraceObject(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public boolean isEnabled() {
		return level > 0;
	}

	/**
	 * Example: level 3 passes l = 3 and fails l = 4.
	 */
	public boolean isEnabled(int l) {
		return l <= level && level > 0;
	}
}

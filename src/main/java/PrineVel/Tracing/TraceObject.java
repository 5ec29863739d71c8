package PrineVel.Tracing;

/**
 * The trace level of one component.
 */
public class TraceObject
{
	private String name;
	private int level;

	public TraceObject(String name, int level) {
		this.name = name;
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isEnabled() {
		return level > 0;
	}

	public boolean isEnabled(int l) {
		return l <= level && level > 0;
	}
}

package PrineVel;

/**
 * A version of the server or of its configuration, e.g. "4.3.0".
 */
public class CxVersion
{
	private String version;

	public CxVersion(String version) {
		this.version = version == null ? "" : version.trim();
	}

	public String getVersion() {
		return version;
	}

	public boolean equals(Object o) {
		return (o instanceof CxVersion) && ((CxVersion) o).version.equals(version);
	}

	public int hashCode() {
		return version.hashCode();
	}

	public String toString() {
		return version;
	}
}

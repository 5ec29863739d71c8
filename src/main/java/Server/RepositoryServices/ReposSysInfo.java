package Server.RepositoryServices;

import PrineVel.Exceptions.RepositoryException;

/** An entry of the system information table (CwSecInfo): name, value and description. */
public class ReposSysInfo {
	private String name;
	private String value;
	private String description;

	public ReposSysInfo() {
	}

	public ReposSysInfo(String name, String value, String description) {
		this.name = name;
		this.value = value;
		this.description = description;
	}

	/** The entry's value; throws when there is no such entry. */
	public String retrieve(String name) throws RepositoryException {
		String[] v = ReposDB.strings("SELECT val FROM CwSecInfo WHERE name = ?", new Object[] { name });
		if (v.length == 0)
			throw new RepositoryException("No system information entry " + name);
		return v[0];
	}

	public void write() throws RepositoryException {
		ReposDB.update(null, "INSERT INTO CwSecInfo (name, val, description) VALUES (?, ?, ?)", new Object[] { name, value, description });
	}
}

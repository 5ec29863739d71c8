package PrineVel.SystemManagement;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.EngineGlobals;
import PrineVel.PersistentServices.PersistentSession;

import java.sql.PreparedStatement;
import java.util.TimerTask;

/**
 * A monitoring task, run by the monitoring timer: each run stores statistics of its domain member.
 */
abstract class PersistTask extends TimerTask
{
	DomainMember domainMember;

	// Inserts row (its values in column order) into tableName of the repository database
	void enqueueStatistics(String tableName, CxVector row)
	{
		PersistentSession ps = null;
		try
		{
			ps = EngineGlobals.getPersistentSession(EngineGlobals.REPOSITORY_DB);
			StringBuffer sql = new StringBuffer("INSERT INTO ").append(tableName).append(" VALUES (");
			for (int i = 0; i < row.size(); i++)
				sql.append(i == 0 ? "?" : ", ?");
			PreparedStatement st = ps.getConnection().prepareStatement(sql.append(")").toString());
			for (int i = 0; i < row.size(); i++)
				st.setObject(i + 1, row.elementAt(i));
			st.executeUpdate();
			st.close();
		}
		catch (Exception e)
		{
			CxContext.log.logMsg(e);
		}
		finally
		{
			if (ps != null)
				ps.release();
		}
	}
}

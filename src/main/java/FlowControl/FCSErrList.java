package FlowControl;

import java.util.Arrays;
import java.util.Vector;

import PrineVel.CxContext;
import PrineVel.CxExceptionObject;

/**
 * Numbered flow-control errors.
 */
public class FCSErrList
{
	public static class GetEx
	{
		// message number code (error severity) with the given parameters
		public static CxExceptionObject getErr(int code, String[] args) {
			return CxContext.msgs.generateMsg(code, 6, new Vector(Arrays.asList(args)));
		}
	}
}

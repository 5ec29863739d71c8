package FlowControl;

/**
 * Flow-control settings of a queue: the number of events it takes at most.
 */
public class FCSQueDescriptor
{
	private int maxDepth;

	public FCSQueDescriptor(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	public int getMaxDepth() {
		return maxDepth;
	}
}

package PrineVel.EventSequencing;

import PrineVel.BusinessObject;

/**
 * An event that is delivered in sequence with the events whose lock objects equal its own.
 */
public interface SequencedElement
{
	public BusinessObject getLockObject();
}

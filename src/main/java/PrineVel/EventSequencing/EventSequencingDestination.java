package PrineVel.EventSequencing;

/**
 * Where a sequenced event is delivered.
 */
public interface EventSequencingDestination
{
}

package PrineVel.WIPServices;

// A queue that WIPTran work items act on.
public interface WIPQueueable
{
}

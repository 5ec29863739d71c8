package PrineVel;

// A part whose configuration attributes can be upgraded from one version to another.
public interface Configurable
{
}

package PrineVel;

// A version of the server or of its configuration (only passed on; no member is used).
public class CxVersion
{
}

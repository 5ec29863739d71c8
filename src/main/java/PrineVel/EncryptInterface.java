package PrineVel;

// A part that stores its secret config attributes encrypted.
public interface EncryptInterface
{
}

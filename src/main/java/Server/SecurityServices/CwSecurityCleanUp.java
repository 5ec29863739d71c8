package Server.SecurityServices;

/** Clean-up handle of the security service; it holds no state of its own. */
public class CwSecurityCleanUp {
}

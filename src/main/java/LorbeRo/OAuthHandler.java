package LorbeRo;

/** A CallListener the connection may attach to every script call. */
public class OAuthHandler implements CallListener {
}

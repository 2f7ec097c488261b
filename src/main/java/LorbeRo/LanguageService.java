package LorbeRo;

/**
 * The session's named items, such as "_connection" (the connection's settings, kept for the
 * session's life).
 */
public interface LanguageService {
    Item getItem(String name);
}

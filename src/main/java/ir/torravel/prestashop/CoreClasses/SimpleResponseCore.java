package ir.torravel.prestashop.CoreClasses;

/**
 * Replies whose data is only a message or errors.
 */
public class SimpleResponseCore {
    public static class SimpleResponse extends ResponseCore {
        public DataCore data;
    }
}

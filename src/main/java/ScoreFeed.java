/**
 * The dunk popup: show(kind, x) puts popup kind near screen x for a while; GameCanvas draws it
 * with the popup's text from string table 5.
 */
public final class ScoreFeed {
    static int kind;
    static int x;
    static int timeLeft;

    public static void show(int popupKind, int screenX) {
        kind = popupKind;
        x = screenX;
        timeLeft = 1500;
    }
}

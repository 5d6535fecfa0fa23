// Stand-in for androidx.emoji's EmojiCompat (androidx.emoji:emoji), which no Maven registry serves
// (nor emoji2). Plain stand-in: init keeps the configuration; no emoji font is loaded, so text
// shows with the system's own emoji.
package androidx.emoji.text;

public class EmojiCompat {
    private static EmojiCompat instance;

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static synchronized EmojiCompat init(Config config) {
        if (instance == null) {
            instance = new EmojiCompat(config);
        }
        return instance;
    }

    public abstract static class Config {
        protected Config() {
        }
    }
}

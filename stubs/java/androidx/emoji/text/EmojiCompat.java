// Stand-in for androidx.emoji's EmojiCompat: no emoji font is loaded, so text passes through unchanged.
package androidx.emoji.text;

public class EmojiCompat {
    private static final EmojiCompat INSTANCE = new EmojiCompat();

    public static EmojiCompat get() {
        return INSTANCE;
    }

    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }
}

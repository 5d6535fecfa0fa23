// Stand-in for androidx.emoji's BundledEmojiCompatConfig (androidx.emoji:emoji-bundled), which no
// Maven registry serves. Plain stand-in: it carries no bundled emoji font.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
        super();
    }
}

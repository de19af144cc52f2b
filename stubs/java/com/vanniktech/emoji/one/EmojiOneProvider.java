// Stand-in for com.vanniktech:emoji-one, served only at 0.5.1 (old support library, not matching
// emoji 0.7.0): the emoji set comes from the served emoji-google 0.7.0.
package com.vanniktech.emoji.one;

import com.vanniktech.emoji.EmojiProvider;
import com.vanniktech.emoji.emoji.EmojiCategory;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

public final class EmojiOneProvider implements EmojiProvider {

    private final EmojiProvider provider = new GoogleEmojiProvider();

    @Override
    public EmojiCategory[] getCategories() {
        return provider.getCategories();
    }
}

// Stand-in for ML Kit's com.google.mlkit.vision.text.Text (not served by Maven Central): the text
// read in an image, as blocks. Only the members the app reads.
package com.google.mlkit.vision.text;

import java.util.Collections;
import java.util.List;

public class Text {

    private final List<TextBlock> textBlocks;

    public Text(List<TextBlock> textBlocks) {
        this.textBlocks = Collections.unmodifiableList(textBlocks);
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final String text;

        public TextBlock(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}

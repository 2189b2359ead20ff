// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognition (not served by Maven Central):
// hands out the text recognizer stand-in.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public final class TextRecognition {

    private TextRecognition() {}

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}

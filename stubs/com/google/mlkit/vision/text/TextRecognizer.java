// Stand-in for ML Kit's on-device text recognizer (com.google.mlkit:text-recognition, not served by
// Maven Central; its recognition model ships with Google's library). Without the model no text can
// be read, so every image comes back with no text blocks.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;

public class TextRecognizer {

    TextRecognizer() {}

    public Task<Text> process(InputImage image) {
        return Tasks.forResult(new Text(Collections.<Text.TextBlock>emptyList()));
    }
}

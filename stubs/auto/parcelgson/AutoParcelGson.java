// Stand-in for the AutoParcelGson annotation library (auto.parcelgson), which Maven Central does not
// serve. Its processor's output, the AutoParcelGson_* classes, is already in the tree, so only the
// annotations the models carry are needed; they are kept at run time so that
// gson.AutoParcelGsonTypeAdapterFactory can find the annotated types.
package auto.parcelgson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an abstract model whose implementation is the generated AutoParcelGson_ class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoParcelGson {

    /** Marks the abstract builder nested in such a model. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Builder {
    }
}

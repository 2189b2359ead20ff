// Stand-in for auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory of the AutoParcelGson library
// (not served by Maven Central). Written from the generated AutoParcelGson_* classes in the tree:
// for an abstract model Outer.Inner annotated @AutoParcelGson in package p, the implementation is
// p.AutoParcelGson_Outer_Inner, whose final fields carry the @SerializedName keys. Gson reads and
// writes the abstract type through that class's reflective adapter.
package auto.parcelgson.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import auto.parcelgson.AutoParcelGson;

public class AutoParcelGsonTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (!rawType.isAnnotationPresent(AutoParcelGson.class)) {
            return null;
        }
        Class<?> implementation = implementationOf(rawType);
        if (implementation == null) {
            return null;
        }
        return (TypeAdapter<T>) gson.getAdapter(implementation);
    }

    /** The generated class for a model: AutoParcelGson_ followed by the nesting path joined with _. */
    private static Class<?> implementationOf(Class<?> model) {
        StringBuilder name = new StringBuilder(model.getSimpleName());
        for (Class<?> outer = model.getEnclosingClass(); outer != null; outer = outer.getEnclosingClass()) {
            name.insert(0, outer.getSimpleName() + "_");
        }
        Package pkg = model.getPackage();
        String prefix = pkg == null || pkg.getName().isEmpty() ? "" : pkg.getName() + ".";
        try {
            Class<?> implementation = Class.forName(prefix + "AutoParcelGson_" + name, false, model.getClassLoader());
            return model.isAssignableFrom(implementation) ? implementation : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}

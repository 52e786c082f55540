/*
 * A Moshi adapter for Java arrays, including generic arrays, that delegates each element to the
 * adapter Moshi supplies for the component type. The factory handles only array types with no
 * qualifier annotations and wraps the adapter with nullSafe, so a JSON null and a null array pass
 * straight through. Reading buffers the elements in a list, because the array length is known only
 * after the closing bracket, and then copies them into an array of the component class.
 */
package max;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public final class ArrayJsonAdapter extends JsonAdapter<Object> {
    public static final JsonAdapter.Factory FACTORY = new JsonAdapter.Factory() {
        @Override
        @Nullable
        public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
            Type elementType;
            // A parameterized array such as List<String>[] arrives as a GenericArrayType, while a
            // plain array such as int[] arrives as a Class; any other type is declined with null.
            if (type instanceof GenericArrayType) {
                elementType = ((GenericArrayType) type).getGenericComponentType();
            } else if ((type instanceof Class) && ((Class) type).isArray()) {
                elementType = ((Class) type).getComponentType();
            } else {
                return null;
            }
            // Returning null for annotated types lets another factory handle qualified arrays.
            if (annotations.isEmpty()) {
                return new ArrayJsonAdapter(ErrorReporter.getRawType(elementType), moshi.adapter(elementType)).nullSafe();
            }
            return null;
        }
    };
    public final JsonAdapter<Object> componentAdapter;
    /**
     * The runtime element class used to create the result array; it may be primitive, in which
     * case Array.set unboxes each element.
     */
    public final Class<?> componentType;

    public ArrayJsonAdapter(Class<?> componentType, JsonAdapter<Object> componentAdapter) {
        this.componentType = componentType;
        this.componentAdapter = componentAdapter;
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {
        List<Object> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(this.componentAdapter.fromJson(reader));
        }
        reader.endArray();
        // For example, JSON [1,2,3] with componentType int gives a list of three boxed values,
        // which are copied into a new int[3].
        Object array = Array.newInstance(this.componentType, list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(array, i, list.get(i));
        }
        return array;
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        writer.beginArray();
        int size = Array.getLength(value);
        for (int i = 0; i < size; i++) {
            this.componentAdapter.toJson(writer, Array.get(value, i));
        }
        writer.endArray();
    }

    @Override
    public String toString() {
        return this.componentAdapter + ".array()";
    }
}

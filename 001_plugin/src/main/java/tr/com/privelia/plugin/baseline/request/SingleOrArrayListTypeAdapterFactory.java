/*
 * Supplies SingleOrArrayListTypeAdapter for every parameterized List type. It returns null for
 * non-list or raw List types so that Gson falls back to its other adapters.
 */
package tr.com.privelia.plugin.baseline.request;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class SingleOrArrayListTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // only handle Lists
        if (!List.class.isAssignableFrom(type.getRawType())) return null;

        Type t = type.getType();
        if (!(t instanceof ParameterizedType)) return null;

        Type elementType = ((ParameterizedType) t).getActualTypeArguments()[0];
        // The element adapter comes from the full Gson, so a nested List element also goes through
        // this factory.
        TypeAdapter<?> elementAdapter = gson.getAdapter(TypeToken.get(elementType));

        // Gets the next adapter for the List type (array-only behavior), we wrap it.
        TypeAdapter<List<?>> listDelegate =
                (TypeAdapter<List<?>>) gson.getDelegateAdapter(this, type);

        // The wrapper handles the extra read shapes and hands arrays and all writes to the
        // delegate.
        return (TypeAdapter<T>) new SingleOrArrayListTypeAdapter<>(gson, elementAdapter, listDelegate);
    }
}

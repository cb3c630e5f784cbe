package com.google.gson.c;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {
    public final Class<? super T> aRn;
    final int Gn;
    public final Type aPZ;

    protected a_2() {
        // The type argument is read from the generic superclass, so this constructor only works
        // from a subclass with a concrete parameter, as in new a_2<List<String>>() {}.
        Type superclass = getClass().getGenericSuperclass();
        // A raw subclass has a plain Class as its superclass, so it has no type argument to read.
        if (superclass instanceof Class<?>) {
            throw new RuntimeException("Missing type parameter.");
        }

        ParameterizedType parameterizedType = (ParameterizedType) superclass;
        aPZ = $Gson$Types.canonicalize(parameterizedType.getActualTypeArguments()[0]);

        this.aRn = (Class<? super T>) $Gson$Types.getRawType(aPZ);
        // Computed once, because aPZ is final; hashCode returns this stored value.
        Gn = aPZ.hashCode();
    }

    private a_2(Type type) {
        this.aPZ = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        aRn = (Class<? super T>) $Gson$Types.getRawType(this.aPZ);
        Gn = this.aPZ.hashCode();
    }

    @Override
    public final int hashCode() {
        return Gn;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof a_2
                && $Gson$Types.equals(aPZ, ((a_2<?>) o).aPZ);
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(aPZ);
    }

    public static a_2<?> h(Type type) {
        return new a_2<>(type);
    }

    public static <T> a_2<T> x(Class<T> type) {
        return new a_2<>(type);
    }

}

// Stand-in for EasyHttp's CallBack (com.zhouyou.http.callback): the request callback; its type argument T,
// read from the subclass, is the type the response's data is parsed into.
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

public abstract class CallBack<T> {
    public abstract void onStart();

    public abstract void onCompleted();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);

    public Type getType() {
        return typeArgument(getClass(), CallBack.class);
    }

    /** The first type argument that {@code cls} gives the generic superclass {@code target}, or Object. */
    static Type typeArgument(Class<?> cls, Class<?> target) {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Type type = cls;
        while (type != null) {
            Class<?> raw;
            if (type instanceof ParameterizedType) {
                raw = (Class<?>) ((ParameterizedType) type).getRawType();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                for (int i = 0; i < vars.length; i++) {
                    bound.put(vars[i], bound.containsKey(args[i]) ? bound.get(args[i]) : args[i]);
                }
            } else {
                raw = (Class<?>) type;
            }
            if (raw == target) {
                Type arg = bound.get(target.getTypeParameters()[0]);
                return arg == null || arg instanceof TypeVariable ? Object.class : arg;
            }
            type = raw.getGenericSuperclass();
        }
        return Object.class;
    }
}

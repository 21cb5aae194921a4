package com.renvifen.core.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

public class CyderoClassUtils {
    /**
     * Builds an instance through the class's no-argument constructor, even a non-public one. An
     * inner (non-static member) class, as the flows' steps are, is built on a new instance of its
     * enclosing class.
     */
    public static <T> T createInstance(Class<T> clazz) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (clazz.isMemberClass() && !Modifier.isStatic(clazz.getModifiers())) {
            Constructor<T> constructor = clazz.getDeclaredConstructor(clazz.getEnclosingClass());
            constructor.setAccessible(true);
            return constructor.newInstance(createInstance(clazz.getEnclosingClass()));
        }
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}

package com.renvifen.core.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CyderoClassUtils {
    /**
     * Builds an instance through the class's no-argument constructor, even a non-public one.
     */
    public static <T> T createInstance(Class<T> clazz) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}

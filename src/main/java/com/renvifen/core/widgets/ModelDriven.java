/*
 * Contract for views that receive a model of type T through one setter.
 */
package com.renvifen.core.widgets;

public interface ModelDriven<T> {
    void setModel(T model);
}

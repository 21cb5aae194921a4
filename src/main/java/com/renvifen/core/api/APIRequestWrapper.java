package com.renvifen.core.api;

/**
 * Base for API callers.
 */
public abstract class APIRequestWrapper {

    /**
     * Subclasses build the APIRequest that an ApiClient then runs.
     */
    abstract public APIRequest toAPIRequest();
}

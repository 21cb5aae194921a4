package com.renvifen.core.util;

/**
 * Trivial class used to wrap a published value and provide a consistent means of awaiting a
 * published value.
 *
 * In the case that some specific behavior is desired, a simple extension (e.g. inner class or anon
 * class) can be created overloading get(), set() or await() as appropriate.
 */
public class Holder<T> {

    private static final String TAG = Holder.class.getCanonicalName();
    volatile T value;

    public Holder(){}

    public Holder(T instance){
        this.value = instance;
    }

    public T get(){
        return value;
    }

    /**
     * Publishes the held value. Subclasses may override this, e.g. to throw so that the
     * held value stays immutable.
     */
    public void set(T value){
        this.value = value;
    }

    /**
     * Polls every blockMs until the value is non-null or timeMs is used up. await(1000, 100)
     * sleeps at most 10 times. It returns at once if a value is already held. On timeout it throws
     * InterruptedException. blockMs must be positive for the loop to end.
     */
    public void await(long timeMs, long blockMs) throws InterruptedException {
        for(;value == null && timeMs > 0; timeMs -= blockMs){

            Thread.sleep(blockMs);
        }

        if(value == null && timeMs <= 0){
            throw new InterruptedException("Ran out of time awaiting!");
        }
    }
}

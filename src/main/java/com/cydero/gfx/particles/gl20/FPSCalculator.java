/*
 * Measures average frame rate over reporting periods. countFrameWithTimeInterval adds one frame
 * and its duration to running totals. Once at least updateTime has accumulated, it divides frames
 * by the time counted, clears the totals and passes the rate to the delegate, if one was set
 * through setDelegate.
 */
package com.cydero.gfx.particles.gl20;

public class FPSCalculator {
    public static interface FPSCalculatorDelegate {
        void updateWithFPSCalculatorAndFPSValue(FPSCalculator fpsCalculator, double fps);
    }

    private double updateTime;
    private double updateTimer;

    private double thisCountElapsedTime;
    private int frameCount;

    private FPSCalculatorDelegate delegate;


    public FPSCalculator(double updateTime) {
        super();
        this.updateTime = updateTime;
        updateTimer = 0.0;

        thisCountElapsedTime = 0.0;
        frameCount = 0;

        delegate = null;
    }

    void countFrameWithTimeInterval(double elapsedTime) {
        thisCountElapsedTime += elapsedTime;
        updateTimer += elapsedTime;
        frameCount++;

        // The positive-time check keeps the division from running with zero elapsed time.
        if(updateTimer >= updateTime && thisCountElapsedTime > 0.0) {
            double fps = (double) frameCount / thisCountElapsedTime;

            frameCount = 0;
            thisCountElapsedTime = 0.0;
            while(updateTimer >= updateTime) {
                updateTimer -= updateTime;
            }

            if(delegate!=null) {
                delegate.updateWithFPSCalculatorAndFPSValue(this, fps);
            }
        }
    }


    public void setDelegate(FPSCalculatorDelegate delegate) {
        this.delegate = delegate;
    }
}

/*
 * Callback for saving a screenshot, given an int animation duration.
 */
package ua.garsarex.memory.interfaces;

public interface ISaveScreenshot {
    public void saveScreenshot(int animationDuration);
}

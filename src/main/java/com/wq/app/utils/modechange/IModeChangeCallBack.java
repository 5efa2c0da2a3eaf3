package com.wq.app.utils.modechange;

/**
 * Receives the environment chosen in the mode switcher.
 */
public interface IModeChangeCallBack {
    /**
     * mode is the value of the chosen label, not the label.
     */
    void onModeChange(String mode);
}

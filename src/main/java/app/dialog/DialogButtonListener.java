/*
 * Callbacks DefaultDialog invokes on left and right button clicks, before it dismisses.
 */
package app.dialog;

public interface DialogButtonListener {
    void onLeftClick();
    void onRightClick();
}

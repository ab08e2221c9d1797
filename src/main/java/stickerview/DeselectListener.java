package stickerview;

/**
 * Told when the sticker in edit mode is to leave it.
 */
public interface DeselectListener {
    void onDeselect();
}

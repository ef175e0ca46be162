package app.ui.widget;

/**
 * Decorator of a shown Element: draws the frame line at the element's top and bottom edges.
 */
public interface ElementListener {
    void draw(float y, boolean top);
}

/*
 * Callback that receives the color a user picked in a color dialog.
 */
package belsara.edge.notification;

public interface ColorSelected {
    void colorSelected(int color);
}

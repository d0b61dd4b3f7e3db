/*
 * Plain mutable option record, unchecked and with no image by default.
 */
package app.ui;

public class OptionItem {
    public boolean checked = false;
    public String label, description;
    public int sortOrder;
    public String imageUrl = null;
}

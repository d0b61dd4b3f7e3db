/*
 * Holds two public string lists, names and values, initially empty.
 */
package app.ui;

import java.util.ArrayList;

public class StringLists {
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<String> values = new ArrayList<>();
}

/*
 * An image's URL with its width and height as the reply gives them.
 */
package ir.torravel.prestashop.CoreClasses;

public class ImageCore {
    public static class Image {
        public String url;
        public int width;
        public int height;
    }
}

/*
 * Holds the name, image and url of one video that ProductCore.Product lists.
 */
package ir.torravel.prestashop.Modules;

public class ProductVideoCore {
    public static class Video {
        public String name;
        public String image;
        public String url;
    }
}

/*
 * Holds the name, image, content and url of one blog post.
 */
package ir.torravel.prestashop.PrestaShopClasses;

public class BlogPostCore {
    public static class BlogPost {
        public String name;
        public String image;
        public String content;
        public String url;
    }
}

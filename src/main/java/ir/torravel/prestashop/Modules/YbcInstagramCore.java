/*
 * Holds one Instagram post, with likes and comments both as int and as display strings, and the
 * style Settings used for posts.
 */
package ir.torravel.prestashop.Modules;

public class YbcInstagramCore {
    public static class Post {
        public String image;
        public String url;
        public int target;
        public String name;
        public int likes;
        public String likes_display;
        public int comments;
        public String comments_display;
    }

    public static class Settings {
        public String likes_fg;
        public String likes_icon;
        public String comments_fg;
        public String comments_icon;
        public String bg;
        /**
         * A byte, so it holds -128 to 127.
         */
        public byte bg_opacity;
    }
}

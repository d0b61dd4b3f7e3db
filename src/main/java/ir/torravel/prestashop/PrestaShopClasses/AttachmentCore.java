/*
 * A downloadable product file with its display size and url; ProductCore.Product lists these.
 */
package ir.torravel.prestashop.PrestaShopClasses;

public class AttachmentCore {
    public static class Attachment {
        public String name;
        public String description;
        public String file_size_display;
        public String url;
        /**
         * 1 opens the file inside the app.
         */
        public int target;
    }
}

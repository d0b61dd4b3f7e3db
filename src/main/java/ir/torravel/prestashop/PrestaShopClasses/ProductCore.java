/*
 * Product data for lists, cart rows and the product page. GetProductListData wraps ProductItem
 * tiles in a LayoutCore.Layout with the paging total, a filter block, the category path and
 * subcategories. CartProduct is the row type that the cart, the wish list and product alerts
 * share. GetProductData carries a full Product with attribute groups, Combinations, images,
 * features, attachments and videos. SpecificPrice and CartProduct hold the only logic: a countdown
 * test on a parsed date and a row-kind test.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.Modules.Blocklayered;
import ir.torravel.prestashop.Modules.ProductVideoCore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ProductCore {
    public static class GetProductListResponse extends ResponseCore {
        public GetProductListData data;
    }

    /**
     * One page of a product list; later pages are appended to layout.products of the first.
     */
    public static class GetProductListData extends DataCore {
        public LayoutCore.Layout layout;
        /**
         * The number of products of the whole list, which stops the paging.
         */
        public int total;
        /**
         * An int flag set by the reply.
         */
        public int no_sort;
        public Blocklayered.FilterBlock filter_block;
        public String name;
        public String description;
        /**
         * CategoryCore.Category rows, the same type the categories reply uses.
         */
        public ArrayList<CategoryCore.Category> path;
        public LayoutCore.Layout subcategories;
    }

    /**
     * One tile of a product list; prices and labels arrive as display strings, and the int flags
     * on_sale, is_new and online_only each come with their own label.
     */
    public static class ProductItem {
        public int id_product;
        public int id_product_attribute;
        public String name;
        public HashMap<String, ImageCore.Image> cover;
        public int can_display_price;
        public String price_display;
        public String old_price_display;
        public String reduction_display;
        public int on_sale;
        public String on_sale_label;
        public String reduced_price_label;
        public int is_new;
        public String new_label;
        public int online_only;
        public String online_only_label;
        public String pack_info;
        public String availability_display;
        public String availability_status;
        /**
         * "add_to_cart", "more" or "customize".
         */
        public String button;
        public String button_label;
        public String button_icon;
        /**
         * These quantity fields come as ints, with maximum_quantity using 0 or less for no limit.
         */
        public int quantity_box_value;
        public int minimal_quantity;
        public int quantity_step;
        /**
         * 0 or less means no limit.
         */
        public int maximum_quantity;
        /**
         * Each ProductColor holds a color string and a pattern string.
         */
        public ArrayList<ProductColor> colors;
        public String colors_info;
        /**
         * May be absent; callers read its countdown through hasActiveCountDown.
         */
        public SpecificPrice specific_price;
    }

    public static class ProductColor {
        public String color;
        public String pattern;
    }

    public static class SpecificPrice {
        /**
         * The end of the offer as "yyyy-MM-dd HH:mm:ss".
         */
        public String to;

        /**
         * A countdown shows only for an offer that has an end and has not ended yet.
         */
        public boolean hasActiveCountDown() {
            // Tests the raw string first, so a null or empty value returns false without parsing.
            if (ToolsCore.isNullOrEmpty(to))
                return false;
            // A null Date from getTo also means no countdown.
            Date date = getTo();
            // Compared with the device clock at call time, so an end one second in the past gives
            // false and the result turns false once the end passes.
            return date != null && date.after(new Date());
        }

        public Date getTo() {
            // Parses on each call; nothing is cached, so repeated calls repeat the work.
            return ToolsCore.fromPhpDate(to);
        }
    }

    /**
     * A row of the cart: a product, or one of the customizations of the product row above it.
     */
    public static class CartProduct {
        /**
         * Rows of a customization share id_product and id_product_attribute with their product row
         * and differ by id_customization.
         */
        public int id_product;
        public int id_product_attribute;
        public int id_address_delivery;
        public int id_customization;
        public int quantity;
        public int minimal_quantity;
        /**
         * quantity_reducible and deletable are int flags per row.
         */
        public int quantity_reducible;
        public int deletable;
        public String name;
        public String reference;
        public String isbn;
        public String ean13;
        public String upc;
        public String attributes;
        public HashMap<String, ImageCore.Image> cover;
        public String availability_display;
        public String availability_status;
        public String price_display;
        /**
         * An int flag telling whether price_display is a special price.
         */
        public int price_display_is_special;
        public String old_price_display;
        public String reduction_display;
        public String total_display;
        /**
         * The same CustomizationField lists as OrderDetailCore.Customization holds.
         */
        public ArrayList<CustomizationCore.CustomizationField> picture;
        public ArrayList<CustomizationCore.CustomizationField> text;

        /**
         * Customization rows carry the id of their customization; product rows carry 0.
         */
        public boolean isProduct() {
            // A row with id_customization 0 is a product; 12, for example, marks a customization
            // row, and any non-zero value, even a negative one, counts as a customization.
            return id_customization == 0;
        }
    }

    public static class GetProductResponse extends ResponseCore {
        public GetProductData data;
    }

    public static class GetProductData extends DataCore {
        public Product product;
    }

    /**
     * The full product page; price, availability and quantity fields here belong to the default
     * combination, while Combination rows repeat them for the others.
     */
    public static class Product {
        public int id_product;
        /**
         * The default combination.
         */
        public int id_product_attribute;
        public String name;
        public String link;
        public String price_display;
        public String old_price_display;
        public String availability_display;
        public String availability_status;
        public int minimal_quantity;
        public int quantity_step;
        public int maximum_quantity;
        public SpecificPrice specific_price;
        /**
         * Each image is a String-keyed map of ImageCore.Image; Combination.images holds int
         * indexes into this list.
         */
        public ArrayList<HashMap<String, ImageCore.Image>> images;
        /**
         * Each AttributeGroup lists its Attribute rows, whose ids make up Combination.attributes.
         */
        public ArrayList<AttributeGroup> attribute_groups;
        public ArrayList<Combination> combinations;
        /**
         * Fields with type 0 ask for a file and type 1 for a text, as
         * CustomizationCore.CustomizationField sets out.
         */
        public ArrayList<CustomizationCore.CustomizationField> customization_fields;
        public ArrayList<FeatureCore.FeatureGroup> features;
        public ArrayList<AttachmentCore.Attachment> attachments;
        public ArrayList<ProductVideoCore.Video> videos;
        public ArrayList<String> tags;
        /**
         * The category path, as CategoryCore.Category rows.
         */
        public ArrayList<CategoryCore.Category> path;
        public int is_wished;
        public int has_alert;
    }

    /**
     * is_color_group is an int flag; Attribute rows carry color and texture strings next to the
     * name.
     */
    public static class AttributeGroup {
        public int id_attribute_group;
        public String name;
        public int is_color_group;
        public ArrayList<Attribute> attributes;
    }

    public static class Attribute {
        public int id_attribute;
        public String name;
        public String color;
        public String texture;
    }

    /**
     * One combination of attributes with its own price, availability and minimal quantity texts.
     */
    public static class Combination {
        public int id_product_attribute;
        /**
         * Integer ids of the Attribute rows that make up this combination.
         */
        public ArrayList<Integer> attributes;
        public String price_display;
        public String old_price_display;
        public String availability_display;
        public String availability_status;
        public int minimal_quantity;
        /**
         * Indexes into the product's images.
         */
        public ArrayList<Integer> images;
    }
}

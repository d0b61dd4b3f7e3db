/*
 * Category tree nodes and the categories reply, which pairs the top list with a LayoutCore.Layout.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class CategoryCore {
    public static class Category {
        /**
         * 0 is the "all categories" tile.
         */
        public int id_category;
        public String name;
        public String image;
        public String subtitle;
        /**
         * Each node may hold child Category rows, so the tree can nest to any depth.
         */
        public ArrayList<Category> categories;
    }

    public static class GetCategoriesResponse extends ResponseCore {
        public GetCategoriesData data;
    }

    public static class GetCategoriesData extends DataCore {
        public ArrayList<Category> categories;
        public LayoutCore.Layout layout;
    }
}

/*
 * A brand entry with its id, name and one ImageCore.Image.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.ImageCore;

public class ManufacturerCore {
    public static class Manufacturer {
        public int id_manufacturer;
        public String name;
        public ImageCore.Image image;
    }
}

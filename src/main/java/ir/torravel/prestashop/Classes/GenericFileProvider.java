/*
 * Subclasses FileProvider unchanged, giving the app its own provider class.
 */
package ir.torravel.prestashop.Classes;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

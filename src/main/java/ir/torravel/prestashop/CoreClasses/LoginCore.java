/*
 * Reply of the login request: ResponseCore's envelope, with DataCore data adding account options
 * and an account icon image.
 */
package ir.torravel.prestashop.CoreClasses;

import java.util.ArrayList;

public class LoginCore {
    public static class LoginResponse extends ResponseCore {
        public LoginData data;
    }

    public static class LoginData extends DataCore {
        public ArrayList<AccountOptionCore.AccountOption> account_options;
        public ImageCore.Image account_icon;
    }
}

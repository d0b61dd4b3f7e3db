/*
 * Sign-in and registration data: the verification-code reply, the registration reply with account
 * options, and small Customer and Gender records. SendVerificationCodeData holds both the state of
 * the code, such as can_resend and seconds, and the settings of the registration form. Its
 * getIdentityType reads which of email and mobile it was given.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.AccountOptionCore;
import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;

import java.util.ArrayList;

public class CustomerCore {
    /**
     * newsletter, optin and id_gender are ints, not booleans.
     */
    public static class Customer {
        public String firstname;
        public String lastname;
        public int newsletter;
        public int optin;
        public int id_gender;
    }

    public static class Gender {
        public int id_gender;
        public String name;
    }

    public static class SendVerificationCodeResponse extends ResponseCore {
        public SendVerificationCodeData data;
    }

    /**
     * The reply of sending or checking a code. After a checked sign-up code it also carries the
     * settings of the registration form.
     */
    public static class SendVerificationCodeData extends DataCore {
        public int new_customer;
        public int ignore_verification;
        public int can_resend;
        public int seconds;
        public int recover_password;
        public int get_registration_settings;
        public int customer_centric;
        public String email;
        public String mobile;
        public String identity;
        public String after_registration_action;
        public String after_registration_link;
        public int register_address;
        public int id_country_default;
        public int ignore_password_confirmation;
        public int newsletter;
        public int optin;
        public int need_phone;
        public int need_other;
        public int need_alias;
        public int module_referralbyphone_enabled;
        public String referralbyphone_field_hint;
        public String referralbyphone_field_default;
        /**
         * Uses the AddressCore.Country tree, so the form can offer states and cities too.
         */
        public ArrayList<AddressCore.Country> countries;
        /**
         * Gender rows pair an id_gender with its name, matching Customer.id_gender.
         */
        public ArrayList<Gender> genders;

        /**
         * 0 when only an email was given, 1 when only a mobile number was, 2 when both were.
         */
        public int getIdentityType() {
            // Both checks go through ToolsCore.isNullOrEmpty, so the result depends only on
            // whether each field holds text.
            boolean hasEmail = !ToolsCore.isNullOrEmpty(email);
            boolean hasMobile = !ToolsCore.isNullOrEmpty(mobile);
            // Email set and mobile null gives 0; mobile set and email null gives 1.
            if (hasEmail && !hasMobile)
                return 0;
            if (hasMobile && !hasEmail)
                return 1;
            // Reached when both are set and also when neither is, so an empty reply also yields 2.
            return 2;
        }
    }

    public static class RegisterCustomerResponse extends ResponseCore {
        public RegisterCustomerData data;
    }

    /**
     * Carries the account menu options and icon, plus id_address and email.
     */
    public static class RegisterCustomerData extends DataCore {
        public ArrayList<AccountOptionCore.AccountOption> account_options;
        public ImageCore.Image account_icon;
        public int id_address;
        public String email;
    }
}

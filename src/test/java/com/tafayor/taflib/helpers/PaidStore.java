package com.tafayor.taflib.helpers;

/**
 * Test code only: makes the billing stand-in's store answer a purchase as paid.
 */
public class PaidStore {

    public static void install() {
        UpgraderBase.sStore = new UpgraderBase.Store() {
            @Override
            public boolean purchase(String key, String sku) {
                return true;
            }
        };
    }

    public static void uninstall() {
        UpgraderBase.sStore = new UpgraderBase.Store() {
            @Override
            public boolean purchase(String key, String sku) {
                return false;
            }
        };
    }
}

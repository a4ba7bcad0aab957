/*
 * Stand-in for the store's in-app billing service, which can't be had here. It is no store: it
 * sells nothing and holds no purchases, so it answers unpaid. Only a test's own call to
 * setPremiumOwnedForTest may make it answer paid.
 */
package com.calletor.standin;

public class BillingStandIn {

    private static boolean premiumOwned = false;

    /** Whether premium has been bought: false, as nothing can be bought here. */
    public static boolean isPremiumOwned() {
        return premiumOwned;
    }

    /** Asks to buy premium and answers whether it is now owned: unpaid, so false. */
    public static boolean purchasePremium() {
        return premiumOwned;
    }

    /** For tests only: makes the answers above paid (true) or unpaid again (false). */
    public static void setPremiumOwnedForTest(boolean owned) {
        premiumOwned = owned;
    }
}

package com.talmetec.follow.follower.for_.instagram.model;

/**
 * The task server's price settings, filled by Gson; every value is a number held as text.
 */
public class PricesModel {
    /**
     * Gson matches these upper-case keys by field name, so a renamed field silently stays null.
     * Values need parsing, and an absent key gives null.
     */
    private String MINIMAL_PRICE_EMPLOYER_VK;

    private String REVIEW_PRICE_EMPLOYER_VK;

    private String THIRD_DAY_PRICE_EMPLOYER_VK;

    private String GOOD_REVIEW_TOP_EMPLOYER_VK;

    private String PROCENT_FOR_REFERAL;

    public String getMINIMAL_PRICE_EMPLOYER_VK() {
        return MINIMAL_PRICE_EMPLOYER_VK;
    }

    public String getREVIEW_PRICE_EMPLOYER_VK() {
        return REVIEW_PRICE_EMPLOYER_VK;
    }

    public String getTHIRD_DAY_PRICE_EMPLOYER_VK() {
        return THIRD_DAY_PRICE_EMPLOYER_VK;
    }

    public String getGOOD_REVIEW_TOP_EMPLOYER_VK() {
        return GOOD_REVIEW_TOP_EMPLOYER_VK;
    }

    public String getPROCENT_FOR_REFERAL() {
        return PROCENT_FOR_REFERAL;
    }
}

/*
 * Adds no fields; a reply yields only the base result code and description.
 */
package com.zalveno.appbase.prj.bmtv.model;

public class VerificationCodeData extends ModelBase {
    private final String tag = "VerificationCodeData";

    public VerificationCodeData() {
    }
}

package com.zalveno.appbase.prj.bmtv.model;

/**
 * The answer to a reported operation on a content.
 */
public class ReportStatusData extends ModelBase {
    /**
     * The operations ReportStatus reports; the code names none.
     */
    public enum OperType {
    }
}

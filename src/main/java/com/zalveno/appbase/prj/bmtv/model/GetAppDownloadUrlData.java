/*
 * Adds nothing to ModelBase; the answer is read only as the base reads it.
 */
package com.zalveno.appbase.prj.bmtv.model;

public class GetAppDownloadUrlData extends ModelBase {
}

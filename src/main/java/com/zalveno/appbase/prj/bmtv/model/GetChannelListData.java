/*
 * Adds nothing to ModelBase; the answer is kept only as the base keeps it.
 */
package com.zalveno.appbase.prj.bmtv.model;

public class GetChannelListData extends ModelBase {
}

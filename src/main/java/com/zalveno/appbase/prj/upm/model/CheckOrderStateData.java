/*
 * Adds nothing to the base class, so only code and description are read.
 */
package com.zalveno.appbase.prj.upm.model;

public class CheckOrderStateData extends ModelBase {
}

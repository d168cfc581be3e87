/*
 * Abstract alias of Glide's SimpleTarget with no members of its own.
 */
package com.zalveno.tools.glide;

import com.bumptech.glide.request.target.SimpleTarget;

public abstract class GlideImageTarget<Z> extends SimpleTarget<Z> {
}

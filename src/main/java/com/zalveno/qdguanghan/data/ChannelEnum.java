/*
 * A fixed set of distribution channels. Each constant carries a lowercase identifier string that
 * the constructor stores once, and CHANNEL_OFFICIAL is the official channel.
 */
package com.zalveno.qdguanghan.data;

public enum ChannelEnum {
    CHANNEL_SHARP("sharp"),
    CHANNEL_ZNDS("znds"),
    CHANNEL_GYSD("gysd"),
    CHANNEL_GYGD("gygd"),
    CHANNEL_BYL("byl"),
    CHANNEL_HUAN_CH("huan_ch"),
    CHANNEL_SKYWORTH("skyworth"),
    CHANNEL_KUKAI("kukai"),
    CHANNEL_WASU("wasu"),
    CHANNEL_YYDH("yydh"),
    CHANNEL_YAHOO("yahoo"),
    CHANNEL_TOGIC("togic"),
    CHANNEL_GGXDS("ggxds"),
    CHANNEL_FEILIPU("feilipu"),
    CHANNEL_BFGW("bfgw"),
    CHANNEL_EJQ("ejq"),
    CHANNEL_XSJ("xsj"),
    CHANNEL_GAGS("gags"),
    CHANNEL_JYG("jyg"),
    CHANNEL_CVTE("cvte"),
    CHANNEL_NEWTV("newtv"),
    CHANNEL_GITV("gitv"),
    CHANNEL_HWSD("hwsd"),
    CHANNEL_HWB("hwb"),
    CHANNEL_IQIYI("iqiyi"),
    CHANNEL_HBYDYH("hbydyh"),
    CHANNEL_JSYD("jsyd"),
    CHANNEL_MFSP("mfsp"),
    CHANNEL_DMHZ("dmhz"),
    CHANNEL_OFFICIAL("official");//官方

    /**
     * The identifier as written in the constant's argument, e.g. "huan_ch" for CHANNEL_HUAN_CH.
     */
    private String value;

    private ChannelEnum(String channel) {
        this.value = channel;
    }

}

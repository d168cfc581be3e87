package com.zalveno.appbase.prj.bmtv.model;

public class GetAppDetailData extends ModelBase {
}

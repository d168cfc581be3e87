package com.zalveno.appbase.prj;

/**
 * 列表数据容器
 */
public interface IModelList {

}
